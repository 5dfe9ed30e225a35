/*
 * Fixed named coordinates, filled once by the static block when the class is first used. Each map
 * is built as a LinkedHashMap, so iterating it follows the order of the put calls, while the
 * declared HashMap type still gives lookup by name. The maps are public and mutable, so a put by
 * any caller changes what every other user sees.
 */
package org.telvonor.ims2.constants;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Places shown on the map, keyed by name. LANDMARKS are also registered as geofences.
 */
public class URL_DATA {
    /**
     * Declared as HashMap but built as LinkedHashMap, so loops over its entries see the order of
     * the puts below.
     */
    public static final HashMap<String, LatLng> LANDMARKS = new LinkedHashMap<>();
    public static final HashMap<String, LatLng> Educational_Area_List = new LinkedHashMap<>();
    public static final HashMap<String, LatLng> AccidentProne_Area_List = new LinkedHashMap<>();

    static {
        LANDMARKS.put("Connaught Place", new LatLng(28.6315, 77.2167));
        LANDMARKS.put("India Gate", new LatLng(28.6129, 77.2295));
        LANDMARKS.put("AIIMS Hospital", new LatLng(28.5672, 77.2100));
        LANDMARKS.put("Red Fort", new LatLng(28.6562, 77.2410));

        Educational_Area_List.put("St. Columba's School", new LatLng(28.6293, 77.2047));
        Educational_Area_List.put("Modern School, Barakhamba Road", new LatLng(28.6282, 77.2263));
        Educational_Area_List.put("Delhi Public School, Mathura Road", new LatLng(28.5955, 77.2440));
        Educational_Area_List.put("Sardar Patel Vidyalaya", new LatLng(28.5915, 77.2262));

        AccidentProne_Area_List.put("Dhaula Kuan", new LatLng(28.5918, 77.1617));
        AccidentProne_Area_List.put("ITO Crossing", new LatLng(28.6289, 77.2405));
        AccidentProne_Area_List.put("Ashram Chowk", new LatLng(28.5716, 77.2583));
        AccidentProne_Area_List.put("Mukarba Chowk", new LatLng(28.7317, 77.1614));
    }
}
