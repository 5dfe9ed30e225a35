// Stands in for Google Play services (maps: the map's gesture and button settings).
package com.google.android.gms.maps;

/** The placeholder map has no gestures or buttons, so there is nothing to switch. */
public final class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
