/*
 * Runs the login screen, which offers email or phone with a password, Facebook login and Google
 * sign-in, and checks the user with the server through JsonToJava.post on an AsyncTask whose reply
 * is read as a string map. A reply whose login result key equals "success" in any case has its
 * profile fields copied into PreferenceManager by writeCache, falling back to invalidateCache when
 * that commit fails, and then startMainActivity replaces the task with MainActivity. A Facebook or
 * Google user the server does not accept is sent to the matching registration screen with a Bundle
 * of the account details. onCreate skips the form and goes straight on when the stored logged-in
 * flag is set or a Facebook token and profile both exist. The Google client is built only when
 * Play services report success, connects in onStart and disconnects in onStop, and a tap on its
 * button made while it is still connecting is held in is_signInBtn_clicked until onConnected
 * launches the sign-in screen.
 */
package org.telvonor.ims2.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.EnumConstants;
import org.telvonor.ims2.fontWidget.FButton;
import org.telvonor.ims2.fontWidget.TextFeild;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

/**
 * Serves as its own Google connection listener and click listener; onClick reacts only to the
 * Google sign-in button, which is the one view given this listener, by setBtnClickListeners.
 */
public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Request code for the Google sign-in screen; gPlusSignIn and onConnected start it with this
     * code, and onActivityResult uses it to pick out the Google result after the Facebook callback
     * manager has seen every result.
     */
    private static final int RC_SIGN_IN = 102;
    // UI references.
    private TextFeild mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private TextView tvForgot, tvViewSignUp;
    private CallbackManager callbackManager;
    /**
     * Shown while a Google sign-in tap waits for the client to connect, then dismissed by
     * onConnected or onConnectionFailed; it is created only on the not-logged-in branch of
     * onCreate.
     */
    private ProgressDialog progress_dialog;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    private PreferenceManager manager;
    private SignInButton googlePlus_signInButton;
    /**
     * Set by gPlusSignIn when the client is still connecting, so that onConnected, not the tap
     * itself, starts the sign-in screen; cleared as soon as it is consumed or the connection
     * fails, so one tap launches at most one screen.
     */
    private boolean is_signInBtn_clicked;
    /**
     * Guards attemptLogin: while non-null a new attempt returns at once, and UserLoginTask sets it
     * back to null when it posts its result or is cancelled.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Written by the sign-out result callback in logoutFromGoogle, so it holds the outcome of the
     * latest completed sign-out and stays false until one arrives.
     */
    private boolean result_GooglePlusLogout;
    private String mFacebookName;
    private String mFaceBookId;
    /**
     * Two font spans, a black prompt and a red action, rendered into the forgot-password view by
     * Html.fromHtml in onCreate; signUpHtml below follows the same pattern for the sign-up view.
     */
    private final String forgotPasswordHtml = "<font color=#000>Forgot your password ? </font>" +
            " <font color=#cc0029> Click Here</font>";
    private final String signUpHtml = "<font color=#000>Don't have an account ?</font> " +
            "<font color=#cc0029>  Sign Up    </font>";
    /**
     * Registered with both the Facebook login button and LoginManager; on success it asks the
     * Graph API for the user's id and name and hands them to FacebookVerifyEmail_Task, which
     * chooses between MainActivity and FacebookRegistration.
     */
    private final FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        private Profile profile;

        @Override
        public void onSuccess(LoginResult loginResult) {
            final AccessToken accessToken = loginResult.getAccessToken();
            // fetchProfileForCurrentAccessToken loads asynchronously, so getCurrentProfile on the
            // next line returns whatever profile is cached at that moment.
            Profile.fetchProfileForCurrentAccessToken();
            profile = Profile.getCurrentProfile();
            // The progress view stays up across the Graph request and is hidden by
            // FacebookVerifyEmail_Task.onPostExecute.
            showProgress(true);
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // Only an error-free Graph response moves on; optString falls back to
                            // an empty string when id or name is missing from the JSON.
                            if (response != null && (response.getError() == null)){
                                JSONObject json = response.getJSONObject();
                                mFaceBookId = json.optString("id", "");
                                mFacebookName = json.optString("name", "");
                                Bundle args = new Bundle();
                                // The same Bundle is passed to FacebookRegistration if the server
                                // does not accept this id.
                                args.putString("org.telvonor.ims2.FACEBOOK_ID_KEY", mFaceBookId);
                                args.putString("org.telvonor.ims2.Username", mFacebookName);
                                new FacebookVerifyEmail_Task(mFaceBookId, args).execute();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Restricts the Graph reply to id and name, the only two fields onCompleted reads.
            parameters.putString("fields", "id,name");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // Logging out clears the current access token, so is_LoggedInFromFacebook reads false
            // on the next onCreate.
            LoginManager.getInstance().logOut();
            System.out.println("....................facebook login cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
            System.out.println("......facebook login error with error: " + error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because is_LoggedIn reads it in the check further down.
        manager = new PreferenceManager(getBaseContext());
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Initialised before setContentView because the layout holds a Facebook LoginButton, and
        // before is_LoggedInFromFacebook reads the current token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        HelperMethods.checkPermission(this);
        tvForgot = findViewById(R.id.forgot);
        tvViewSignUp = findViewById(R.id.View_Signup);
        // Html.fromHtml with a flags argument exists from API 24; older releases use the
        // one-argument form, which renders the same way as the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvForgot.setText(Html.fromHtml(forgotPasswordHtml, Html.FROM_HTML_MODE_LEGACY));
            tvViewSignUp.setText(Html.fromHtml(signUpHtml, Html.FROM_HTML_MODE_LEGACY));
        }else {
            tvViewSignUp.setText(Html.fromHtml(signUpHtml));
            tvForgot.setText(Html.fromHtml(forgotPasswordHtml));
        }
        // Either a stored logged-in flag or a live Facebook session skips the form; the form
        // views, their listeners, the progress dialog and the Facebook callback manager are set up
        // on this branch alone.
        if (!is_LoggedIn() && !is_LoggedInFromFacebook()) {
            if (checkApiClient()) {// checking for Api Availability
                buildNewGoogleApiClient();
                googlePlus_signInButton = findViewById(R.id.sign_in_button);
                customizeSignBtn();
                setBtnClickListeners();
            }
            progress_dialog = new ProgressDialog(this);
            progress_dialog.setMessage("Signing in....");
            mLoginFormView = findViewById(R.id.login_form);
            mProgressView = findViewById(R.id.login_progress);
            LoginButton loginButton = findViewById(R.id.login_button);
            // The Facebook login asks for public_profile and email permissions; its result reaches
            // mCallback through callbackManager, which onActivityResult feeds.
            loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
            callbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(callbackManager, mCallback);
            LoginManager.getInstance().registerCallback(callbackManager, mCallback);
            mEmailView = findViewById(R.id.email);
            mPasswordView = findViewById(R.id.password);
            // The keyboard's login action or IME_NULL, sent for a hardware Enter, starts a login,
            // and returning true consumes the event. This path calls attemptLogin without the
            // network check the button below performs.
            mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });
            FButton mEmailSignInButton = findViewById(R.id.email_sign_in_button);
            mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no connection reported, a toast replaces the attempt so no server task
                    // is started.
                    if (!HelperMethods.isConnected(LoginActivity.this)){
                        Toast.makeText(LoginActivity.this, "Network Unavailable! Please try again Later." ,Toast.LENGTH_SHORT).show();
                    }else {
                        attemptLogin();
                    }
                }
            });
        } else {
            // startMainActivity also finishes this activity, so nothing of the login screen stays
            // in the task.
            startMainActivity();
        }
    }

    /**
     * Swaps the login form and the progress spinner: visibility changes at once, alpha fades over
     * the platform's short animation time, and each end listener sets the visibility again so the
     * final state is the one this call asked for. All three login paths show it before their
     * server request and hide it when the task posts.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                if (!HelperMethods.isConnected(this)){
                    Toast.makeText(this, "Network Unavailable! Please try again Later." ,Toast.LENGTH_SHORT).show();
                }else {
                    gPlusSignIn();// tries to login with google plus
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // silentSignIn reuses a previously signed-in Google account without showing UI; only a
        // result that is already available is checked here, and a success sets the logged-in flag
        // and opens MainActivity directly, without GooglePlusVerifyEmail_Task.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            if (result.isSuccess()) {
                loggedIn();
                startMainActivity();
            }
        }
        // A tap deferred by gPlusSignIn is served now; the flag is cleared before the sign-in
        // screen starts, so a later reconnect does not start it again.
        if (is_signInBtn_clicked) {
            progress_dialog.dismiss();
            is_signInBtn_clicked = false;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
        }
        // A sign-in tap waiting for the connection gets its button back.
        if (is_signInBtn_clicked) {
            progress_dialog.dismiss();
            is_signInBtn_clicked = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting brings another onConnected, which repeats the silent sign-in check.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects an existing client, or builds one when onCreate could not because Play
        // services were unavailable; checkApiClient shows its dialog or toast again if they still
        // are.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }else if (mGoogleApiClient == null && checkApiClient()){
            buildNewGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        // The same slide transition as in onCreate applies when leaving this screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the connect in onStart, so the client is connected only while the activity is
        // visible.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, which handles its own login
        // result and calls mCallback; the Google result is then picked out by RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Public with a single View parameter, the signature required of a handler named in a layout's
     * onClick attribute; onRegister below has the same form.
     */
    public void forgotPassword(View view) {
        Intent forgot = new Intent(LoginActivity.this, ForgotPassword.class);
        startActivity(forgot);

    }
    public void onRegister(View view) {
        Intent register = new Intent(LoginActivity.this, RegistrationActivity.class);
        startActivity(register);
    }
    /**
     * Returns true only when Play services report SUCCESS; a user-resolvable error shows Google's
     * error dialog with request code 9000, and any other error shows a "not supported" toast.
     */
    private boolean checkApiClient(){
        boolean available = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            }
            else {
                Toast.makeText(this, "The Device is not supported",
                        Toast.LENGTH_LONG).show();
            }
            available = false;
        }
        return available;
    }
    private void buildNewGoogleApiClient(){
        // Requests email, id and profile, the three values handleSignInResult later reads as
        // email, id and display name.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // This activity is registered for both connection callbacks, so onConnected,
        // onConnectionSuspended and onConnectionFailed above receive this client's events.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
    private void customizeSignBtn() {
        googlePlus_signInButton.setSize(SignInButton.SIZE_STANDARD);
        googlePlus_signInButton.setScopes(new Scope[]{Plus.SCOPE_PLUS_LOGIN});
    }
    private void setBtnClickListeners() {
        googlePlus_signInButton.setOnClickListener(this);
    }
    /**
     * Connected: the sign-in screen starts now. Connecting: the tap is remembered and the dialog
     * shown until onConnected starts it. Neither: the tap has no effect.
     */
    private void gPlusSignIn() {
        if (mGoogleApiClient.isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if (mGoogleApiClient.isConnecting()) {
            is_signInBtn_clicked = true;
            progress_dialog.show();
        }
    }
    /**
     * On success the account's id, email and display name go into a Bundle; an email that passes
     * Patterns.EMAIL_ADDRESS is checked with the server, otherwise the Bundle goes straight to
     * GooglePlusRegistration. A failed result or a null account only logs.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("GooglePlus", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            Bundle args = new Bundle();
            final GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                args.putString("org.telvonor.ims2.GOOGLEPLUS_ID_KEY", acct.getId());
                args.putString("org.telvonor.ims2.EmailId", acct.getEmail());
                args.putString("org.telvonor.ims2.Username", acct.getDisplayName());
                if (acct.getEmail() != null && !acct.getEmail().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(acct.getEmail()).matches())
                    new GooglePlusVerifyEmail_Task(acct.getEmail(), args).execute();
                else
                    startGooglePlusRegistration(args);
            }
        }
    }
    /**
     * Posts login type GOOGLEPLUS with the Google id and email; an accepted reply caches the
     * profile and opens MainActivity, otherwise GooglePlusRegistration opens with the saved
     * Bundle.
     */
    class GooglePlusVerifyEmail_Task extends AsyncTask<String, String, String> {
        private final String EmailId;
        private final Bundle args;
        private final String googlePlus_Id;

        public GooglePlusVerifyEmail_Task(String email, Bundle args) {
            EmailId = email;
            this.args = args;
            // The Google id is read back from the Bundle under the key handleSignInResult stored
            // it with.
            googlePlus_Id = args.getString("org.telvonor.ims2.GOOGLEPLUS_ID_KEY");
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            UserModel usermodel = new UserModel.Builder().setLogin_Type(EnumConstants.Login_Type.GOOGLEPLUS.getValue())
                    .setExternal_Id(googlePlus_Id).setEmailId(EmailId).build();
            return JsonToJava.post("https://ims-server.example/ims/VerifyUserGooglePlus.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showProgress(false);
            // A reply that yields a null map falls to the registration branch.
            HashMap<String, String> resultSet = JsonToJava.getJsonHashMap(result);
            // compareToIgnoreCase returning 0 accepts "success", "SUCCESS" or "Success" alike.
            if (resultSet != null && (resultSet.get("org.telvonor.ims2.LOGIN_RESULT_KEY").compareToIgnoreCase("success") == 0)) {
                // The login result key was just read from the map, so it is not empty here and
                // writeCache can fail only through its commit.
                if (!writeCache(resultSet)) {
                    invalidateCache(EmailId); // cache cannot be written
                }
                startMainActivity();
            } else {
                startGooglePlusRegistration(args);
            }
        }

        /**
         * Signs out of Google and hides the progress view, so a cancelled check does not leave the
         * Google account signed in.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            logoutFromGoogle();
            showProgress(false);
            mAuthTask = null;
        }
    }
    /**
     * Validates both fields, setting an error on each bad one, and starts UserLoginTask only when
     * both pass. Password is checked before email, so when both fail the email field takes focus
     * because focusView is overwritten; an empty email with a five-character password shows both
     * errors with the cursor in the email field.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        mEmailView.setError(null);
        mPasswordView.setError(null);
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)){
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        else if (!isLoginIdValid(email)){
            mEmailView.setError(getString(R.string.error_invalid_loginid));
            focusView = mEmailView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // From here mAuthTask is non-null, so repeated taps return at the top of this method
            // until the task posts.
            showProgress(true);
            mAuthTask = new UserLoginTask(email, password);
            mAuthTask.execute((Void) null);
        }
    }
    private boolean isLoginIdValid(String loginid){
        return loginid.matches("[\\w_.\\-]+@[[a-z][A-Z]]+\\.[[a-z][A-Z].]+") || loginid.matches("^[\\d]{10}+$");
    }
    /**
     * Needs more than eight characters after trimming: "password" (8) fails, "password1" (9)
     * passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 8;
    }
    /**
     * Needs both a token and a profile, the same test logoutFromFacebook applies before logging
     * out.
     */
    private boolean is_LoggedInFromFacebook() {
        return AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null;
    }
    private boolean is_LoggedIn() {
        return manager.getBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN");
    }
    /**
     * Writes the flag is_LoggedIn reads and returns whether the commit succeeded.
     */
    private boolean loggedIn() {
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN", true);
        return manager.commit();
    }
    private void logoutFromFacebook() {
        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)
            LoginManager.getInstance().logOut();
    }
    /**
     * Sign-out is requested only while connected and completes later through the callback, so the
     * value returned is the field as it stands when this method returns.
     */
    private boolean logoutFromGoogle() {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            result_GooglePlusLogout = status.isSuccess();
                        }
                    });
        }
        return result_GooglePlusLogout;
    }
    /**
     * CLEAR_TASK with NEW_TASK removes every activity from the task before MainActivity starts, so
     * Back does not lead to the login screen.
     */
    private void startMainActivity(){
        Intent main_activity = new Intent(this, MainActivity.class);
        main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main_activity);
        finish();
    }
    /**
     * The whole Bundle travels as one extra under this key, so the receiving screen reads it with
     * the same key; startFacebookRegistration below does the same with its own key.
     */
    private void startGooglePlusRegistration(Bundle args){
        Intent gPlusRegistration = new Intent(this, GooglePlusRegistration.class);
        gPlusRegistration.putExtra("org.telvonor.ims2.GooglePlusRegistration_key", args);
        startActivity(gPlusRegistration);
    }
    private void startFacebookRegistration(Bundle args){
        Intent facebookRegistration = new Intent(this, FacebookRegistration.class);
        facebookRegistration.putExtra("org.telvonor.ims2.FACEBOOK_Registration_key", args);
        startActivity(facebookRegistration);
    }
    /**
     * Posts only the FACEBOOK login type and the Facebook id, and has no onPreExecute because
     * mCallback already showed the progress view. On acceptance it caches and opens MainActivity;
     * otherwise it opens FacebookRegistration with the Bundle built in onCompleted.
     */
    class FacebookVerifyEmail_Task extends AsyncTask<String, String, String> {
        private final Bundle args;
        private final String FacebookId;

        public FacebookVerifyEmail_Task(String facebook_id, Bundle args) {
            this.args = args;
            FacebookId = facebook_id;
        }

        @Override
        protected String doInBackground(String... strings) {
            UserModel usermodel = new UserModel.Builder().setLogin_Type(EnumConstants.Login_Type.FACEBOOK.getValue()).setExternal_Id(FacebookId).build();
            return JsonToJava.post("https://ims-server.example/ims/VerifyUserFacebook.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showProgress(false);
            HashMap<String, String> resultSet = JsonToJava.getJsonHashMap(result);
            if (resultSet != null && (resultSet.get("org.telvonor.ims2.LOGIN_RESULT_KEY").compareToIgnoreCase("success") == 0)) {
                // Unlike the Google task, the email kept by the fallback comes from the server
                // reply, since this request sends no email.
                if (!writeCache(resultSet)) {
                    invalidateCache(resultSet.get("org.telvonor.ims2.EmailId")); // cache could not be written
                }
                startMainActivity();
            } else {
                startFacebookRegistration(args);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Logs out of Facebook when a session is active, then hides the progress view.
            logoutFromFacebook();
            showProgress(false);
            mAuthTask = null;
        }
    }
    /**
     * An empty map writes nothing and returns false; otherwise the validity flag and fourteen
     * profile strings are written between InitializeEditor and commit, and the commit result is
     * returned. A key missing from the reply is passed on as null from HashMap.get.
     */
    private boolean writeCache(HashMap<String, String> result) {
        if (result.isEmpty()) {
            return false;
        } else {
            manager.InitializeEditor();
            manager.putBoolean("org.telvonor.ims2.IsCacheValid", true);
            manager.putString("org.telvonor.ims2.Username", result.get("org.telvonor.ims2.Username"));
            manager.putString("org.telvonor.ims2.EmailId", result.get("org.telvonor.ims2.EmailId"));
            manager.putString("org.telvonor.ims2.Phone_Number", result.get("org.telvonor.ims2.Phone_Number"));
            manager.putString("org.telvonor.ims2.Address", result.get("org.telvonor.ims2.Address"));
            manager.putString("org.telvonor.ims2.Emergency_Contact_Number1", result.get("org.telvonor.ims2.Emergency_Contact_Number1"));
            manager.putString("org.telvonor.ims2.Emergency_Contact_Number2", result.get("org.telvonor.ims2.Emergency_Contact_Number2"));
            manager.putString("org.telvonor.ims2.Emergency_Contact_Number3", result.get("org.telvonor.ims2.Emergency_Contact_Number3"));
            manager.putString("org.telvonor.ims2.Emergency_Contact_Number4", result.get("org.telvonor.ims2.Emergency_Contact_Number4"));
            manager.putString("org.telvonor.ims2.Emergency_Contact_Number5", result.get("org.telvonor.ims2.Emergency_Contact_Number5"));
            manager.putString("org.telvonor.ims2.Reg_Number", result.get("org.telvonor.ims2.Reg_Number"));
            manager.putString("org.telvonor.ims2.DL_Number", result.get("org.telvonor.ims2.DL_Number"));
            manager.putString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", result.get("org.telvonor.ims2.PROFILE_PIC_PATH_KEY"));
            manager.putString("org.telvonor.ims2.PROFILE_PIC_KEY", result.get("org.telvonor.ims2.PROFILE_PIC_KEY"));
            manager.putString("org.telvonor.ims2.LoginType_ID_KEY", result.get("org.telvonor.ims2.LoginType_ID_KEY"));
            return manager.commit();
        }
    }
    /**
     * Marks the cache invalid and stores only the email, leaving any earlier profile values in
     * place.
     */
    private void invalidateCache(String email) {
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.putString("org.telvonor.ims2.EmailId", email);
        manager.commit();
    }
    /**
     * Sends the login id as either a phone number or an email, with the other field sent as an
     * empty string; the password is encoded by PasswordEncoder on the background thread.
     */
    class UserLoginTask extends AsyncTask<Void, Void, String> {

        private final String mEmailId;
        private final String mPassword;
        private String EncodedPassword;
        private final String mPhone_Num;

        UserLoginTask(String loginId, String password) {
            if (loginId.matches("^[\\d]{10}+$")){
                mPhone_Num = loginId.trim();
                mEmailId = "";
            }else {
                mEmailId = loginId.trim();
                mPhone_Num = "";
            }
            mPassword = password.trim();
        }

        @Override
        protected String doInBackground(Void... params) {
            EncodedPassword = PasswordEncoder.encryptData(mPassword);
            UserModel usermodel = new UserModel.Builder().setEmailId(mEmailId).setPassword(EncodedPassword)
                    .setPhoneNumber(mPhone_Num).build();

            return JsonToJava.post("https://ims-server.example/ims/LoginValidation.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared before anything else, so every outcome, including an error toast, allows a
            // new attempt.
            mAuthTask = null;
            showProgress(false);
            HashMap<String, String> resultSet = JsonToJava.getJsonHashMap(result);
            // "success" sets the logged-in flag, caches the profile and opens MainActivity;
            // "FAILED" marks the password field; a raw reply of "updt_app" asks for an update; the
            // remaining branch shows a connection toast.
            if (resultSet != null && (resultSet.get("org.telvonor.ims2.LOGIN_RESULT_KEY").compareToIgnoreCase("success") == 0)) {
                // Among the server checks only this one sets the logged-in flag, so the next
                // onCreate skips the form.
                loggedIn();
                if (!writeCache(resultSet)) {
                    invalidateCache(mEmailId); // cache could not be written
                }
                startMainActivity();
            } else if (resultSet != null && (resultSet.get("org.telvonor.ims2.LOGIN_RESULT_KEY").compareToIgnoreCase("FAILED") == 0)) {
                    mPasswordView.setError(getString(R.string.error_incorrect_password));
                    mPasswordView.requestFocus();
            }else if (result != null && (result.trim().compareToIgnoreCase("updt_app") == 0)){
                Toast.makeText(LoginActivity.this, "Plese update the application.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
            mAuthTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles request code 121 only; each permission is paired with its grant result, and
        // unless all six listed ones are granted the user is told to enable them in Settings and
        // the activity finishes. An empty grantResults array does nothing.
        if (requestCode == 121) {
            HashMap<String, Integer> results = new HashMap<>();
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    results.put(permissions[i], grantResults[i]);
                }
                // A denied CAMERA with everything else granted reaches the else branch and closes
                // this screen.
                if ((results.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && (results.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (results.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
                        && (results.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        && (results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (results.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "All permissions have been granted.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Some Permissions have not been granted."
                            + "Go to Settings and activate them to continue using this application", Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        }
    }
}
