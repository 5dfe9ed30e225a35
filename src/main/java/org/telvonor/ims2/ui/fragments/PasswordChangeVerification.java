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

import org.telvonor.ims2.Interface.OnFragmentInteractionListener;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

/**
 * This is a fragment class, which is used to verify the user by sending the user's e-mail id, phone number
 * and password to the server. After the fragment verifies the user by making a web service call, the fragment
 * for changing the password is shown by calling the OnFragmentInteractionListener with the value true.
 */
public class PasswordChangeVerification extends PreferenceFragment {

    private OnFragmentInteractionListener mListener;//Interface implemented by this calling activity, through which fragments are replaced.

    //Entry Fields
    private EditText etOldPassword;

    //Button Controls
    private Button btnSubmit;

    //Progress Dailog
    private ProgressDialog pDialog;

    //Helper Classes to Maintain Data
    private PreferenceManager manager;

    //Local Variables Used
    private String mEmailId, mPassword,mPhone_Num;

    //Factory Method to Create a Fragment
    public static PasswordChangeVerification newInstance(){
        return new PasswordChangeVerification();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_password_change_verification, container, false);

        etOldPassword = view.findViewById(R.id.OldPassword);
        btnSubmit = view.findViewById(R.id.BtnSubmit);
        manager = new PreferenceManager(getActivity());

        //Explicitly Attaching with the Calling Activity
        try {
            // The cast throws if the activity does not implement the listener, and the fragment
            // then refuses to run.
            mListener = (OnFragmentInteractionListener)getActivity();
        }catch (Exception e){
            e.printStackTrace();
            throw  new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Checks for Network Connectivity
                 if(!HelperMethods.isConnected(getActivity())){
                    Toast.makeText(getActivity(), "Network Unavailable! Please try again Later.", Toast.LENGTH_SHORT).show();
                }else {
                     // The network check runs first, so no validation error is shown while
                     // offline.
                     if(validateFields()){
                         new VerifyPassword_Task().execute();
                     }
                }
            }
        });
        return view;
    }

    /**
     * Returns false and moves focus to the first invalid field; true lets the request be sent.
     */
    private Boolean validateFields(){
        getData();
        boolean cancel =false;
        View focusView =null;
        // Rejects passwords of 8 characters or fewer after trimming, so "abcdefgh" fails and
        // "abcdefghi" passes.
        if(mPassword.length() <= 8){
            etOldPassword.setError(getString(R.string.error_invalid_password));
            cancel = true;
            focusView = etOldPassword;
        }

        if(cancel)
        {
            focusView.requestFocus();
            return false;
        }

        return true;
    }
    //Obtain Data Entered By The User
    private void getData(){
        mPassword = etOldPassword.getText().toString().trim();
        mEmailId = manager.getString("org.telvonor.ims2.EmailId");
        mPhone_Num = manager.getString("org.telvonor.ims2.Phone_Number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null)
        {
            // A clickable root consumes touch events, so taps do not fall through to views lying
            // beneath this fragment.
            getView().setClickable(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    //Erases the data entered by the user
    private void clearText(){
        etOldPassword.setText("");
    }

    /**
     * Background task which sends the encoded password together with the user's
     * e-mail id and phone number to the server and handles the server's reply.
     */
    private class VerifyPassword_Task extends AsyncTask<String,String, String>{

        private String EncodedPassword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here, on the UI thread, as they were validated; doInBackground
            // only sends them.
            getData();
            //Showing Progress Dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Authenticating....");
            pDialog.setIndeterminate(false);
            // Cancelling the dialog with the back key only closes the dialog; no cancel listener
            // is set, so the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            EncodedPassword = PasswordEncoder.encryptData(mPassword);
            UserModel userModel = new UserModel.Builder().setEmailId(mEmailId).setPhoneNumber(mPhone_Num)
                    .setPassword(EncodedPassword).build();

            // The reply string decides the outcome: "success", the unexpected-error token, or
            // anything else treated as a wrong password.
            return JsonToJava.post("https://ims.example/ims/PasswordChangeVerification.php",userModel,UserModel.class);
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            //Ensures that the fragment is attached and active to the activity
            Activity activity = getActivity();
            // Views and the dialog are only touched while the fragment is still attached to an
            // activity.
            if (isAdded() && activity != null) {

                //Task Performed After the Completion of the Background Process
                pDialog.dismiss();
                // The match ignores case, so "SUCCESS" also counts. A null reply or any other text
                // falls through to the incorrect-password branch.
                if(value != null && value.compareToIgnoreCase("success") == 0){
                    clearText();
                    if(mListener != null){
                        mListener.onFragmentInteraction(true);
                    }else{
                        //The listener may have been cleared, so obtain the reference from the activity again
                        try {
                            // onDetach clears mListener, so the reference is taken from the
                            // current activity again.
                            mListener = (OnFragmentInteractionListener)getActivity();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        mListener.onFragmentInteraction(true);
                    }
                }
                else if(value != null && value.compareToIgnoreCase("org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED") == 0)
                {
                    Toast.makeText(getActivity(),"Something Went Wrong.Please Try Again Later.", Toast.LENGTH_SHORT).show();
                }
                else {
                    etOldPassword.setError(getString(R.string.error_incorrect_password));
                    etOldPassword.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled(String value) {

            //Closing Progress Dialog as the Process Gets Cancelled
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                // The dialog is dropped after dismissal; each new task creates its own in
                // onPreExecute.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                    pDialog = null;
                }
            }
        }
    }
}
