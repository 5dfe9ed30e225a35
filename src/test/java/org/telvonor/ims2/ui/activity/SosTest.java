/*
 * Tests the SOS dialog and the accident report of MainActivity. Location fixes are pushed through
 * Robolectric's LocationManager shadow, and geocoder results are taken from the shared list
 * Host.Geocoding.here. Texts shadows SmsManager and records each message as number: text in
 * Texts.sent, and expected builds that list for the three fixed numbers and the two cached
 * emergency contacts. Offline, used by one test only, makes the geocoder throw while its flag is
 * set. These lists and flags are static, so reset clears them before every test.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.service.BroadcastAddress;
import org.telvonor.ims2.service.LocationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SOS and the accident report, through LocationService and BroadcastAddress fed by the host's fixes and addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Geocoding.class, SosTest.Texts.class})
public class SosTest {
    // Start of every help message. It is followed either by the address, each line with a trailing
    // space (12 MG Road Bengaluru plus a final space), or by the coordinates.
    private static final String HELP = "I need help, please call me and my current location is - ";

    @Before
    public void reset() {
        Host.Geocoding.here.clear();
        Texts.sent.clear();
        Offline.down = false;
    }

    // Opens MainActivity for a logged-in user who has emergency contacts in slots 1 and 3 only.
    // expected lists just those two, so the empty slot 2 is skipped.
    private static MainActivity main(String email, String phone) throws Exception {
        Host.startServer();
        PreferenceManager cache = Host.loggedIn("Ravi", email, phone);
        cache.InitializeEditor();
        cache.putString("org.telvonor.ims2.Emergency_Contact_Number1", "9810000201");
        cache.putString("org.telvonor.ims2.Emergency_Contact_Number3", "9810000203");
        cache.commit();
        return (MainActivity) Host.launch();
    }

    // Delivers one GPS fix and lets it be handled. Elapsed realtime comes from SystemClock, which
    // ShadowSystemClock.advanceBy moves forward, so the tests can space fixes a set number of
    // seconds apart.
    private static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        Host.pump();
    }

    // Queues one Address whose lines are set at indexes 0, 1 and onward, in the order given.
    private static void address(String... lines) {
        Address a = new Address(Locale.getDefault());
        for (int i = 0; i < lines.length; i++) {
            a.setAddressLine(i, lines[i]);
        }
        Host.Geocoding.here.add(a);
    }

    // Builds the request that BroadcastAddress handles, with latitude and longitude as
    // String.valueOf text, such as 12.97.
    private static Intent at(double lat, double lng) {
        return new Intent(RuntimeEnvironment.getApplication(), BroadcastAddress.class)
                .putExtra("latitude", String.valueOf(lat)).putExtra("longitude", String.valueOf(lng));
    }

    // Taps SOS, then the given dialog button (start sends texts, multiSend shares), and lets the
    // resulting work run. The dialog is returned so callers can check that it closed.
    private static Dialog sos(MainActivity main, int button) {
        main.findViewById(R.id.sos).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        Host.pump();
        return dialog;
    }

    // Recipients in the order the texts are expected: the three fixed numbers first, then
    // emergency contacts 1 and 3, in the number: text form that Texts records.
    private static List<String> expected(String text) {
        List<String> to = new ArrayList<>();
        for (String n : new String[]{"5550100001", "5550100002", "5550100003", "9810000201", "9810000203"}) {
            to.add(n + ": " + text);
        }
        return to;
    }

    @Test
    public void sendTextsTheAddressToTheFixedNumbersAndEveryContact() throws Exception {
        MainActivity main = main("ravi.sos@example.com", "9810000101");
        address("12 MG Road", "Bengaluru");
        fix(12.97, 77.59);
        Dialog dialog = sos(main, R.id.start);
        assertEquals(" Message Sent", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(expected(HELP + "12 MG Road Bengaluru "), Texts.sent);
    }

    @Test
    public void withoutAnAddressAFixMoreThan30sLaterSendsTheCoordinates() throws Exception {
        MainActivity main = main("ravi.coords@example.com", "9810000102");
        fix(12.97, 77.59);
        sos(main, R.id.start);
        assertTrue(Texts.sent.isEmpty());
        ShadowSystemClock.advanceBy(20, TimeUnit.SECONDS);
        fix(12.98, 77.6);
        assertTrue(Texts.sent.isEmpty());
        ShadowSystemClock.advanceBy(11, TimeUnit.SECONDS);
        fix(12.99, 77.61);
        assertEquals(expected(HELP + "Latitude - 12.99,  Longitude - 77.61"), Texts.sent);
        Texts.sent.clear();
        ShadowSystemClock.advanceBy(40, TimeUnit.SECONDS);
        fix(13.0, 77.62);
        assertTrue(Texts.sent.isEmpty());
    }

    @Test
    public void aHelpMessageLongerThanOneTextIsSentInParts() throws Exception {
        MainActivity main = main("ravi.long@example.com", "9810000105");
        address("Flat 12B, Sri Venkateshwara Residency, 4th Cross, 7th Main Road",
                "Koramangala 5th Block, near Forum Mall", "Bengaluru, Karnataka 560095, India");
        fix(12.93, 77.62);
        sos(main, R.id.start);
        assertEquals(expected(HELP + "Flat 12B, Sri Venkateshwara Residency, 4th Cross, 7th Main Road "
                + "Koramangala 5th Block, near Forum Mall Bengaluru, Karnataka 560095, India "), Texts.sent);
    }

    @Test
    public void multiSendWithoutAnAddressWaitsForItAndTextsNoOne() throws Exception {
        MainActivity main = main("ravi.multiwait@example.com", "9810000106");
        fix(22.55, 88.35);
        sos(main, R.id.multiSend);
        ShadowSystemClock.advanceBy(31, TimeUnit.SECONDS);
        fix(22.56, 88.36);
        address("5 Park Street");
        fix(22.57, 88.37);
        fix(22.58, 88.38);
        assertTrue(Texts.sent.isEmpty());
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(HELP + "5 Park Street ", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aStoppedLocationServiceLeavesNoListenerBehind() {
        // An accelerometer is added so the service has a sensor to listen to; without one, the
        // empty sensor-listener list below would prove nothing.
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        service.destroy();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // A broadcast sent after destroy must not reach the service. isAddressAvailable staying
        // false shows that its address receiver was removed as well.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("org.telvonor.ims2.Action_ReceiveAddressDetails")
                .putExtra("org.telvonor.ims2.ADDRESS_AVAILABLE_KEY", "5 Park Street "));
        assertFalse(service.get().isAddressAvailable());
    }

    @Test
    @Config(shadows = Offline.class)
    public void aFailedOrEmptyLookupBroadcastsNoEarlierAddress() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("org.telvonor.ims2.ADDRESS_AVAILABLE_KEY"));
            }
        }, new IntentFilter("org.telvonor.ims2.Action_ReceiveAddressDetails"));
        address("12 MG Road", "Bengaluru");
        BroadcastAddress service = Robolectric.buildIntentService(BroadcastAddress.class, at(12.97, 77.59)).create().handleIntent().get();
        Offline.down = true;
        // onHandleIntent is called by reflection on the same instance, so anything it kept from
        // the first lookup is still there.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, at(12.98, 77.6)));
        Offline.down = false;
        Host.Geocoding.here.clear();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, at(12.99, 77.61)));
        // Local broadcasts sent with sendBroadcast are delivered through the main looper, so it is
        // run until idle before checking what was heard.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("12 MG Road Bengaluru "), heard);
    }

    @Test
    public void multiSendOpensTheShareChooserWithTheMessage() throws Exception {
        MainActivity main = main("ravi.multi@example.com", "9810000103");
        address("5 Park Street");
        fix(22.55, 88.35);
        sos(main, R.id.multiSend);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(HELP + "5 Park Street ", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Texts.sent.isEmpty());
    }

    @Test
    public void accidentReportCarriesPictureCategoryMessageLocationAndAddress() throws Exception {
        MainActivity main = main("ravi.report@example.com", "9810000104");
        address("Ring Road", "Delhi");
        fix(28.61, 77.2);
        main.findViewById(R.id.send_report_image).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera request is answered with an 8 by 8 bitmap in the data extra, where an image
        // capture without an output file puts its thumbnail.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dang_type1).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.send).performClick();
        assertTrue(Host.waitUntil(() -> "The case has been reported".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(send.isShowing());

        main.findViewById(R.id.send_report_image).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ndang_type6).performClick();
        send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.etReportDialog)).setText("Two cars blocking the lane");
        // The first report left the same toast text behind; clearing toasts makes the wait below
        // see only the second report's toast.
        ShadowToast.reset();
        send.findViewById(R.id.send).performClick();
        assertTrue(Host.waitUntil(() -> "The case has been reported".equals(ShadowToast.getTextOfLatestToast())));

        List<JsonObject> mine = new ArrayList<>();
        // Reads all stored reports back from the server and keeps the ones for this account, in
        // the order the server lists them.
        for (Object r : JsonParser.parseString(JsonToJava.post("https://reports.example/ims/StoredReports.php", new JsonObject(), JsonObject.class)).getAsJsonArray()) {
            JsonObject report = (JsonObject) r;
            if (report.get("mEmailId").getAsString().equals("ravi.report@example.com")) {
                mine.add(report);
            }
        }
        assertEquals(2, mine.size());
        JsonObject first = mine.get(0);
        assertEquals("Ring Road Delhi ", first.get("mAddress").getAsString());
        assertEquals("28.61", first.get("mLatitude").getAsString());
        assertEquals("77.2", first.get("mLongitude").getAsString());
        assertEquals("4", first.get("imgType").getAsString());
        assertEquals(" ", first.get("mMessage").getAsString());
        assertFalse(first.get("mImage").getAsString().isEmpty());
        assertEquals("15", mine.get(1).get("imgType").getAsString());
        assertEquals("Two cars blocking the lane", mine.get(1).get("mMessage").getAsString());
    }

    /** The host's Geocoder, failing as it does without a network while {@code down} is set. */
    @Implements(Geocoder.class)
    public static class Offline {
        /**
         * Static so the test can switch it; reset turns it off before each test.
         */
        static boolean down;
        /**
         * Counts lookups made while down on this geocoder. Past 20 it fails the test instead of
         * letting a retry loop run on.
         */
        private int failures;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (down && ++failures > 20) {
                throw new AssertionError("the lookup asks the geocoder again and again");
            }
            if (down) {
                throw new IOException("no network");
            }
            // Otherwise returns the shared list itself, which may be empty.
            return Host.Geocoding.here;
        }
    }

    /** Keeps every text message, not only the last one (on a new SmsManager: the default one may carry another test's shadow). */
    @Implements(SmsManager.class)
    public static class Texts extends ShadowSmsManager {
        /**
         * Every recorded text in send order; reset empties this static list before each test.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static SmsManager getDefault() {
            return ReflectionHelpers.callConstructor(SmsManager.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, null), ReflectionHelpers.ClassParameter.from(int.class, 1));
        }

        /** A text longer than one SMS (160 characters) is not delivered in one part. */
        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent delivery) {
            // A text over 160 characters goes to the parent shadow but is not recorded, so such a
            // message appears in sent only if it was split.
            if (text.length() <= 160) {
                sent.add(to + ": " + text);
            }
            super.sendTextMessage(to, sc, text, sentIntent, delivery);
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
                                                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveries) {
            // Parts are joined with no separator, so a split message is recorded as one entry, in
            // the same form a single text would take.
            sent.add(to + ": " + String.join("", parts));
            super.sendMultipartTextMessage(to, sc, parts, sentIntents, deliveries);
        }
    }
}
