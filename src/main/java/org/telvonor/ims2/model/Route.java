/*
 * Plain container with public fields for one route: distance, duration, start and end address and
 * location, path points and step list.
 */
package org.telvonor.ims2.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Route {
    public Distance distance;
    public Duration duration;
    public String endAddress;
    public LatLng endLocation;
    public String startAddress;
    public LatLng startLocation;

    public List<LatLng> points;
    public ArrayList<SingleStep> Steppoints;
}
