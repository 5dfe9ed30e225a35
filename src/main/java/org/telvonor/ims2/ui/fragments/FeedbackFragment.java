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
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

/**
 * This fragment prompts the User for their feedback.
 */
public class FeedbackFragment extends PreferenceFragment {

    // UI reference
    private EditText etFeedback;
    private Button btnSend;

    // Progress dialog
    private ProgressDialog pDialog;

    // Preference Manager
    private PreferenceManager manager;

    // Variables to hold field values
    private String mEmailId;
    private String mPhone_Num;
    private String mUserFeedback;

    public static FeedbackFragment newInstance() {

        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_feedback, container, false);

        // Get references to UI widgets
        etFeedback = view.findViewById(R.id.feedbackEditText);

        // Retrieve the view
        btnSend = view.findViewById(R.id.FeedbackSubmitButton);

        // Initialize preference manager
        manager = new PreferenceManager(getActivity());

        // Set a click listener over send button
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks the availability of network
                if(!HelperMethods.isConnected(getActivity())){

                    // With no connection nothing is sent and the typed text stays in the field.
                    Toast.makeText(getActivity(),"Network Unavailable! Please try again Later.",Toast.LENGTH_SHORT).show();
                }
                else{

                    // Attempts to send the Feedback
                    new Feedback_Task().execute();
                }
            }
        });

        return view;
    }

    // Retrieves the values from Text View
    private void getData(){

        // Get a reference to the Email Id
        mEmailId = manager.getString("org.telvonor.ims2.EmailId").trim();

        // Get a reference to the Phone Num
        mPhone_Num = manager.getString("org.telvonor.ims2.Phone_Number").trim();

        // Get a reference to the User Feedback
        mUserFeedback = etFeedback.getText().toString().trim();
    }

    // Clears the Text View
    private void clearText() {

        etFeedback.setText("");
    }


    /**
     * Runs one feedback submission. An AsyncTask instance can execute only once, so each click
     * creates a new task. The result is the raw server reply.
     */
    class Feedback_Task extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute () {

            super.onPreExecute();

            // Fetch the fields from the UI, on the UI thread
            getData();

            // Create a Progress Dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please Wait....");
            pDialog.setIndeterminate(false);
            // Cancelling hides only the dialog. No cancel listener is set, so the request keeps
            // running and onPostExecute still handles the reply.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Posts the stored email and phone and the typed feedback, all trimmed, as onPreExecute
         * read them. No check on the feedback runs before sending, so an empty text is sent as is.
         */
        @Override
        protected String doInBackground (String... params){

            // Create a User_Model object for json array
            UserModel usermodel = new UserModel.Builder()

                    .setEmailId(mEmailId)
                    .setPhoneNumber(mPhone_Num)
                    .setUserFeedback(mUserFeedback)
                    .build();

            // Submit the request to the server & retrieve the response
            return JsonToJava.post("https://api.example/ims/Feedback.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute (String result){
            super.onPostExecute(result);

            // Check if the current activity is active or not
            Activity currentActivity = getActivity();

            // The fragment can be detached while the request is in flight, and getActivity() then
            // returns null, so the dialog and widgets are touched only while it is still attached.
            if (isAdded() && currentActivity != null) {

                // Dismiss progress dialog
                pDialog.dismiss();

                // Process the in coming response
                if ((result != null) && (result.compareToIgnoreCase("success") == 0)) {

                    // Clear the EditText
                    clearText();

                    // Reached only when the reply equals "success", ignoring case. The text is
                    // cleared first, then the screen is left.
                    Toast.makeText(getActivity(), "Your Feedback is appreciated.", Toast.LENGTH_SHORT).show();

                    // Jump to previous Activity
                    getActivity().onBackPressed();

                }else if ( (result != null) && (result.compareToIgnoreCase("org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED")) == 0) {

                    // Any other reply, including null, only dismisses the dialog with no message.
                    Toast.makeText(getActivity(), "Something Went Wrong.Please Try Again Later.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled (String s){

            // Check if the current activity is active or not
            Activity currentActivity = getActivity();

            if (isAdded() && currentActivity != null) {
                // Dismiss progress dialog
                if(pDialog.isShowing()) {
                    pDialog.dismiss();
                    pDialog=null;
                }
            }
        }
    }

}
