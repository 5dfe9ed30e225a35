package org.telvonor.ims2.model;

/**
 * A ReportsModel object contains a user's report.
 */
public class ReportsModel {

    /**
     * Every field defaults to an empty string, so an unset field reads as "" rather than null; a
     * setter given null still stores null.
     */
    private String mEmailId = "";
    private String mImage = "";
    private String mTimestamp = "";
    private String mId = "";
    private String mMessage = "";

    private String mAddress = "";
    private String mLongitude = "";
    private String mLatitude = "";
    private String mUserMessage = "";
    private String imgType = "";


    /**
     * Private constructor.
     *
     * This private constructor is called by the only Builder for making
     * ReportsModel object.
     */
    private ReportsModel(Builder builder) {
        // Copies the builder's current values; later builder changes do not reach an object
        // already built.
        mEmailId = builder.mEmailId;
        mImage = builder.mImage;
        mTimestamp = builder.mTimestamp;
        mId = builder.mId;

        mAddress = builder.mAddress;
        mLongitude = builder.mLongitude;
        mLatitude = builder.mLatitude;
        mUserMessage = builder.mUserMessage;
        mMessage = builder.mMessage;
        imgType = builder.imgType;
    }


    /**
     * Builder class for building ReportsModel object.
     *
     * After setting all the fields, build ( ) is called to form the object.
     */
    public static class Builder {

        private String mEmailId = "";
        private String mImage = "";
        private String mTimestamp = "";
        private String mId = "";

        private String mAddress = "";
        private String mLongitude = "";
        private String mLatitude = "";
        private String mUserMessage = "";
        private String mMessage = "";
        private String imgType = "";

        /**
         * Function to set user's email id
         */
        public Builder setEmailId( String emailId ) {
            mEmailId = emailId;
            return this;
        }
        /**
         * Stored as given; no check against known image types.
         */
        public Builder setImageType (String imgType)
        {
            this.imgType=imgType;
            return this;
        }

        /**
         * Function to set report's message
         */
        public Builder setMessage ( String message) {
            mMessage = message;
            return this;
        }


        /**
         * Function to set report's image
         */
        public Builder setImage( String image ) {
            mImage = image;
            return this;
        }


        /**
         * The timestamp is kept as text; no format is checked here.
         */
        public Builder setTimestamp( String timestamp ) {
            mTimestamp = timestamp;
            return this;
        }

        /**
         * Function to set report id
         */
        public Builder setId( String id ) {
            mId = id;
            return this;
        }

        public Builder setAddress(String address) {
            mAddress = address;
            return this;
        }

        /**
         * Coordinates stay strings, so any text is accepted and no range is checked.
         */
        public Builder setLongitude( String longitude ) {
            mLongitude = longitude;
            return this;
        }

        public Builder setLatitude(String latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder setUserMessage( String user_Message) {
            mUserMessage = user_Message;
            return this;
        }

        /**
         * Each call makes a new ReportsModel from the current values, so one builder can produce
         * several reports.
         */
        public ReportsModel build(){
            return new ReportsModel( this );
        }
    }
}
