package org.telvonor.ims2.model;

/**
 * A UserModel object contains data related to a user.
 */
public class UserModel {

    /**
     * Email, password and phone number have no default and stay null unless set; every other field
     * starts as an empty string.
     */
    private String mEmailId;
    private String mPassword;
    private String mPhoneNumber;
    /**
     * Any setter given null stores null, overriding the empty-string default.
     */
    private String mName = "";
    private String mVehicleRegistrationNum = "";
    private String mDriviingLicenseNum = "";
    private String mAddress = "";
    private String mEmergencyContactNumber1 = "";
    private String mEmergencyContactNumber2 = "";
    private String mEmergencyContactNumber3 = "";
    private String mEmergencyContactNumber4 = "";
    private String mEmergencyContactNumber5 = "";
    private String mProfile_pic_path = "";
    private String mProfile_pic = "";


    /* Contains name of a field, when user wants to update the profile. */
    private String mEditField_Key = "";

    /* Contains the value to be updated, when user wants to update the profile. */
    private String mEditField_Value = "";

    /* Contains the login type of a user. */
    private String mLogin_Type = "";

    /* Contains id of a user profile. */
    private String mExternal_Id = "";

    /* Contains feedback from a user. */
    private String mUser_Feedback = "";


    /**
     * Private constructor.
     * <p>
     * This private constructor is called by the only Builder for making
     * UserModel object.
     */
    private UserModel(Builder builder) {
        // Copies every builder field; the object is not linked to the builder afterwards, so
        // changing the builder later leaves it untouched.
        mEmailId = builder.mEmailId;
        mPassword = builder.mPassword;
        mPhoneNumber = builder.mPhoneNumber;
        mName = builder.mName;

        mVehicleRegistrationNum = builder.mVehicleRegistrationNum;
        mDriviingLicenseNum = builder.mDriviingLicenseNum;
        mAddress = builder.mAddress;
        mEmergencyContactNumber1 = builder.mEmergencyContactNumber1;
        mEmergencyContactNumber2 = builder.mEmergencyContactNumber2;
        mEmergencyContactNumber3 = builder.mEmergencyContactNumber3;
        mEmergencyContactNumber4 = builder.mEmergencyContactNumber4;
        mEmergencyContactNumber5 = builder.mEmergencyContactNumber5;
        mProfile_pic_path = builder.mProfile_pic_path;
        mProfile_pic = builder.mProfile_pic;

        mEditField_Key = builder.mEditField_Key;
        mEditField_Value = builder.mEditField_Value;

        mLogin_Type = builder.mLogin_Type;
        mExternal_Id = builder.mExternal_Id;
        mUser_Feedback = builder.mUser_Feedback;
    }


    /**
     * Builder class for building UserModel object.
     * <p>
     * After setting all the fields, build ( ) is called to form the object.
     */
    public static class Builder {

        /**
         * Same defaults as the outer class: these three are null until their setters run.
         */
        private String mEmailId;
        private String mPassword;
        private String mPhoneNumber;
        private String mName = "";
        private String mVehicleRegistrationNum = "";
        private String mDriviingLicenseNum = "";
        private String mAddress = "";
        private String mEmergencyContactNumber1 = "";
        private String mEmergencyContactNumber2 = "";
        private String mEmergencyContactNumber3 = "";
        private String mEmergencyContactNumber4 = "";
        private String mEmergencyContactNumber5 = "";
        private String mProfile_pic_path = "";
        private String mProfile_pic = "";

        /* Contains name of a field, when user wants to update the profile. */
        private String mEditField_Key = "";

        /* Contains the value to be updated, when user wants to update the profile. */
        private String mEditField_Value = "";

        /* Contains the login type of a user. */
        private String mLogin_Type = "";

        /* Contains id of a user profile. */
        private String mExternal_Id = "";

        /* Contains feedback from a user. */
        private String mUser_Feedback = "";

        /**
         * Function to set user's email id
         */
        public Builder setEmailId(String emailId) {
            mEmailId = emailId;
            return this;
        }


        /**
         * Function to set user's password
         */
        public Builder setPassword(String password) {
            mPassword = password;
            return this;
        }

        /**
         * Function to set user's phone number
         */
        public Builder setPhoneNumber(String phone_Number) {
            // No format check; the number is stored exactly as passed.
            mPhoneNumber = phone_Number;
            return this;
        }

        /**
         * Function to set user's name
         */
        public Builder setName(String name) {
            mName = name;
            return this;
        }


        public Builder setVehicleRegistrationNum(String vehicleRegistrationNum) {
            mVehicleRegistrationNum = vehicleRegistrationNum;
            return this;
        }

        /**
         * Fills mDriviingLicenseNum, the field spelled differently from this setter.
         */
        public Builder setDrivingLicenseNum(String drivingLicenseNum) {
            mDriviingLicenseNum = drivingLicenseNum;
            return this;
        }

        public Builder setAddress(String address) {
            mAddress = address;
            return this;
        }

        public Builder setEmergencyContactNumber1(String emergencyContactNumber) {
            mEmergencyContactNumber1 = emergencyContactNumber;
            return this;
        }

        public Builder setEmergencyContactNumber2(String emergencyContactNumber) {
            mEmergencyContactNumber2 = emergencyContactNumber;
            return this;
        }

        public Builder setEmergencyContactNumber3(String emergencyContactNumber) {
            mEmergencyContactNumber3 = emergencyContactNumber;
            return this;
        }

        public Builder setEmergencyContactNumber4(String emergencyContactNumber) {
            mEmergencyContactNumber4 = emergencyContactNumber;
            return this;
        }

        public Builder setEmergencyContactNumber5(String emergencyContactNumber) {
            mEmergencyContactNumber5 = emergencyContactNumber;
            return this;
        }

        /**
         * Path and picture are separate fields; setting one does not change the other.
         */
        public Builder setProfile_pic_path(String profile_pic_path) {
            mProfile_pic_path = profile_pic_path;
            return this;
        }

        /**
         * Function to set user's profile photo
         */
        public Builder setProfile_pic(String profile_pic) {
            mProfile_pic = profile_pic;
            return this;
        }


        /**
         * Function to set the name of the field to edit
         */
        public Builder setEditField_Key(String editField_Key) {
            mEditField_Key = editField_Key;
            return this;
        }

        /**
         * Function to set the new value of the field to edit
         */
        public Builder setEditField_Value(String editField_Value) {
            mEditField_Value = editField_Value;
            return this;
        }

        /**
         * Function to set user's login type
         */
        public Builder setLogin_Type(String login_Type) {
            mLogin_Type = login_Type;
            return this;
        }

        /**
         * Function to set user's external id
         */
        public Builder setExternal_Id(String external_Id) {
            mExternal_Id = external_Id;
            return this;
        }

        /**
         * Function to set user's feedback
         */
        public Builder setUserFeedback(String user_feedback){
            mUser_Feedback = user_feedback;
            return this;
        }

        /**
         * Function to build UserModel
         */
        public UserModel build(){
            return new UserModel( this );
        }
    }
}
