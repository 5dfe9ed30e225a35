// Stands in for Google Play services (maps: a marker icon, which is not drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
