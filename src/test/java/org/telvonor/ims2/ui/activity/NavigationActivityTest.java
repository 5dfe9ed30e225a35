/*
 * Exercises the map screen with a Host.Geocoding shadow, checking landmarks and their circles, how
 * the camera follows the first fix, map types, routes per travel mode, overlay toggles, the SOS
 * countdown, a geofence notification and logout. Before each test, signedIn clears the shadow's
 * address lists, caches a user and grants location and call permissions. open builds the screen
 * and runs pending work; map gets the GoogleMap through getMapAsync. fix feeds a GPS location,
 * plus an address for it, to the location manager's shadow, so tests must open the screen before
 * calling fix for it to see the location. marker finds a marker by title, and at compares points
 * within a small tolerance.
 */
package org.telvonor.ims2.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.URL_DATA;
import org.telvonor.ims2.helperClasses.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geocoding.class)
public class NavigationActivityTest {
    /**
     * Used as the origin fix; the primary route must start here.
     */
    static final LatLng CONNAUGHT_PLACE = new LatLng(28.6315, 77.2167);

    @Before
    public void user() {
        signedIn();
    }

    static void signedIn() {
        // The address lists are cleared so that addresses set by an earlier test cannot answer
        // this test's lookups.
        Host.Geocoding.here.clear();
        Host.Geocoding.named.clear();
        Host.loggedIn("Meera", "meera@example.com", "9810000501");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE);
        Host.hostLocationService();
    }

    static NavigationActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
    }

    static NavigationActivity open(Intent intent) {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        Host.pump();
        return nav;
    }

    static GoogleMap map(Activity activity) {
        SupportMapFragment fragment = (SupportMapFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map; it stays null if the callback never
        // ran before pump returned.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        Host.pump();
        return map[0];
    }

    static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.pump();
    }

    /** A fix from the GPS provider; the address the geocoder gives for it, if any. */
    static void fix(LatLng at, String... addressLines) {
        // Cleared first, so a fix given no lines has no address at all.
        Host.Geocoding.here.clear();
        if (addressLines.length > 0) {
            Address a = new Address(Locale.getDefault());
            // Each line goes in at its own index, in the order given.
            for (int i = 0; i < addressLines.length; i++) a.setAddressLine(i, addressLines[i]);
            Host.Geocoding.here.add(a);
        }
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        // The fix gets current wall-clock and elapsed times, so it is dated now.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the screen's location listeners, and pump lets them
        // run.
        shadowOf(lm).simulateLocation(l);
        Host.pump();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers())
            if (title.equals(m.getTitle())) return m;
        return null;
    }

    static void at(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees lets points that were computed rather than copied still
        // match.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    @Test
    public void mapShowsLandmarksFollowsTheFirstFixAndKeepsTheMapType() {
        // The controller is kept so the screen can be paused and resumed.
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        Host.pump();
        GoogleMap map = map(screen.get());
        // Every landmark has a marker titled with its key and placed at its position.
        for (Map.Entry<String, LatLng> landmark : URL_DATA.LANDMARKS.entrySet()) {
            assertEquals(landmark.getValue(), marker(map, landmark.getKey()).getPosition());
        }
        // Exactly one circle per landmark, each centred on a landmark with a radius of 800.
        assertEquals(URL_DATA.LANDMARKS.size(), map.getCircles().size());
        for (Circle c : map.getCircles()) {
            assertTrue(URL_DATA.LANDMARKS.containsValue(c.getCenter()));
            assertEquals(800, c.getRadius(), 0);
        }
        assertTrue(map.isMyLocationEnabled());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // Paused and resumed before any fix, so the location updates must still arrive after a
        // resume.
        screen.pause().resume();
        fix(CONNAUGHT_PLACE);
        // The first fix moves the camera there; the second fix leaves it where it is.
        assertEquals(CONNAUGHT_PLACE, map.getCameraPosition().target);
        fix(new LatLng(28.5, 77.1));
        assertEquals(CONNAUGHT_PLACE, map.getCameraPosition().target);

        drawer(screen.get(), R.id.nav_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        drawer(screen.get(), R.id.nav_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        // A freshly opened screen starts in terrain, so the map type chosen in the drawer is kept
        // between screens.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(open()).getMapType());
    }

    @Test
    public void findPathDrawsRoutesInTheStoredTravelMode() throws Exception {
        Host.startServer();
        NavigationActivity nav = open();
        TextView search = nav.findViewById(R.id.search_place);
        search.setText("Lotus Temple");
        nav.findViewById(R.id.btnFindPath).performClick();
        // With no fix there is no origin, so finding a path only shows a toast.
        assertEquals("Please enter origin address!", ShadowToast.getTextOfLatestToast());

        GoogleMap map = map(nav);
        fix(CONNAUGHT_PLACE, "Connaught Place, New Delhi");
        String[] durations = new String[3];
        // Zero means no drawer change, so the first pass uses the travel mode stored at the start;
        // the later passes switch to public transport and then cycling.
        int[] drawer = {0, R.id.nav_publicTransport, R.id.nav_cycling};
        for (int i = 0; i < 3; i++) {
            if (drawer[i] != 0) drawer(nav, drawer[i]);
            List<Polyline> before = new ArrayList<>(map.getPolylines());
            nav.findViewById(R.id.btnFindPath).performClick();
            // The previous request's two routes make way for this one's two.
            assertTrue(Host.waitUntil(() -> map.getPolylines().size() == 2 && Collections.disjoint(before, map.getPolylines())));
            durations[i] = ((TextView) nav.findViewById(R.id.tvDuration)).getText().toString();
            // The durations shown look like "25 mins" or "1 hour 5 mins".
            assertTrue(durations[i], durations[i].matches("(1 hour )?\\d+ mins"));
        }
        assertTrue(((TextView) nav.findViewById(R.id.tvDistance)).getText().toString().matches("\\d+\\.\\d km"));
        // The three modes must give three different durations, showing that each request used the
        // stored mode.
        assertNotEquals(durations[0], durations[1]);
        assertNotEquals(durations[0], durations[2]);
        assertNotEquals(durations[1], durations[2]);
        // The primary route is drawn last, from the origin to the destination; each route has a duration bubble.
        List<LatLng> primary = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        at(CONNAUGHT_PLACE, primary.get(0));
        at(new LatLng(28.5535, 77.2588), primary.get(primary.size() - 1));
        // The destination marker is titled with the full address and placed at the destination
        // point.
        assertEquals(new LatLng(28.5535, 77.2588), marker(map, "Lotus Temple Road, Kalkaji, New Delhi, Delhi 110019, India").getPosition());
        // Only the last request's markers stay: its two duration bubbles and one destination.
        int bubbles = 0, ends = 0;
        for (Marker m : map.getMarkers())
            if (m.getTitle() == null) bubbles++;
            else if (m.getTitle().startsWith("Lotus Temple Road")) ends++;
        assertEquals(2, bubbles);
        assertEquals(1, ends);
    }

    @Test
    public void overlaysFromTheMainScreenAndTheDrawer() {
        // FirstScreen is followed to the main screen, which the cached user makes the next
        // activity.
        MainActivity main = (MainActivity) Host.follow(Robolectric.buildActivity(FirstScreen.class).setup().get());
        drawer(main, R.id.nav_accident);
        Activity nav = Host.follow(main);
        GoogleMap map = map(nav);
        // Opening from the accident item shows the accident-prone markers at once.
        for (String place : URL_DATA.AccidentProne_Area_List.keySet()) assertTrue(marker(map, place) != null);
        // Each item toggles its overlay: accident areas are hidden, educational areas are shown
        // and hidden, and accident areas come back.
        drawer(nav, R.id.nav_accident_area);
        for (String place : URL_DATA.AccidentProne_Area_List.keySet()) assertNull(marker(map, place));
        drawer(nav, R.id.nav_educationcal_area);
        for (String place : URL_DATA.Educational_Area_List.keySet()) assertTrue(marker(map, place) != null);
        drawer(nav, R.id.nav_educationcal_area);
        for (String place : URL_DATA.Educational_Area_List.keySet()) assertNull(marker(map, place));
        drawer(nav, R.id.nav_accident_area);
        for (String place : URL_DATA.AccidentProne_Area_List.keySet()) assertTrue(marker(map, place) != null);
    }

    @Test
    public void sosDialogCountsDownSendsStopsAndCalls() {
        NavigationActivity nav = open();
        fix(CONNAUGHT_PLACE, "Connaught Place, New Delhi");
        nav.findViewById(R.id.search_map).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After 30 seconds the dialog shows 0:29 or 0:30, depending on where the timer tick falls,
        // and no SMS has gone out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(((TextView) dialog.findViewById(R.id.tv)).getText().toString().matches("SOS in 0:(29|30)"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // After 61 seconds in all the dialog is gone and one SMS has been sent carrying the
        // geocoded address of the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
                .contains("Connaught Place, New Delhi"));

        // Cleared so that the null checks below show that no new SMS was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        nav.findViewById(R.id.search_map).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Stop cancels the countdown, so even after the full time no SMS is sent.
        dialog.findViewById(R.id.stop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        int[] buttons = {R.id.call_hospital, R.id.call_police};
        String[] numbers = {"tel:108", "tel:100"};
        for (int i = 0; i < 2; i++) {
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(numbers[i]));
            // A handler is registered for each exact call intent so that the start can resolve;
            // this screen calls 108 for hospital, not the 102 used on the main screen.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(call, dialer);
            nav.findViewById(R.id.search_map).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            Intent started = shadowOf(nav).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, started.getAction());
            assertEquals(numbers[i], started.getDataString());
        }
        // Choosing a call from the dialog also leaves no SMS once the full countdown time has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void geofenceAlertInsideALandmarkClearedOutsideThemAll() {
        open();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fix inside a landmark's fence posts one "Drive Safe!" notification.
        fix(new LatLng(28.6140, 77.2280));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Drive Safe!", shadowOf(notifications).getAllNotifications().get(0).extras
                .getString(Notification.EXTRA_TITLE));
        fix(new LatLng(28.6600, 77.2400));
        // A second fix still leaves exactly one notification, not two.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        fix(new LatLng(28.5000, 77.3000));
        // A fix outside every fence removes the notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void logoutClearsTheCacheAndOpensLogin() {
        NavigationActivity nav = open();
        drawer(nav, R.id.nav_logout);
        PreferenceManager cache = new PreferenceManager(nav);
        assertFalse(cache.getBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN"));
        assertEquals("", cache.getString("org.telvonor.ims2.EmailId"));
        // Host.follow must yield the login screen as the activity logout started.
        assertTrue(Host.follow(nav) instanceof LoginActivity);
    }

    @Test
    @Config(shadows = MainActivityTest.NoPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void logoutWithoutPlayServicesOpensLogin() {
        drawer(open(), R.id.nav_logout);
        // The login start is read from the application's shadow, where this test expects it to be
        // recorded when Play services are missing.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
