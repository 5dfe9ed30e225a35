/*
 * Finishes sign-up for a user who arrived through Facebook: the launching intent supplies the
 * display name and Facebook id, the form supplies email, phone and emergency contact, and the
 * button validates them before starting a background registration. The task sends a UserModel with
 * a freshly generated, encoded password and the Facebook login type to the insertion endpoint. On
 * a success reply it writes the user into preferences and replaces the task with MainActivity. The
 * name, id and form-value fields are shared by the UI callbacks, the task and the cache writers,
 * so getData has to run before any of them reads the form values. Pressing back logs out of
 * Facebook and returns to the login screen.
 */
package org.telvonor.ims2.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import java.security.SecureRandom;

import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.EnumConstants;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

public class FacebookRegistration extends AppCompatActivity {
    private PreferenceManager manager;
    private ProgressDialog pDialog;

    private String mDisplay_Name = "";
    private String mFacebook_Id = "";


    private String mPhone_Num = "";
    private String mEmergencyContact = "";
    private String mEmailId = "";
    private TextView tvUsername;
    private EditText etEmail;
    private EditText etPhoneNum;
    private EditText etEmergencyContact;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.content_facebook);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolBar(toolbar);
        tvUsername = findViewById(R.id.Name);
        etEmail = findViewById(R.id.Email);
        etPhoneNum = findViewById(R.id.PhoneNum);
        etEmergencyContact = findViewById(R.id.EmergencyContactNumber);
        btnRegister = findViewById(R.id.Register);
        manager = new PreferenceManager(getBaseContext());
        // The name and id come from a bundle stored under a single extra key; missing entries
        // default to empty strings.
        if (getIntent() != null) {
            Bundle args = getIntent().getBundleExtra("org.telvonor.ims2.FACEBOOK_Registration_key");
            mDisplay_Name = args.getString("org.telvonor.ims2.Username", "");
            mFacebook_Id = args.getString("org.telvonor.ims2.FACEBOOK_ID_KEY", "");
        }

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so with no network the fields are not validated
                // at all.
                if (!HelperMethods.isConnected(FacebookRegistration.this)) {
                    Toast.makeText(FacebookRegistration.this, "Network Unavailable! Please try again Later.", Toast.LENGTH_SHORT).show();
                } else {

                    if (validateFields()) {
                        new FacebookRegistration_Task().execute();
                    } else {
                        Toast.makeText(FacebookRegistration.this, "Incorrect Details.Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so the name is applied again each time the screen
        // becomes visible.
        setDisplayDetails();
    }

    //override onbackpress
    @Override
    public void onBackPressed() {
        // Logs out first so FirstScreen's Facebook check fails next time, then launches the login
        // screen with CLEAR_TASK and NEW_TASK, which removes this activity from the stack without
        // calling finish.
        logoutFromFacebook();
        Intent login = new Intent(this, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(login);
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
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

    private void setupToolBar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("Enter Details");
            toolbar.setTitleTextColor(Color.DKGRAY);
            // API 21 and later take the getDrawable overload with a theme argument, given null
            // here; older versions only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null));
            else
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            toolbar.setTitleTextColor(Color.DKGRAY);
        }
    }

    private void setDisplayDetails() {
        tvUsername.setText(mDisplay_Name);
    }

    private void getData() {
        mEmailId = etEmail.getText().toString().trim();
        mPhone_Num = etPhoneNum.getText().toString().trim();
        mEmergencyContact = etEmergencyContact.getText().toString().trim();
    }

    /**
     * All three checks run so each bad field gets its own error; focus goes to the last failing
     * one in check order, e.g. a bad email and a bad emergency contact leave focus on the
     * emergency contact.
     */
    private Boolean validateFields() {
        View focusView = null;
        boolean cancel = false;
        getData();
        // Exactly ten digits: 9876543210 passes, while +919876543210 or 98765 43210 fail.
        if (!mPhone_Num.matches("^[\\d]{10}+$")) {
            etPhoneNum.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etPhoneNum;
            cancel = true;
        }
        if (!mEmailId.matches("[\\w_.\\-]+@[[a-z][A-Z]]+\\.[[a-z][A-Z].]+") || !(mEmailId.length() > 0)) {
            etEmail.setError(getString(R.string.error_invalid_email));
            focusView = etEmail;
            cancel = true;
        }
        if (!mEmergencyContact.matches("^[\\d]{10}+$")) {
            etEmergencyContact.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergencyContact;
            cancel = true;
        }
        Boolean b;
        if (cancel) {
            focusView.requestFocus();
            b = false;
        } else b = true;
        return b;

    }

    private class FacebookRegistration_Task extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here, on the UI thread, as they were validated; doInBackground
            // only sends them.
            getData();
            pDialog = new ProgressDialog(FacebookRegistration.this);
            pDialog.setMessage("Signing in....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            // A random password is built from a SecureRandom with 16 as the argument, and only the
            // PasswordEncoder.encryptData output goes into the model; the plain value stays local
            // to this method.
            String password = PasswordEncoder.generatePassword(new SecureRandom(), 16);
            String hashedPassword = PasswordEncoder.encryptData(password);
            UserModel usermodel = new UserModel.Builder()
                    .setEmailId(mEmailId)
                    .setPhoneNumber(mPhone_Num)
                    .setName(mDisplay_Name)
                    .setEmergencyContactNumber1(mEmergencyContact)
                    .setPassword(hashedPassword)
                    .setLogin_Type(EnumConstants.Login_Type.FACEBOOK.getValue())
                    .setExternal_Id(mFacebook_Id)
                    .build();
            return JsonToJava.post("https://api.example/ims/InsertionOperation.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The reply is trimmed and compared ignoring case, so " Success" with a newline still
            // counts; null or any other text is logged and the user stays on the form to retry.
            if (result != null && result.trim().compareToIgnoreCase("success") == 0) {
                // If the full cache cannot be committed, a reduced entry marking the cache invalid
                // is written instead; MainActivity is opened either way.
                if (!writeCache()) {
                    invalidateCache();
                }
                startMainActivity();
            } else {
                //handle failure here....
                Log.e("## FB LOGIN FAILURE ##", String.valueOf(result));
                Toast.makeText(FacebookRegistration.this, "Something went wrong.Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }

        //on cancel...to dismiss progressdialog in case the AsyncTask gets cancelled....
        @Override
        protected void onCancelled(String s) {
            // Dismisses and drops the dialog when the task is cancelled, because onPostExecute
            // then does not run.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }

        }
    }

    private void startMainActivity() {
        // CLEAR_TASK with NEW_TASK makes MainActivity the only activity in the task, so back
        // cannot return to this form.
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        finish();
    }

    private void invalidateCache() {
        // Opens the editor, writes IsCacheValid false with just the email and login type, then
        // commits; writeCache follows the same open, put, commit order.
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.putString("org.telvonor.ims2.EmailId", mEmailId);
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY", EnumConstants.Login_Type.FACEBOOK.getValue());
        manager.commit();
    }

    private boolean writeCache() {
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", true);
        manager.putString("org.telvonor.ims2.Username", mDisplay_Name);
        manager.putString("org.telvonor.ims2.EmailId", mEmailId);
        manager.putString("org.telvonor.ims2.Phone_Number", mPhone_Num);
        manager.putString("org.telvonor.ims2.FACEBOOK_ID_KEY", mFacebook_Id);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number1", mEmergencyContact);
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY", EnumConstants.Login_Type.FACEBOOK.getValue());
        // Returns the commit result, which onPostExecute uses to decide whether to fall back to
        // invalidateCache.
        return manager.commit();
    }

    //......method to invoke logout from facebook function....
    private void logoutFromFacebook() {
        // Logs out only when both an access token and a current profile exist, the same pair
        // FirstScreen treats as logged in.
        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)
            LoginManager.getInstance().logOut();
    }
}
