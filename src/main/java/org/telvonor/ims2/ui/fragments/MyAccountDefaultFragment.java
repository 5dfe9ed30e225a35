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
import android.widget.TextView;
import android.widget.Toast;

import org.telvonor.ims2.Interface.OnFragmentInteractionListener;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

// A simple Default {@link Fragment} subclass.
public class MyAccountDefaultFragment extends PreferenceFragment  {

    // UI reference
    private TextView text_Heading;
    private EditText etEdit_Field;
    private Button btnSubmit;

    // Constant for holding the default value
    private static final String ERROR_KEY = "404";

    // Holds the key of the selected field
    private String mEditField_Key;

    // Variables to hold field values
    private String mEmailId;
    private String mPhone_Num;
    private String mEditField_Value;
    private String mEditField_Name;

    // Communication reference to parent activity
    private OnFragmentInteractionListener mListener;

    // Progress dialog
    private ProgressDialog pDialog;

    // Preference Manager
    private PreferenceManager manager;

    public static MyAccountDefaultFragment newInstance() {

       return new MyAccountDefaultFragment();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so per-field state
     * must come from the arguments bundle.
     */
    public MyAccountDefaultFragment() {
        // Required empty public constructor
    }


    /**
     * The argument key picks which of four account fields this screen edits. bindView,
     * validate_Fields, the posted request and updateCache all switch on the same key strings, so a
     * new field needs a case in each. A missing key yields ERROR_KEY, which matches no case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myaccount_default, container, false);

        // Retrieve the argument key to update the field
        mEditField_Key = getArguments().getString("org.telvonor.ims2.Settings_Fragment_Key", ERROR_KEY);

        // Get reference to the view heading and EditText
        text_Heading = view.findViewById(R.id.textview_heading);
        etEdit_Field = view.findViewById(R.id.editText_edit);

        // Get reference to submit button
        btnSubmit = view.findViewById(R.id.BtnSubmit);

        // Initialize preference manager
        manager = new PreferenceManager(getActivity());

        // Bind the view to the appropriate values
        bindView(mEditField_Key);

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks the availability of network
                if(!HelperMethods.isConnected(getActivity())){

                    Toast.makeText(getActivity(),"Network Unavailable! Please try again Later.",Toast.LENGTH_SHORT).show();
                }
                else{

                    // Validate Fields and then attempt to submit
                    if(validate_Fields(mEditField_Key)) {
                        // Initiate AsyncTask
                        new UpdateField_Task().execute();
                    }
                }
            }
        });

        return view;
    }

    // Validate the field
    private Boolean validate_Fields (String Key){

        // Returns true when the trimmed value fits the pattern for the key. A key with no case,
        // such as ERROR_KEY, always passes.
        boolean cancel = false;
        View focusField = null;

        // Get the Fields entered by the User
        getData();

        // Pick the appropriate validation case
        switch (Key){

            default:
                break;

            // matches() tests the whole trimmed value, and the class needs at least one character,
            // so an empty name fails.
            case "Account_UserName_Key":

                // Validate Text Input
                if (!mEditField_Value.matches("[[a-z][A-Z]\\s+]+")) {

                    focusField = etEdit_Field;
                    etEdit_Field.setError(getString(R.string.error_incorrect_username));
                    cancel = true;
                }
                break;

            // Must begin with a word character, so an empty value or one starting with punctuation
            // fails. Later characters may also be spaces and . , _ | ~ ( ) / & -.
            case "Account_UserAddress_Key":

                // Validate Text Input
                if (!mEditField_Value.matches("^[\\w]+[\\w\\s.,_|~\\(\\)\\/\\&-]*$")){
                    etEdit_Field.setError(getString(R.string.error_incorrect_address));
                    focusField = etEdit_Field;
                    cancel = true;
                }
                break;

            // Two letters, then one or two digits, optional letters, then four digits. Each group
            // may be split by one space or hyphen, and either letter case is accepted. For
            // example, "AB 12 CD 1234" and "AB121234" both pass.
            case "Account_VehicleRegNumber_Key":

                // Validate Reg Number
                if (!mEditField_Value.matches("[[a-z][A-Z]]{2}[\\s-]{0,1}[0-9]{1,2}(?:[\\s-]{0,1}[[a-z][A-Z]])?(?:[\\s-]{0,1}[[a-z][A-Z]]*)?[\\s-]{0,1}[0-9]{4}")) {

                    etEdit_Field.setError(getString(R.string.error_incorrect_vehicle_registration_number));
                    focusField = etEdit_Field;
                    cancel = true;
                }
                break;


            // This pattern allows zero characters, so an empty value passes this check.
            case "Account_DrivingLicense_Key":

                // Validate Text Input
                if (!mEditField_Value.matches("^[[\\w][\\s-]*]*$")) {

                    focusField = etEdit_Field;
                    etEdit_Field.setError(getString(R.string.error_incorrect_driving_license));
                    cancel = true;
                }
                break;
        }

        // focusField is set together with cancel in every case, so it is non-null whenever
        // this branch runs.
        if (cancel) {

            // There was an error; don't submit and focus the first
            // form field with an error.
            focusField.requestFocus();
            return false;
        }

        return true;
    }

    // Retrieves the values from EditTexts
    private void getData(){

        // Get a reference to the Email Id
        mEmailId = manager.getString("org.telvonor.ims2.EmailId").trim();

        // Get a reference to the PhoneNumber
        mPhone_Num = manager.getString("org.telvonor.ims2.Phone_Number").trim();

        // Get a reference to the Field Value
        mEditField_Value = etEdit_Field.getText().toString().trim();

    }

    // Binds the view according to the field to be updated
    private void bindView(String Key){

       // Keys with no case leave the heading, hint and mEditField_Name unchanged.
       switch (Key){

            default:
                break;

            case "Account_UserName_Key":
                // Set the TextViews
                text_Heading.setText(getString(R.string.Settings_UserName_Text));
                etEdit_Field.setHint(getString(R.string.Settings_UserName_Hint));
                // Assign the field name
                mEditField_Name = getString(R.string.Pref_UserName);
                break;

            case "Account_UserAddress_Key":
                // Set the TextViews
                text_Heading.setText(getString(R.string.Settings_UserAddress_Text));
                etEdit_Field.setHint(getString(R.string.Settings_UserAddress_Hint));
                // Assign the field name
                mEditField_Name = getString(R.string.Pref_UserAddress);
                break;

            case "Account_VehicleRegNumber_Key":
                // Set the TextViews
                text_Heading.setText(getString(R.string.Settings_VehicleRegNumber_Text));
                etEdit_Field.setHint(getString(R.string.Settings_VehicleRegNumber_Hint));
                // Assign the field name
                mEditField_Name = getString(R.string.Pref_VehicleRegNumber);
                break;

            case "Account_DrivingLicense_Key":
                // Set the TextViews
                text_Heading.setText(getString(R.string.Settings_DrivingLicense_Text));
                etEdit_Field.setHint(getString(R.string.Settings_DrivingLicense_Hint));
                // Assign the field name
                mEditField_Name = getString(R.string.Pref_DrivingLicense);
                break;
        }
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // A clickable root consumes touches on its empty areas, so they do not reach views
            // laid out behind this fragment.
            getView().setClickable(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a later successful update reads the listener again from the
        // activity attached at that time.
        mListener = null;
    }

    /**
     * Writes the edited value under the preference matching the field, sets the cache flag to
     * true, and returns the commit result.
     */
    private boolean updateCache(String Key) {

        // Initialize editor
        manager.InitializeEditor();

        // Set the Cache status flag
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", true);

        // Check which field needs to be updated
        switch (Key) {

            // An unknown key stores no value, and invalidateCache commits the flag as false.
            default:
                // Set cache status flag to be invalid
                invalidateCache();
                break;

            case "Account_UserName_Key":

                // Set the appropriate User Name
                manager.putString("org.telvonor.ims2.Username", mEditField_Value);
                break;

            case "Account_UserAddress_Key":

                // Set the appropriate User Address
                manager.putString("org.telvonor.ims2.Address", mEditField_Value);
                break;

            case "Account_VehicleRegNumber_Key":
                // Set the appropriate vehicle registration number
                manager.putString("org.telvonor.ims2.Reg_Number", mEditField_Value);
                break;

            case "Account_DrivingLicense_Key":

                // Set the appropriate driving license number
                manager.putString("org.telvonor.ims2.DL_Number", mEditField_Value);
                break;

        }

        // Commit the changes
        return manager.commit();
    }

    /**
     * Sets the cache flag to false in its own commit.
     */
    private void invalidateCache(){

        // Initialize the editors
        manager.InitializeEditor();

        // Set the key flag to invalid cache
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);

        // Commit the changes
        manager.commit();
    }

