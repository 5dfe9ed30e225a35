package org.telvonor.ims2.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One step of a route leg: the decoded points of its polyline.
 */
public class SingleStep {
    private final List<LatLng> points;

    public SingleStep(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
