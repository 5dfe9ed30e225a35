// Stands in for Google Play services (location: geofencing status codes and their names).
package com.google.android.gms.location;

public final class GeofenceStatusCodes {
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 1000:
                return "GEOFENCE_NOT_AVAILABLE";
            case 1001:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case 1002:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