    // Clears the Text View
    private void clearText() {

        etEdit_Field.setText("");
    }


    class UpdateField_Task extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute () {

            super.onPreExecute();

            // Fetch the fields from the UI, on the UI thread, as they were validated
            getData();

            // Create a Progress Dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Authenticating....");
            pDialog.setIndeterminate(false);
            // Cancelling hides only the dialog. The update request keeps running and its reply is
            // still handled.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * The key is sent along with the value so the request names which field changes. The
         * server reply is returned unchanged.
         */
        @Override
        protected String doInBackground (String... params){

            // Create a User_Model object
            UserModel usermodel = new UserModel.Builder()

                    .setEmailId(mEmailId)
                    .setPhoneNumber(mPhone_Num)
                    .setEditField_Key(mEditField_Key)
                    .setEditField_Value(mEditField_Value)
                    .build();

            // Submit the request to the server & retrieve the response
            return JsonToJava.post("https://api.example/ims/AccountUpdateDefaultFields.php", usermodel, UserModel.class);
        }

        @Override
        protected void onPostExecute (String result){

            super.onPostExecute(result);

            // Check if the current activity is active or not
            Activity currentActivity = getActivity();

            // Past this check getActivity() is non-null for the rest of the method.
            if (isAdded() && currentActivity != null) {

                // Dismiss progress dialog
                pDialog.dismiss();

                // Process the incoming response
                if ((result != null) && (result.compareToIgnoreCase("success") == 0)) {

                    // Clear the Text Fields
                    clearText();

                    // Update the cache with the values of the field
                    if (!updateCache(mEditField_Key)) {
                        // Set the cache status flag to invalid
                        invalidateCache();
                    }

                    // The name comes from bindView for the same key. Unknown keys leave it unset.
                    Toast.makeText(getActivity(), "The " + mEditField_Name + " has been updated.", Toast.LENGTH_SHORT).show();

                    //  Update the summary in holding Activity
                    if (mListener != null) {

                        // Update the summary
                        mListener.updateSummary(mEditField_Key, mEditField_Value);
                    }
                    else{

                        // The listener is taken from the hosting activity only here, on a success
                        // with no listener set. The cast fails unless the activity implements
                        // OnFragmentInteractionListener.
                        try {

                            mListener = (OnFragmentInteractionListener) getActivity();
                        }
                        catch (Exception e){

                            e.printStackTrace();
                        }

                        // Update the summary
                        mListener.updateSummary(mEditField_Key, mEditField_Value);
                    }

                    // Jump to previous Activity
                    getActivity().onBackPressed();

                } else if ((result != null) && (result.compareToIgnoreCase("org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED")) == 0) {

                    // Any other reply, including null, only dismisses the dialog, and the typed
                    // value stays in the field.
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
