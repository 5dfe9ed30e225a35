package org.telvonor.ims2.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

/**
 * A fragment for updating the Emergency Contact Numbers of the User.
 */
public class MyAccountEmergencyFragment extends PreferenceFragment {

    //region member variables
    private View view;

    private String mEmailId, mPhone_Num;
    private String mEmergency_Contact_1_Value,mEmergency_Contact_2_Value,mEmergency_Contact_3_Value,
            mEmergency_Contact_4_Value,mEmergency_Contact_5_Value;

    private EditText etEmergency_Contact_1,etEmergency_Contact_2,etEmergency_Contact_3,etEmergency_Contact_4,etEmergency_Contact_5;
    private Button btnSubmit;

    private ProgressDialog pDialog;
    private PreferenceManager manager;

    //endregion

    //region Fragment Creation Methods

    private OnFragmentInteractionListener mListener;

    /**
     * Takes no arguments. Everything the fragment shows is read from the PreferenceManager store
     * in onCreateView.
     */
    public static MyAccountEmergencyFragment newInstance() {
        return new MyAccountEmergencyFragment();
    }

    public MyAccountEmergencyFragment() {
        // Required empty public constructor
    }
    //endregion
    //region Activity Override Methods

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Nothing was picked (e.g. the picker was cancelled)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // The picker returns a URI for the chosen phone row. Only its NUMBER column is queried,
        // and the first row is read.
        Uri contactData = data.getData();
        String phNum ;
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = getActivity().getContentResolver().query( contactData, projection, null, null, null);
        cursor.moveToFirst();
        int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        phNum= cursor.getString(numberColumnIndex);
        cursor.close();
        // The request code picks the field to fill: 554 to 558 map to contacts 1 to 5 and must
        // stay in step with the codes passed to startActivityForResult in onCreateView. Any other
        // code leaves every field unchanged.
        switch(requestCode) {
            case 554:
                EditText editText1 = view.findViewById(R.id.editText_emergencycontact_1);
                editText1.setText(phNum);
                break;
            case 555:
                EditText editText2= view.findViewById(R.id.editText_emergencycontact_2);
                editText2.setText(phNum);
                break;
            case 556:
                EditText editText3= view.findViewById(R.id.editText_emergencycontact_3);
                editText3.setText(phNum);
                break;
            case 557:
                EditText editText4= view.findViewById(R.id.editText_emergencycontact_4);
                editText4.setText(phNum);
                break;
            case 558:
                EditText editText5= view.findViewById(R.id.editText_emergencycontact_5);
                editText5.setText(phNum);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field because onActivityResult looks the contact fields
        // up through it.
        view=inflater.inflate(R.layout.fragment_emergencycontacts, container, false);

        etEmergency_Contact_1 = view.findViewById(R.id.editText_emergencycontact_1);
        etEmergency_Contact_2 = view.findViewById(R.id.editText_emergencycontact_2);
        etEmergency_Contact_3 = view.findViewById(R.id.editText_emergencycontact_3);
        etEmergency_Contact_4 = view.findViewById(R.id.editText_emergencycontact_4);
        etEmergency_Contact_5 = view.findViewById(R.id.editText_emergencycontact_5);
        btnSubmit = view.findViewById(R.id.BtnSubmit);
        manager = new PreferenceManager(getActivity());

        Button btCt1=view.findViewById(R.id.btCt1);
        Button btCt2=view.findViewById(R.id.btCt2);
        Button btCt3=view.findViewById(R.id.btCt3);
        Button btCt4=view.findViewById(R.id.btCt4);
        Button btCt5=view.findViewById(R.id.btCt5);

        btCt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent.setType clears the data URI set on the line before, so the picker is
                // chosen by the phone MIME type alone.
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
                pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                // 554 fills contact 1. Each button below uses the next code, up to 558 for contact
                // 5.
                startActivityForResult(pickContactIntent, 554);

            }
        });

        btCt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
                pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent, 555);
            }
        });

        btCt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
                pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent, 556);

            }
        });

        btCt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
                pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent, 557);
            }
        });


        btCt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
                pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent, 558);

            }
        });


        // The fields are filled from the saved contact values each time the view is created, so
        // edits not yet submitted are replaced.
        initializeEditText();

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Connectivity is checked before validation, so when offline no field errors are
                // shown.
                if (!HelperMethods.isConnected(getActivity())) {
                    Toast.makeText(getActivity(), "Network Unavailable! Please try again Later.", Toast.LENGTH_SHORT).show();
                }
                else

                {
                    if (validateFields()) {
                        new UpdateEmergencyContacts_Task().execute();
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

        // Contact 1 is required. It must be exactly 10 digits after trimming, so an empty field
        // fails. For example "9876543210" passes, while "+919876543210" and "98765 43210" fail.
        if(!mEmergency_Contact_1_Value.matches("^[\\d]{10}+$")) {
            etEmergency_Contact_1.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergency_Contact_1;
            cancel = true;
        }
        // Contacts 2 to 5 are optional. An empty field passes; anything else needs the same 10
        // digits.
        if(! mEmergency_Contact_2_Value.isEmpty() && !mEmergency_Contact_2_Value.matches("^[\\d]{10}+$")) {
            etEmergency_Contact_2.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergency_Contact_2;
            cancel = true;
        }
        if( !mEmergency_Contact_3_Value.isEmpty()  && !mEmergency_Contact_3_Value.matches("^[\\d]{10}+$")) {
            etEmergency_Contact_3.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergency_Contact_3;
            cancel = true;
        }
        if( !mEmergency_Contact_4_Value.isEmpty()  && !mEmergency_Contact_4_Value.matches("^[\\d]{10}+$")) {
            etEmergency_Contact_4.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergency_Contact_4;
            cancel = true;
        }
        if( !mEmergency_Contact_5_Value.isEmpty()  && !mEmergency_Contact_5_Value.matches("^[\\d]{10}+$")) {
            etEmergency_Contact_5.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergency_Contact_5;
            cancel = true;
        }
        // Every failing field gets its error, but focus goes to the last failing one because each
        // check overwrites focusView. When cancel is true, focusView has always been set.
        if (cancel) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    public void hijack(View view) {
    }

    /**
     * The trimmed values here are what both validation and the request use. The email and phone
     * number come from preferences, not from this screen.
     */
    private void getData() {
        mEmailId = manager.getString("org.telvonor.ims2.EmailId").trim();
        mPhone_Num = manager.getString("org.telvonor.ims2.Phone_Number").trim();
        mEmergency_Contact_1_Value = etEmergency_Contact_1.getText().toString().trim();
        mEmergency_Contact_2_Value = etEmergency_Contact_2.getText().toString().trim();
        mEmergency_Contact_3_Value = etEmergency_Contact_3.getText().toString().trim();
        mEmergency_Contact_4_Value = etEmergency_Contact_4.getText().toString().trim();
        mEmergency_Contact_5_Value = etEmergency_Contact_5.getText().toString().trim();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getView()!=null) {
            // A clickable root consumes touches that would otherwise fall through to views under
            // this fragment.
            getView().setClickable (true);
        }
    }

    private void initializeEditText() {
        etEmergency_Contact_1.setText(manager.getString("org.telvonor.ims2.Emergency_Contact_Number1"));
        etEmergency_Contact_2.setText(manager.getString("org.telvonor.ims2.Emergency_Contact_Number2"));
        etEmergency_Contact_3.setText(manager.getString("org.telvonor.ims2.Emergency_Contact_Number3"));
        etEmergency_Contact_4.setText(manager.getString("org.telvonor.ims2.Emergency_Contact_Number4"));
        etEmergency_Contact_5.setText(manager.getString("org.telvonor.ims2.Emergency_Contact_Number5"));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This method is used to update the contents of the shared preference file if the Updation is successfull.
     */
    private boolean updateCache() {
        // The valid flag and all five contacts are staged together and written by the single
        // commit below. Its result is returned so the caller can mark the cache invalid when it
        // fails.
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", true);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number1",mEmergency_Contact_1_Value);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number2",mEmergency_Contact_2_Value);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number3",mEmergency_Contact_3_Value);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number4",mEmergency_Contact_4_Value);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number5",mEmergency_Contact_5_Value);

        return manager.commit();
    }

    /**
     * This method is used to invalidate cache if something goes wrong.
     */
    private void invalidateCache() {
        // Only the flag changes here; the stored contact values stay as they were.
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.commit();
    }

    private void clearText()
    {
        etEmergency_Contact_1.setText("");
        etEmergency_Contact_2.setText("");
        etEmergency_Contact_3.setText("");
        etEmergency_Contact_4.setText("");
        etEmergency_Contact_5.setText("");
    }
    //endregion

    // region Async Task

    /**
     * Async task used for loading in background.
     * Network operations are running on background thread,
     * this prevents UI thread blocking when loading
     * Network calls are made here.
     */
    private class UpdateEmergencyContacts_Task extends AsyncTask<String, String, String> {

        /**
         * This is called on Main thread before task is run
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here, on the UI thread, as they were validated; doInBackground
            // only sends them, and updateCache saves them.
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

            // Building json object with user data
            UserModel usermodel = new UserModel
                    .Builder()
                    .setEmailId(mEmailId)
                    .setPhoneNumber(mPhone_Num)
                    .setEmergencyContactNumber1(mEmergency_Contact_1_Value)
                    .setEmergencyContactNumber2(mEmergency_Contact_2_Value)
                    .setEmergencyContactNumber3(mEmergency_Contact_3_Value)
                    .setEmergencyContactNumber4(mEmergency_Contact_4_Value)
                    .setEmergencyContactNumber5(mEmergency_Contact_5_Value)
                    .build();

            // Updating details to server
            return JsonToJava.post("https://ims.example/ims/AccountUpdateEmergencyContacts.php", usermodel, UserModel.class);

        }

        /**
         * This is called from main thread after completion of task.
         * @param result is the String value returned from doInBackground() method.
         */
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

            // The reply is matched case-insensitively. Any reply other than the two below, null
            // included, just closes the dialog with no message.
            if (result != null && result.compareToIgnoreCase("success") == 0) {
                // Clearing the fields does not change what gets cached, because updateCache saves
                // the member values, not the field text.
                clearText();
                if (!updateCache()) {
                    invalidateCache();
                }
                Toast.makeText(getActivity(), "The Emergency Contacts have been updated.", Toast.LENGTH_SHORT).show();
                // On success the screen is left as if Back had been pressed.
                getActivity().onBackPressed();
            }
            else if(result!=null && result.compareToIgnoreCase("org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED")==0)
            {
                Toast.makeText(getActivity(), "Something Went Wrong.Please Try Again Later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * This is called when this task is cancelled before normal completion.
         * @param s is the String value returned from doInBackground()
         */
        @Override
        protected void onCancelled(String s) {
            Activity context = getActivity(); // caching context

            // Only touch the dialog while the fragment is still attached
            if (! (! isAdded() || context == null)) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                    // The field is set to null only when the dialog was still showing.
                    pDialog = null;
                }
            }
        }
    }

    //endregion
}
