// Stands in for Google Play services (maps: the description of a marker to add).
package com.google.android.gms.maps.model;

/** Icon, draggability, visibility and flatness only change the drawing, so they are not kept. */
public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
