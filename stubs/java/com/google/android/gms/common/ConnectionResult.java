// Stands in for Google Play services (common: the result of a connection attempt).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }
}
