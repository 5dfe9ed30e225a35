/*
 * Collects a new user's profile from the registration form, checks it, posts it to the server in
 * the background and, on success, caches it locally and opens the main screen. Tapping the sign-in
 * button first checks connectivity, then runs validateFields, which loads every input through
 * getData and flags each bad field; only when all checks pass does Insert_Details_Task run. The
 * task rereads the inputs, sends them from doInBackground and acts on the reply text in
 * onPostExecute. The trimmed input strings and the encoded password are activity fields shared by
 * validation, the task and the cache writers, and pDialog is shared between the task and
 * onDestroy.
 */
package org.telvonor.ims2.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.EnumConstants;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

public class RegistrationActivity extends AppCompatActivity {
    private String mUserName;
    private String mEmailId;
    private String mPassword;
    private EditText etVehicleRegistrationNumber, etDrivingLicenseNumber, etName,etAddress,etPhoneNumber,etEmergencyContactNumber_1,etEmergencyContactNumber_2,etEmergencyContactNum_3,etEmergencyContactNum_4,etEmergencyContactNum_5,etEmailId, etPassword;
    /**
     * Trimmed copies of the form inputs, refreshed by each getData call; doInBackground reads them
     * from the worker thread and writeCache stores them.
     */
    private String mVehicleRegistrationNumber, mDrivingLicenseNumber,mUserAddress,mUserPhoneNumber,mUserEmergencyContactNumber_1,mUserEmergencyContactNumber_2,mUserEmergencyContactNumber3,mUserEmergencyContactNumber4,mUserEmergencyContactNumber5;
    private ImageButton btnSignIn;
    private PreferenceManager manager;
    private ProgressDialog pDialog;
    /**
     * Output of PasswordEncoder.encryptData for the trimmed password; this value, not mPassword,
     * goes into the model sent to the server.
     */
    private String mEncodedPassword;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Registration Activity");
        toolbar.setTitleTextColor(Color.DKGRAY);
        toolbar.setNavigationIcon(R.drawable.ic_btnback);
        // getDrawable(int, Theme) exists only from API 21, so older devices fall back to the
        // one-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp,null));
        }else{
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow starts a new LoginActivity without finishing this screen.
                Intent loginIntent = new Intent(RegistrationActivity.this,LoginActivity.class);
                startActivity(loginIntent);
            }
        });
        etVehicleRegistrationNumber = findViewById(R.id.Vehicle_Reg_Num);
        etDrivingLicenseNumber = findViewById(R.id.Driving_License_Num);
        etName = findViewById(R.id.Name);
        etAddress = findViewById(R.id.Address);
        etPhoneNumber = findViewById(R.id.Phone_Num);
        etEmergencyContactNumber_1 = findViewById(R.id.Emergency_Contact_Num);
        etEmergencyContactNumber_2 = findViewById(R.id.Emergency_Contact_Num1);
        etEmergencyContactNum_3 = findViewById(R.id.Emergency_Contact_Num2);
        etEmergencyContactNum_4 = findViewById(R.id.Emergency_Contact_Num3);
        etEmergencyContactNum_5 = findViewById(R.id.Emergency_Contact_Num4);
        etEmailId = findViewById(R.id.Email_Id);
        etPassword = findViewById(R.id.password);
        btnSignIn = findViewById(R.id.Sign_In);
        manager = new PreferenceManager(getBaseContext());
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before anything else, so when offline no field is
                // validated and no field errors appear.
                if(!HelperMethods.isConnected(RegistrationActivity.this))
                    Toast.makeText(RegistrationActivity.this,"No Internet Connection Found",Toast.LENGTH_SHORT).show();
                else {
                    // validateFields has already marked each failing field with its own error; the
                    // toast adds a general message.
                    if(validateFields()) {
                        new Insert_Details_Task().execute();
                    }
                    else{
                        Toast.makeText(RegistrationActivity.this,"Incorrect Details.Please Try Again",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Every value is trimmed at both ends only, so inner spaces stay and count toward the pattern
     * checks below.
     */
    private void getData() {
        mVehicleRegistrationNumber = etVehicleRegistrationNumber.getText().toString().trim();
        mDrivingLicenseNumber = etDrivingLicenseNumber.getText().toString().trim();
        mUserName = etName.getText().toString().trim();
        mUserAddress = etAddress.getText().toString().trim();
        mUserPhoneNumber = etPhoneNumber.getText().toString().trim();
        mUserEmergencyContactNumber_1 = etEmergencyContactNumber_1.getText().toString().trim();
        mUserEmergencyContactNumber_2 = etEmergencyContactNumber_2.getText().toString().trim();
        mUserEmergencyContactNumber3 = etEmergencyContactNum_3.getText().toString().trim();
        mUserEmergencyContactNumber4 = etEmergencyContactNum_4.getText().toString().trim();
        mUserEmergencyContactNumber5 = etEmergencyContactNum_5.getText().toString().trim();
        mEmailId = etEmailId.getText().toString().trim();
        mPassword = etPassword.getText().toString().trim();
        mEncodedPassword = PasswordEncoder.encryptData(etPassword.getText().toString().trim());
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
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



    private Boolean validateFields() {
        View focusView= null;
        boolean cancel = false;
        getData();
        // A password of 8 or fewer characters fails, so at least 9 are needed; for example,
        // "secret12" (8 characters) is rejected.
        if (mPassword.length() <= 8) {
            etPassword.setError(getString(R.string.error_invalid_password));
            focusView = etPassword;
            cancel = true;
        }
        if ( (!mEmailId.matches("[\\w_.\\-]+@[[a-z][A-Z]]+\\.[[a-z][A-Z].]+")) || !(mEmailId.length()>0)) {
            etEmailId.setError(getString(R.string.error_invalid_email));
            focusView = etEmailId;
            cancel = true;
        }

        // The pattern needs exactly ten digits and nothing else, so "9876543210" passes while
        // "98765 43210" fails on the inner space.
        if (!mUserPhoneNumber.matches("^[\\d]{10}+$")) {
            etPhoneNumber.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etPhoneNumber;
            cancel = true;
        }
        // An empty name fails both the pattern and the length test.
        if(!mUserName.matches("[[a-z][A-Z]\\s+]+") || !(mUserName.length()>0)){
            etName.setError(getString(R.string.error_incorrect_username));
            focusView=etName;
            cancel=true;
        }
        // The first emergency contact is required; contacts 2 to 5 below are checked only when
        // they are not empty.
        if(!mUserEmergencyContactNumber_1.matches("^[\\d]{10}+$")) {
            etEmergencyContactNumber_1.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergencyContactNumber_1;
            cancel = true;
        }

        if((!mUserEmergencyContactNumber_2.isEmpty())&&!mUserEmergencyContactNumber_2.matches("^[\\d]{10}+$")) {
            etEmergencyContactNumber_2.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergencyContactNumber_2;
            cancel = true;
        }
        if((!(mUserEmergencyContactNumber3.isEmpty()))&&!mUserEmergencyContactNumber3.matches("^[\\d]{10}+$")) {
            etEmergencyContactNum_3.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergencyContactNum_3;
            cancel = true;
        }
        if((!mUserEmergencyContactNumber4.isEmpty())&&!mUserEmergencyContactNumber4.matches("^[\\d]{10}+$")) {
            etEmergencyContactNum_4.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergencyContactNum_4;
            cancel = true;
        }
        if((!mUserEmergencyContactNumber5.isEmpty())&&!mUserEmergencyContactNumber5.matches("^[\\d]{10}+$")) {
            etEmergencyContactNum_5.setError(getString(R.string.error_incorrect_phone_number));
            focusView = etEmergencyContactNum_5;
            cancel = true;
        }
        // The address is optional; when given it must start with a word character, then take word
        // characters, spaces and . , _ | ~ ( ) / & -, so "12, Main St." passes.
        if((!mUserAddress.isEmpty()) && (!(mUserAddress.matches("^[\\w]+[\\w\\s.,_|~\\(\\)\\/\\&-]*$") )|| !(mUserAddress.length()>0)))
            {
            etAddress.setError(getString(R.string.error_incorrect_address));
            focusView = etAddress;
            cancel = true;
        }

        // The licence number is optional; when given it needs word characters, spaces or hyphens
        // and more than 9 characters, so "AB12 345678" (11) passes and "AB1234567" (9) fails.
        if((!mDrivingLicenseNumber.isEmpty()) && ((!mDrivingLicenseNumber.matches("^[[\\w][\\s-]*]*$")) || !(mDrivingLicenseNumber.length()>9))){
            etDrivingLicenseNumber.setError(getString(R.string.error_incorrect_driving_license));
            focusView =etDrivingLicenseNumber;
            cancel =true;
        }


        // Optional; two letters, 1-2 digits, optional letter groups, four digits, each part
        // optionally split by a space or hyphen, and over 9 characters overall. "MH-12-AB-1234"
        // passes; "MH121234" matches the pattern but fails at 8 characters.
        if((!mVehicleRegistrationNumber.isEmpty()) && (!mVehicleRegistrationNumber.matches("[[a-z][A-Z]]{2}[\\s-]{0,1}[0-9]{1,2}(?:[\\s-]{0,1}[[a-z][A-Z]])?(?:[\\s-]{0,1}[[a-z][A-Z]]*)?[\\s-]{0,1}[0-9]{4}") || !(mVehicleRegistrationNumber.length()>9))){
            etVehicleRegistrationNumber.setError(getString(R.string.error_incorrect_vehicle_registration_number));
            focusView =etVehicleRegistrationNumber;
            cancel =true;
        }
        // Every failing check sets both cancel and focusView, so focusView is non-null here; since
        // later checks overwrite it, the last failing field gets focus, e.g. a bad password plus a
        // bad phone focuses the phone.
        if(cancel) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the back stack, so Back from the main screen does not
     * return to registration or login.
     */
    private void startMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        finish();
    }


    /**
     * Used only when writeCache's commit fails: it marks the cache invalid while still storing the
     * email under the Username key and the normal login type.
     */
    private void invalidateCache() {
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.putString("org.telvonor.ims2.Username", mEmailId);
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY", EnumConstants.Login_Type.NORMAL.getValue());
        manager.commit();
    }

    /**
     * Returns the commit result, which onPostExecute uses to choose between keeping this cache and
     * calling invalidateCache.
     */
    private boolean writeCache() {
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", true);
        manager.putString("org.telvonor.ims2.Username", mUserName);
        manager.putString("org.telvonor.ims2.EmailId", mEmailId);
        manager.putString("org.telvonor.ims2.Phone_Number", mUserPhoneNumber);
        manager.putString("org.telvonor.ims2.Address", mUserAddress);
        manager.putString("org.telvonor.ims2.Reg_Number", mVehicleRegistrationNumber);
        manager.putString("org.telvonor.ims2.DL_Number", mDrivingLicenseNumber);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number1",mUserEmergencyContactNumber_1);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number2",mUserEmergencyContactNumber_2);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number3",mUserEmergencyContactNumber3);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number4",mUserEmergencyContactNumber4);
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number5",mUserEmergencyContactNumber5);
        manager.putString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", "");
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY", EnumConstants.Login_Type.NORMAL.getValue());
        return manager.commit();
    }

    /**
     * AsyncTask instances run only once, so each tap on sign-in creates a new one.
     */
    private class Insert_Details_Task extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here, on the UI thread, as they were validated; doInBackground
            // only sends them.
            getData();
            pDialog = new ProgressDialog(RegistrationActivity.this);
            pDialog.setMessage("Signing in....");
            pDialog.setIndeterminate(false);
            // Back closes only the dialog; the request keeps running and onPostExecute still acts
            // on its reply.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The model carries the encoded password and the normal login type along with every
            // trimmed input, optional fields included even when empty.
            UserModel usermodel = new UserModel.Builder().setEmailId(mEmailId).setPassword(mEncodedPassword)
                    .setAddress(mUserAddress).setName(mUserName).setPhoneNumber(mUserPhoneNumber)
                    .setDrivingLicenseNum(mDrivingLicenseNumber).setVehicleRegistrationNum(mVehicleRegistrationNumber)
                    .setEmergencyContactNumber1(mUserEmergencyContactNumber_1).setEmergencyContactNumber2(mUserEmergencyContactNumber_2)
                    .setEmergencyContactNumber3(mUserEmergencyContactNumber3).
                            setEmergencyContactNumber4(mUserEmergencyContactNumber4).
                            setEmergencyContactNumber5(mUserEmergencyContactNumber5)
                    .setLogin_Type(EnumConstants.Login_Type.NORMAL.getValue()).build();
            // The returned reply text is matched in onPostExecute; null or unknown text leads to
            // the generic error toast.
            return JsonToJava.post("https://ims-api.example/ims/InsertionOperation.php",usermodel,UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The reply is trimmed and compared case-insensitively, so " Success\n" counts as
            // success.
            if(result!=null && result.trim().compareToIgnoreCase("success")==0) {
                // The main screen opens whether or not the profile could be cached.
                if(!writeCache())
                    RegistrationActivity.this.invalidateCache();
                startMainActivity();
                Log.e("###res ###",result);
            }
            else if(result!=null && result.trim().compareToIgnoreCase("already")==0){
                Toast.makeText(RegistrationActivity.this,"Email ID or Phone number already Registered",Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(RegistrationActivity.this,"Something went wrong.Please Try Again",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled(String s) {
            // Clearing pDialog after dismissing it makes onDestroy's null check skip it.
            if(pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog=null;
            }
        }
    }

}
