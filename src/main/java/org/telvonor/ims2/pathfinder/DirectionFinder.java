/*
 * Fetches routes between two places from the directions web service and hands them to a listener.
 * execute builds the query from origin, destination and the travel mode kept in PreferenceManager,
 * tells the listener it started, and starts DownloadRawData, which downloads the body on a
 * background thread. onPostExecute runs parseJson on the main thread and passes its result to
 * onDirectionFinderSuccess. A null list means the download or the JSON parsing failed; an empty
 * list means the answer held no routes.
 */
package org.telvonor.ims2.pathfinder;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telvonor.ims2.Interface.DirectionFinderListener;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.Distance;
import org.telvonor.ims2.model.Duration;
import org.telvonor.ims2.model.Route;
import org.telvonor.ims2.model.SingleStep;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asks the directions web service for routes, alternatives included, from origin to destination
 * in the travel mode stored by NavigationActivity. The listener hears of the start at once and
 * gets the routes on the main thread, or null when no answer could be read.
 */
public class DirectionFinder {
    private static final String DIRECTION_URL_API = "https://maps.googleapis.com/maps/api/directions/json?";
    private static final String GOOGLE_API_KEY = "API_KEY_PLACEHOLDER";
    private final Context context;
    private final DirectionFinderListener listener;
    private final String origin;
    private final String destination;

    public DirectionFinder(Context context, DirectionFinderListener listener, String origin, String destination) {
        this.context = context;
        this.listener = listener;
        this.origin = origin;
        this.destination = destination;
    }

    /**
     * createUrl runs first, so an encoding failure throws before the listener hears of a start;
     * the download begins only after onDirectionFinderStart returns.
     */
    public void execute() throws UnsupportedEncodingException {
        String url = createUrl();
        listener.onDirectionFinderStart();
        new DownloadRawData().execute(url);
    }

    private String createUrl() throws UnsupportedEncodingException {
        // An empty stored mode falls back to driving, so with nothing saved the query ends in
        // mode=driving.
        String mode = new PreferenceManager(context).getString("org.telvonor.ims2.TRAVEL_MODE");
        if (mode.isEmpty())
            mode = "driving";
        // Each value is URL-encoded, so an origin of "Red Fort, Delhi" is sent as
        // Red+Fort%2C+Delhi; alternatives=true asks for more than one route where there is one.
        return DIRECTION_URL_API + "origin=" + URLEncoder.encode(origin, "utf-8")
                + "&destination=" + URLEncoder.encode(destination, "utf-8")
                + "&alternatives=true&mode=" + URLEncoder.encode(mode, "utf-8")
                + "&key=" + GOOGLE_API_KEY;
    }

    private class DownloadRawData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                Request request = new Request.Builder().url(params[0]).build();
                // A new OkHttpClient per request, and the whole body is read as one string; OkHttp
                // returns the body for HTTP error statuses too, so only an IOException gives null
                // here.
                return new OkHttpClient().newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so parsing and the listener call both happen there.
            listener.onDirectionFinderSuccess(parseJson(result));
        }
    }

    /**
     * Reads routes[] of the directions JSON: the first leg's distance, duration, addresses,
     * locations and step polylines, and the route's overview polyline.
     */
    private List<Route> parseJson(String data) {
        // A null body from a failed download passes straight through as a null route list.
        if (data == null)
            return null;
        List<Route> routes = new ArrayList<>();
        try {
            JSONArray jsonRoutes = new JSONObject(data).getJSONArray("routes");
            for (int i = 0; i < jsonRoutes.length(); i++) {
                JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
                // Only leg 0 is read; createUrl sends no waypoints, so each route comes back with
                // a single leg.
                JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);
                JSONObject distance = leg.getJSONObject("distance");
                JSONObject duration = leg.getJSONObject("duration");
                Route route = new Route();
                route.distance = new Distance(distance.getString("text"), distance.getInt("value"));
                route.duration = new Duration(duration.getString("text"), duration.getInt("value"));
                route.startAddress = leg.getString("start_address");
                route.endAddress = leg.getString("end_address");
                route.startLocation = toLatLng(leg.getJSONObject("start_location"));
                route.endLocation = toLatLng(leg.getJSONObject("end_location"));
                // The overview polyline gives points for the whole route, while each step's own
                // polyline is decoded into a separate SingleStep below.
                route.points = PolyUtil.decode(jsonRoute.getJSONObject("overview_polyline").getString("points"));
                route.Steppoints = new ArrayList<>();
                JSONArray steps = leg.getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    String points = steps.getJSONObject(j).getJSONObject("polyline").getString("points");
                    route.Steppoints.add(new SingleStep(PolyUtil.decode(points)));
                }
                routes.add(route);
            }
        } catch (JSONException e) {
            // A missing key or wrong type in any route discards every route parsed so far and
            // returns null, not a partial list.
            e.printStackTrace();
            return null;
        }
        return routes;
    }

    /**
     * Reads the location's lat and lng numbers, so a JSON object with lat 28.6 and lng 77.2
     * becomes LatLng(28.6, 77.2).
     */
    private static LatLng toLatLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }
}
