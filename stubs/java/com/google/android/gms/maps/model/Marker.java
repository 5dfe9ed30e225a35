// Stands in for Google Play services (maps: a marker on the map).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> map;

    /** map is the map's list of markers, which remove() takes this marker out of. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.position = options.position;
        this.title = options.title;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }
}
