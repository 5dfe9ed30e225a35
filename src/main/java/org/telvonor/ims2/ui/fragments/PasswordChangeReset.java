package org.telvonor.ims2.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

/**
 * A simple {@link android.preference.PreferenceFragment} subclass.
 */
public class PasswordChangeReset extends PreferenceFragment {
    //region member variables

    // Email id and phone number from the preferences, passwords from the input fields
    private String mEmailId, mPhone_Num;
    /**
     * Both hold trimmed input. Only mPassword is encoded and sent; mConfirm_Pass is used just for
     * the match check.
     */
    private String mPassword, mConfirm_Pass;

    // Edit texts define New Password,Confirm Password of User
    private EditText etNewPassword, etConfirmPassword;

    //Button to submit changes
    private Button btnSubmit;

    private ProgressDialog pDialog;
    private PreferenceManager manager;

    //endregion

    //region Fragment Creation Methods

    public static PasswordChangeReset newInstance() {
        return new PasswordChangeReset();
    }

    public PasswordChangeReset() {
        // Required empty public constructor
    }
    //endregion
    //region Activity Override Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_password_change_reset, container, false);

        // Assignment of edittexts
        etNewPassword = view.findViewById(R.id.Password);
        etConfirmPassword = view.findViewById(R.id.ConfirmPassword);
        btnSubmit = view.findViewById(R.id.BtnSubmit);
        // The manager supplies the email and phone number sent with the new password.
        manager = new PreferenceManager(getActivity());

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (!HelperMethods.isConnected(getActivity())) {
                    Toast.makeText(getActivity(), "Network Unavailable! Please try again Later.", Toast.LENGTH_SHORT).show();
                }
                else

                {
                    if (validateFields()) {
                        new UpdatePassword_Task().execute();
                    }
                }
            }
        });
        return view;
    }
    //endregion

    //region Internal Helper Methods
    /**
     * This method is used for validating fields.
     * @return returns true if fields pass all checks else false
     */

    private Boolean validateFields() {
        boolean cancel = false;
        View focusView = null;

        getData();

        // A password needs at least 9 characters after trimming. Exactly 8 fails because the check
        // is <= 8.
        if (mPassword.length() <= 8) {
            etNewPassword.setError(getString(R.string.error_invalid_password));
            focusView = etNewPassword;
            cancel = true;
        }
        if (mConfirm_Pass.length() <= 8) {
            etConfirmPassword.setError(getString(R.string.error_invalid_password));
            focusView = etConfirmPassword;
            cancel = true;
        }

        // The two entries must match exactly, case included. A mismatch sets the confirm field's
        // error and takes focus even if a length error was already set there.
        if(mPassword.compareTo(mConfirm_Pass)!=0)
        {
            cancel=true;
            etConfirmPassword.setError(getString(R.string.error_confirm_password));
            focusView = etConfirmPassword;
        }

        // Focus goes to the last failing field. When cancel is true, focusView has always been
        // set.
        if (cancel) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    private void getData() {
        mPassword = etNewPassword.getText().toString().trim();
        mConfirm_Pass = etConfirmPassword.getText().toString().trim();
        // The email and phone come from preferences and, unlike on the emergency contacts screen,
        // are not trimmed.
        mEmailId = manager.getString("org.telvonor.ims2.EmailId");
        mPhone_Num = manager.getString("org.telvonor.ims2.Phone_Number");
    }

    private void clearText()
    {
        etNewPassword.setText("");
        etConfirmPassword.setText("");
    }
    //endregion

    //region Async Task

    /**
     * Async task used for loading in background.
     * Network operations are running on background thread,
     * this prevents UI thread blocking when loading
     * Network calls are made here.
     */
    private class UpdatePassword_Task extends AsyncTask<String, String, String> {

        private String EncodedPassword;

          /**
         * This is called on Main thread before task is run
         */

          @Override
          protected void onPreExecute() {
              super.onPreExecute();
              // The fields are read here, on the UI thread, as they were validated;
              // doInBackground only sends them.
              getData();
              pDialog = new ProgressDialog(getActivity());
              pDialog.setMessage("Authenticating....");
              pDialog.setIndeterminate(false);   // we cant predict progress on this task
              // Dismissing the dialog does not stop the task, and onPostExecute still runs.
              pDialog.setCancelable(true);
              pDialog.show();
          }

                /**
                 * This is called on Background thread and is responsible for running the task.
                 * @param strings passed to this task in execute() method,
                 *   can be 0(none) or more String parameter
                 * @return returns result (Success/Failure) on completion of task
                 */

        @Override
        protected String doInBackground(String... strings) {

            // The request carries the value returned by PasswordEncoder.encryptData, not the typed
            // text.
            EncodedPassword = PasswordEncoder.encryptData(mPassword);

            // Building json object with user data
            UserModel usermodel = new UserModel
                    .Builder()
                    .setEmailId(mEmailId)
                    .setPhoneNumber(mPhone_Num)
                    .setPassword(EncodedPassword)
                    .build();

            // Updating details to server
            return JsonToJava.post("https://ims.example/ims/PasswordChangeReset.php", usermodel, UserModel.class);

        }

                //region  onPostExecute
                /**
                 * This is called from main thread after completion of task.
                 * @param result is the String value returned from doInBackground() method.
                 */
                //endregion

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Activity context = getActivity(); // caching context

            // This checks for case where activity has finished execution,
            // Not checking this gives error(cases like rotation).
            // Pdialog tries to update on Ui then
            if(!isAdded() || context == null) {
                return;
            }

            pDialog.dismiss();

            // The reply is matched case-insensitively. Any other reply, null included, just closes
            // the dialog with no message and keeps the typed text.
            if (result != null && result.compareToIgnoreCase("success") == 0) {
                clearText();
                Toast.makeText(getActivity(), "Your Password Has Been Changed", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
            else if(result!=null && result.compareToIgnoreCase("org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED")==0)
            {
                // On the unexpected-error reply both fields are cleared, so both must be typed
                // again.
                clearText();
                Toast.makeText(getActivity(), "Something Went Wrong.Please Try Again Later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * This is called when this task is cancelled before normal completion.
         * @param s is the String value returned from doInBackground()
         */
        @Override
        protected void onCancelled(String s) {
            // The field is set to null only when the dialog was still showing.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    //endregion
}
