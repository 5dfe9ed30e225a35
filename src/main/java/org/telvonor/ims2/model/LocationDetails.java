/*
 * Carries four place strings (id, description, primary text, secondary text) between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, because a Parcel is read back in sequence. CREATOR is what the platform uses to
 * rebuild objects and arrays from a Parcel.
 */
package org.telvonor.ims2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationDetails implements Parcelable {
    private String PlaceId;
    private String description;
    private String PrimaryText;
    private String SecondaryText;

    /**
     * Leaves all four fields null until the setters are called.
     */
    public LocationDetails() {}
    /**
     * Reads in exactly the order writeToParcel writes; changing the order on either side would
     * swap values between fields.
     */
    private LocationDetails(Parcel in) {
        PlaceId = in.readString();
        description = in.readString();
        PrimaryText = in.readString();
        SecondaryText = in.readString();
    }
    /**
     * Each argument is turned into a String with toString(), so a null argument throws
     * NullPointerException; the setters behave the same way.
     */
    public LocationDetails(CharSequence placeid, CharSequence address, CharSequence place, CharSequence secondaryText){
        this.PlaceId = placeid.toString();
        this.description = address.toString();
        this.PrimaryText = place.toString();
        this.SecondaryText = secondaryText.toString();
    }

    public String getPlaceId(){
        return PlaceId;
    }

    public void setPlaceId(CharSequence placeid){
        PlaceId = placeid.toString();
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(CharSequence address){
        description = address.toString();
    }

    public String getPrimaryText(){
        return PrimaryText;
    }

    public void setPrimaryText(CharSequence primaryText){
        PrimaryText = primaryText.toString();
    }

    public String getSecondaryText(){
        return SecondaryText;
    }

    public void setSecondaryText(CharSequence secondaryText){
        SecondaryText = secondaryText.toString();
    }

    public static final Parcelable.Creator<LocationDetails> CREATOR
            = new Parcelable.Creator<LocationDetails>() {
        public LocationDetails createFromParcel(Parcel in) {
            return new LocationDetails(in);
        }

        public LocationDetails[] newArray(int size) {
            return new LocationDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PlaceId);
        dest.writeString(description);
        dest.writeString(PrimaryText);
        dest.writeString(SecondaryText);
    }
}
