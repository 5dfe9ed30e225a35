/*
 * Lets a user request their password by entering either an email address or a ten-digit phone
 * number. sendPassword checks connectivity and the id's format, then a background task sends a
 * UserModel holding whichever of the two was given to the forgot-password endpoint. The reply
 * string picks a toast, and on success or server failure the screen hands back to LoginActivity. A
 * progress dialog held by the activity covers the request.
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
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.model.UserModel;

public class ForgotPassword extends AppCompatActivity {
    private EditText etLoginId;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etLoginId = findViewById(R.id.forgetpas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }

    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_btnback);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null));
            else
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private boolean isLoginIdValid(String loginid) {
        return (loginid.matches("[\\w_.\\-]+@[[a-z][A-Z]]+\\.[[a-z][A-Z].]+") || loginid.matches("^[\\d]{10}+$"));
    }

    @Override
    public void onBackPressed() {
        // Starts LoginActivity with CLEAR_TASK and NEW_TASK rather than finishing, so the whole
        // task, this screen included, is replaced; onPostExecute reuses this to leave after a
        // reply.
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void startProgressDialog(String message) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check covers a dismiss requested before any dialog was created.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    //verify email id and mobile number....and retrieve corresponding from database...
    public void sendPassword(View view) {
        // Checks run in order: network, then empty input (toast), then format (field error with
        // focus); only an id that passes all three starts the task.
        if (!HelperMethods.isConnected(this)) {
            Toast.makeText(this, "Network Unavailable! Please try again Later.", Toast.LENGTH_SHORT).show();
        } else {
            //... for validating loginid here...
            String loginId = etLoginId.getText().toString().trim();
            //...if field is left empty...
            if (!loginId.isEmpty()) {
                System.out.println("..............loginId id from forgot password is :" + loginId);
                if (isLoginIdValid(loginId)) {
                    new RetrievePassword_Details_Task(loginId).execute();
                } else {
                    etLoginId.setError(getString(R.string.error_invalid_loginid));
                    etLoginId.requestFocus();
                }
            } else {
                Toast.makeText(this, "Please enter an Id", Toast.LENGTH_SHORT).show();
            }
        }

    }


    class RetrievePassword_Details_Task extends AsyncTask<String, String, String> {
        private final UserModel.Builder model = new UserModel.Builder();
        private String msg;
        public RetrievePassword_Details_Task(String loginId) {
            // Exactly one of phone and email is filled and the other set to empty, e.g. 9876543210
            // sets the phone number and a blank email; sendPassword starts the task only after
            // isLoginIdValid, so one branch matches.
            if (loginId.matches("^[\\d]{10}+$")) {
                model.setPhoneNumber(loginId);
                model.setEmailId("");
            } else if (loginId.matches("[\\w_.\\-]+@[[a-z][A-Z]]+\\.[[a-z][A-Z].]+")) {
                model.setEmailId(loginId);
                model.setPhoneNumber("");
            }
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog("Please wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The builder is filled in the constructor on the UI thread and only built here.
            UserModel usermodel = model.build();
            return JsonToJava.post("https://api.example/ims/ForgotPassword.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // Each reply is trimmed and compared ignoring case; "No Password Found" keeps the user
            // here to try another id, while "success" and "Failed" both return to the login
            // screen. Any other reply, null included, only dismisses the dialog.
            if (result != null && result.trim().compareToIgnoreCase("No Password Found") == 0) {
                msg = "No password found for the given LoginId";
                Toast.makeText(ForgotPassword.this, msg, Toast.LENGTH_SHORT).show();
            } else if (result != null && result.trim().compareToIgnoreCase("success") == 0) {
                msg = "The password has been sent to your registered EmailId";
                Toast.makeText(ForgotPassword.this, msg, Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else if (result != null && result.trim().compareToIgnoreCase("Failed") == 0) {
                msg = "Something Went Wrong.Please try again after sometime.";
                Toast.makeText(ForgotPassword.this, msg, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }


}
