/*
 * Collects a phone number and an emergency contact from a user who signed in with Google,
 * registers that user with a remote server, and then moves on to the main screen. The Google id,
 * display name and email arrive in a bundle extra on the launching intent and are shown read-only.
 * Both numbers must be ten digits before an AsyncTask posts a UserModel; on an accepted reply the
 * profile is written into preferences. A GoogleApiClient for Google Sign-In is built only when
 * Play services are available, connected in onStart and dropped in onStop. It is used only to sign
 * out and revoke access when the user backs out to the login screen.
 */
package org.telvonor.ims2.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.security.SecureRandom;

import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.EnumConstants;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

public class GooglePlusRegistration extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private TextView tvUsername;
    private TextView tvEmail;
    private EditText etPhoneNum;
    private EditText etEmergencyContact;
    private Button btnRegister;

    private PreferenceManager manager;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog pDialog;

    /**
     * Set only by the sign-out callback, so it stays false until a sign-out has reported success.
     */
    private boolean resultGooglePlusLogout;
    /**
     * These start as empty strings, so the labels and the posted UserModel get "" rather than null
     * for any value the launching intent did not supply.
     */
    private String mDisplayName = "";
    private String mEmailId = "";
    private String mGooglePlusId = "";
    private String mPhoneNumber = "";
    private String mEmergencyContact = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.content_googleplus);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        tvUsername = findViewById(R.id.Name);
        tvEmail = findViewById(R.id.Email);
        etPhoneNum = findViewById(R.id.PhoneNum);
        etEmergencyContact = findViewById(R.id.EmergencyContactNumber);
        btnRegister = findViewById(R.id.Register);

        manager = new PreferenceManager(getBaseContext());

        if(getIntent()!=null) {
            // Each of the three keys falls back to "" when it is absent from the bundle.
            Bundle args = getIntent().getBundleExtra("org.telvonor.ims2.GooglePlusRegistration_key");
            mGooglePlusId = args.getString("org.telvonor.ims2.GOOGLEPLUS_ID_KEY", "");
            mDisplayName = args.getString("org.telvonor.ims2.Username", "");
            mEmailId = args.getString("org.telvonor.ims2.EmailId", "");
        }

        // The client is only built here and is connected in onStart. When Play services are
        // unavailable the client stays null, and onStart checks again, which can show the error
        // dialog or toast a second time.
        if (checkApiClient()) {
            buildGoogleApiClient();
        }

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HelperMethods.isConnected(GooglePlusRegistration.this)) {
                    Toast.makeText(GooglePlusRegistration.this, "Network Unavailable! Please try again Later", Toast.LENGTH_SHORT).show();
                } else if (validateFields()) {
                    // A fresh task is created on each click because an AsyncTask instance can be
                    // executed only once.
                    new GooglePlusRegistration_Task().execute();
                }else
                    Toast.makeText(GooglePlusRegistration.this, "Incorrect Details.Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        setDisplayDetails();
        // onStop disconnects the client and sets it to null, so returning to this screen goes
        // through the second branch and builds a new client before connecting it.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        else if(mGoogleApiClient == null && checkApiClient()){
                buildGoogleApiClient();
                mGoogleApiClient.connect();
                }
    }

    @Override
    public void onBackPressed() {
        // The sign-out result arrives later, so access is revoked whenever the client is
        // connected rather than on that result.
        logoutFromGoogle();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                            }
                        }
                    });
        }
        // CLEAR_TASK together with NEW_TASK empties the current task, so pressing back on the
        // login screen does not return here.
        Intent login =  new Intent(GooglePlusRegistration.this, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(login);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting the field to null after disconnecting is what makes the next onStart rebuild the
        // client instead of reconnecting it.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A rotated or closed screen takes its dialog window with it; the request keeps running so
        // a registration the server took is still cached, and its later dismiss is then a no-op.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The interfaces require these callbacks. The rest of the class reads the connection state
     * directly through isConnected instead.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {}
    @Override
    public void onConnectionSuspended(int i) {}
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("Enter Details");
            toolbar.setTitleTextColor(Color.DKGRAY);
            // The getDrawable overload that takes a theme exists only from API 21, so older
            // devices use the one-argument form.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                toolbar.setOverflowIcon(this.getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null));
            else
                toolbar.setOverflowIcon(this.getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            toolbar.setTitleTextColor(Color.DKGRAY);
        }
    }

    private void setDisplayDetails() {
        tvUsername.setText(mDisplayName);
        tvEmail.setText(mEmailId);
    }

    private void getData() {
        mPhoneNumber = etPhoneNum.getText().toString().trim();
        mEmergencyContact = etEmergencyContact.getText().toString().trim();
    }

    private boolean validateFields() {
        boolean valid = true;
        boolean cancel = false;
        View focusView = null;
        getData();
        // The pattern accepts exactly ten digits and nothing else. For example, "9876543210"
        // passes, "98765 43210" fails because trim only strips the ends, and "+919876543210"
        // fails.
        if (!mPhoneNumber.matches("^[\\d]{10}+$")) {
            etPhoneNum.setError(getString(R.string.error_incorrect_phone_number));
            valid = false;
            cancel = true;
            focusView = etPhoneNum;
        }
        if (!mEmergencyContact.matches("^[\\d]{10}+$")) {
            etEmergencyContact.setError(getString(R.string.error_incorrect_phone_number));
            valid = false;
            cancel = true;
            focusView = etEmergencyContact;
        }
        // Both checks always run, so both errors can show at once. Focus goes to the last failing
        // field, which is the emergency contact when both fail.
        if(cancel)
            focusView.requestFocus();
        return valid;
    }

    private boolean checkApiClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // When the error is resolvable, a dialog is shown; when it is not, a toast is shown.
        // Either way the method returns false and no client is built.
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            }
            else {
                Toast.makeText(this, "The Device is not supported", Toast.LENGTH_LONG).show();
                return false;
            }
            return false;
        }
        return true;
    }

    private synchronized void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Starting MainActivity with a cleared task and then finishing removes this screen from back
     * navigation after a successful registration.
     */
    private void startMainActivity() {
        Intent mainActivity = new Intent(GooglePlusRegistration.this,MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Used only after writeCache fails. It marks the cache invalid while still recording the email
     * and the Google login type.
     */
    private void invalidateCache() {
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.putString("org.telvonor.ims2.EmailId", mEmailId);
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY", EnumConstants.Login_Type.GOOGLEPLUS.getValue());
        manager.commit();
    }

    /**
     * The result of commit tells the caller whether the profile was stored, which decides if the
     * fallback is needed.
     */
    private boolean writeCache(){
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid",true);
        manager.putString("org.telvonor.ims2.Username", mDisplayName);
        manager.putString("org.telvonor.ims2.EmailId", mEmailId);
        manager.putString("org.telvonor.ims2.Phone_Number", mPhoneNumber);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number1", mEmergencyContact);
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY",EnumConstants.Login_Type.GOOGLEPLUS.getValue());
        return manager.commit();
    }

    /**
     * Sign-out is asynchronous, so the value returned is the field as it stood before this call's
     * callback runs.
     */
    private boolean logoutFromGoogle() {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    resultGooglePlusLogout = status.isSuccess();
                }
            });
        }
        return resultGooglePlusLogout;
    }

    private class GooglePlusRegistration_Task extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here, on the UI thread, as they were validated; doInBackground
            // only sends them.
            getData();
            pDialog = new ProgressDialog(GooglePlusRegistration.this);
            pDialog.setMessage("Signing in....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The user types no password in this flow, so a random 16-character one is generated.
            // Only the output of encryptData goes into the model, and the plain value is not kept.
            String password = PasswordEncoder.generatePassword(new SecureRandom(), 16);
            String hashedPassword = PasswordEncoder.encryptData(password);
            UserModel usermodel = new UserModel.Builder()
                    .setEmailId(mEmailId)
                    .setName(mDisplayName)
                    .setEmergencyContactNumber1(mEmergencyContact)
                    .setPhoneNumber(mPhoneNumber)
                    .setPassword(hashedPassword)
                    .setLogin_Type(EnumConstants.Login_Type.GOOGLEPLUS.getValue())
                    .setExternal_Id(mGooglePlusId)
                    .build();
            // The server's reply comes back as a string, which may be null. onPostExecute checks
            // for that before comparing it.
            return JsonToJava.post("https://ims-server.example/ims/InsertionOperation.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The comparison is trimmed and case-insensitive, so " Already\n" counts. A new
            // account and an existing one both continue to the main screen.
            if (result != null && (result.trim().compareToIgnoreCase("success") == 0 || result.trim().compareToIgnoreCase("already")==0)) {
                if (!writeCache())
                    invalidateCache();
                startMainActivity();
            } else {
                Log.e("### googleLogin", result + mEmailId);
                Toast.makeText(GooglePlusRegistration.this, "Something went wrong.Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled(String result){
            if(pDialog.isShowing())
            {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }
}
