/*
 * Receives geofence broadcasts from Play Services. An enter or dwell transition posts a fixed
 * "accident prone area" alert, and an exit clears the app's notifications. The Context from each
 * broadcast is kept in a field so the notification helpers can reach the system
 * NotificationManager.
 */
package org.telvonor.ims2.geofencing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

import org.telvonor.ims2.R;
import org.telvonor.ims2.ui.activity.MainActivity;

public class GeofenceTransitionReceiver extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive. sendNotification and removeNotification rely on it, so
     * they must only be called after that assignment.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // Rebuilds the event from the broadcast Intent that Play Services fired through the
        // registered PendingIntent.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Log the error if the event reports one.
        if (geofencingEvent.hasError()) {
            // On an error, only the numeric geofencing error code is logged. No notification is
            // shown or cleared.
            String errorMessage = "GeofencingEvent Error: " + geofencingEvent.getErrorCode();
            Log.e("GeofencingError",errorMessage);
            return;
        } else {

            // Get the transition details as a String.
            String geofenceTransitionDetails = getGeofenceTransitionDetails(geofencingEvent);

            // Show the notification on enter or dwell, clear it on exit.
            if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER||geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {
                 // The notification body is fixed text, so the details string here does not change
                 // what the user sees.
                 sendNotification(geofenceTransitionDetails);

            } else if(geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT){
                // Any other transition value falls through both branches and does nothing.
                removeNotification();
            }


        }
    }

    private String getGeofenceTransitionDetails(GeofencingEvent event) {

        List<String> triggeringIDs = new ArrayList<>();
        // Any transition that is neither enter nor exit is labelled "Dwelling". For example,
        // entering fences "A" and "B" gives "Entered: A, B".
        String transitionString = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "Entered"
                : event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT ? "Exited" : "Dwelling";
        for (Geofence geofence : event.getTriggeringGeofences()) {
            triggeringIDs.add(geofence.getRequestId());
        }
        String locationsString = TextUtils.join(", ", triggeringIDs);
        return String.format("%s: %s", transitionString, locationsString);
    }

    private void sendNotification(String notificationDetails) {

        if(notificationDetails!=null&&notificationDetails.isEmpty()) {
        }
        // Create an explicit content Intent that starts the main Activity.
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts and
        // updates it in place, so tapping the notification opens MainActivity.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is later issued with id 0. Repeated enter or dwell events replace the
        // existing alert instead of stacking new ones.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Define the notification settings.
        builder.setColor(Color.argb(90, 255, 255, 0))
                .setContentTitle("Drive Safe!")
                .setContentText("Alert!This is an Accident Prone Area.")
                .setAutoCancel(false).setOngoing(false)
                .setSmallIcon(R.drawable.ic_notif)

                // Set the intent that fires when the user taps the notification.
                .setContentIntent(notificationPendingIntent);

        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Issue the notification
        mNotificationManager.notify(0, builder.build());
    }
    //removing existing notifications
    private void removeNotification() {
        // cancelAll removes every notification this app has posted, not only the geofence alert.
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
