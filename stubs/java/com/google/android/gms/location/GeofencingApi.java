// Stands in for Google Play services (location: geofencing, watched over Android's location fixes).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The geofences stay watched after the client disconnects: every GPS or network fix that
 * LocationManager reports is checked against them, and each transition fires the PendingIntent
 * with an Intent that GeofencingEvent.fromIntent reads.
 */
public class GeofencingApi {
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        Context context = client.getContext().getApplicationContext();
        LocationManager locationManager = FusedLocationProviderApi.locationManager(context);
        Monitor monitor = new Monitor(context, request, pendingIntent);
        FusedLocationProviderApi.requestUpdates(locationManager, monitor);
        Location last = FusedLocationProviderApi.lastLocation(locationManager);
        if (last != null) {
            monitor.onLocationChanged(last);
        }
        // The status is always success here, unlike Play services, where adding geofences can fail
        // with codes such as GEOFENCE_NOT_AVAILABLE or GEOFENCE_TOO_MANY_GEOFENCES.
        return new PendingResult<>(new Status(0));
    }

    private static class Monitor implements android.location.LocationListener {
        private final Context context;
        private final GeofencingRequest request;
        private final PendingIntent pendingIntent;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /** Whether the device is inside each geofence; absent until the first fix. */
        private final Map<Geofence, Boolean> inside = new HashMap<>();
        private final Map<Geofence, Runnable> pendingDwells = new HashMap<>();
        private Location lastLocation;

        Monitor(Context context, GeofencingRequest request, PendingIntent pendingIntent) {
            this.context = context;
            this.request = request;
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            List<Geofence> entered = new ArrayList<>();
            List<Geofence> exited = new ArrayList<>();
            for (final Geofence geofence : request.geofences) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        geofence.latitude, geofence.longitude, distance);
                boolean in = distance[0] <= geofence.radius;
                Boolean was = inside.put(geofence, in);
                boolean first = was == null;
                // On the first fix only the request's initial triggers apply.
                int transitions = geofence.transitionTypes & (first ? request.initialTrigger : ~0);
                if (in && (first || !was)) {
                    if ((transitions & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                        entered.add(geofence);
                    }
                    if ((transitions & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                        Runnable dwell = () -> {
                            pendingDwells.remove(geofence);
                            send(Geofence.GEOFENCE_TRANSITION_DWELL, Collections.singletonList(geofence), lastLocation);
                        };
                        pendingDwells.put(geofence, dwell);
                        handler.postDelayed(dwell, geofence.loiteringDelay);
                    }
                } else if (!in && (first || was)) {
                    Runnable dwell = pendingDwells.remove(geofence);
                    if (dwell != null) {
                        handler.removeCallbacks(dwell);
                    }
                    if ((transitions & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                        exited.add(geofence);
                    }
                }
            }
            // Leaving one geofence is reported before entering the next.
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited, location);
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
        }

        private void send(int transition, List<Geofence> geofences, Location location) {
            if (geofences.isEmpty()) {
                return;
            }
            ArrayList<String> requestIds = new ArrayList<>();
            for (Geofence geofence : geofences) {
                requestIds.add(geofence.requestId);
            }
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, requestIds)
                    .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
            try {
                pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
