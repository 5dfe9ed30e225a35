package org.telvonor.ims2.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

import org.telvonor.ims2.constants.URL_DATA;

/**
 * Builds circular geofences from URL_DATA.LANDMARKS and registers them, acting as its own result
 * callback. Call populateGeofenceList before addGeofences, because GeofencingRequest.Builder.build
 * throws when no geofence was added.
 */
public class GeofencingTrigger implements ResultCallback<Status> {
    private ArrayList<Geofence> mGeofenceList;
    private GoogleApiClient mGoogleApiClient;
    private Context context;

    /**
     * Leaves context, client and list null, so addGeofences or populateGeofenceList on this
     * instance throws NullPointerException.
     */
    public GeofencingTrigger(){

    }

    public GeofencingTrigger(Context context, GoogleApiClient mGoogleApiClient)
    {
        this.context=context;
        this.mGoogleApiClient=mGoogleApiClient;
        this.mGeofenceList=new ArrayList<Geofence>();
    }
    /**
     * Only works with an already connected client; otherwise it just logs. If location permission
     * is missing, the SecurityException is printed and onResult is never called.
     */
    public void addGeofences() {
        if (!mGoogleApiClient.isConnected()) {
        Log.d("Error","Google Api Client Not Connected");
        } else {
            try {
                // Register the geofences the app should watch for transition events.
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), getGeofencePendingIntent()).setResultCallback(this);

            } catch (SecurityException securityException) {
                // On Android 6 and above, this exception occurs when the app  does not have
                // the ACCESS_FINE_LOCATION permission.
                securityException.printStackTrace();
            }
        }
    }
    public void populateGeofenceList() {
        for (Map.Entry<String, LatLng> entry :URL_DATA.LANDMARKS.entrySet()) {

            // Each call appends again, so calling twice adds duplicate entries with the same
            // request IDs. Radius is 2000 m, and the loitering delay of 5*1000 = 5000 ms means
            // dwell fires after 5 seconds inside.
            mGeofenceList.add(new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(entry.getKey())

                    // Set the circular region of this geofence.
                    .setCircularRegion(
                             entry.getValue().latitude,
                              entry.getValue().longitude,
                            2000

                    )

                    // Set the dwell delay; the geofence never expires.
                    .setLoiteringDelay(5*1000)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transitions: entry, exit and dwell.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT |
                            Geofence.GEOFENCE_TRANSITION_DWELL)

                    // Create the geofence.
                    .build());
        }
    }

    /**
     * A fixed action, request code 0 and FLAG_UPDATE_CURRENT yield the same PendingIntent on every
     * call.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionReceiver.class);

        intent.setAction("org.telvonor.ims2.Model.GeofenceTransition");


        return PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    @NonNull
    private GeofencingRequest getGeofencingRequest() {
        // Initial triggers make a device already inside a landmark get enter and dwell events as
        // soon as registration succeeds.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // Trigger enter and dwell notifications when the geofence is added and the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Only logs the status. A failed registration is not retried.
     */
    @Override
    public void onResult(@NonNull Status status) {
        if (status.isSuccess()) {
            Log.d("life","Geofence Added Successfully");

        } else {
            Log.d("life","Status message"+ status.getStatusCode());
        }
    }
}
