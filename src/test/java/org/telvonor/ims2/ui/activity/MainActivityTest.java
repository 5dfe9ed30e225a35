/*
 * Checks the home screen for a cached, logged-in user: the drawer header and its profile picture,
 * the three call buttons, every drawer item, the reading screens reached from the drawer, and SOS
 * when Play services are missing. main caches a user with Host.loggedIn and takes the screen from
 * Host.launch. select fires a drawer item through its menu, and pick does the same and returns the
 * intent the activity started, or null. NoPlayServices is a Robolectric shadow that makes
 * GoogleApiAvailability report failure for the one test configured with it.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity main(String name, String email, String phone) {
        Host.loggedIn(name, email, phone);
        // The cast holds only if Host.launch produces MainActivity for a user who is already
        // logged in.
        return (MainActivity) Host.launch();
    }

    /**
     * performIdentifierAction runs the item's handler as if it were tapped, without opening the
     * drawer.
     */
    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static Intent pick(MainActivity main, int item) {
        select(main, item);
        // getNextStartedActivity removes the intent it returns, so each pick sees only what was
        // started since the one before.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void headerShowsTheCachedUserAndTheServersPicture() throws Exception {
        // External storage is marked as mounted so that saving the picture as a file can succeed;
        // the test later asserts that the file exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 12 by 10 bitmap encoded as PNG; its width of 12 is checked later on the image the
        // header shows.
        String picture = HelperMethods.getStringImage(Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100);
        Host.signUp("Meena", "meena.pic@example.com", "9810000301", "secret1");
        UserModel upload = new UserModel.Builder().setEmailId("meena.pic@example.com").setPhoneNumber("9810000301")
                .setProfile_pic(picture).build();
        // The picture is uploaded straight to the server, bypassing the app, so the header has to
        // fetch it.
        assertEquals("success", JsonToJava.post("https://ims-api.example/ims/UpdateProfilePicOperation.php", upload, UserModel.class));

        MainActivity main = main("Meena", "meena.pic@example.com", "9810000301");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("Meena", ((TextView) drawer.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals("meena.pic@example.com", ((TextView) drawer.getHeaderView(0).findViewById(R.id.email)).getText().toString());

        PreferenceManager cache = new PreferenceManager(main);
        // Waits until the app has saved the fetched picture and cached a non-empty path.
        assertTrue(Host.waitUntil(() -> !cache.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY").isEmpty()));
        String path = cache.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY");
        assertTrue(new File(path).isFile());
        // The cached picture is compared with the trimmed upload, so only surrounding whitespace
        // may differ.
        assertEquals(picture.trim(), cache.getString("org.telvonor.ims2.PROFILE_PIC_KEY"));
        ImageView shown = drawer.getHeaderView(0).findViewById(R.id.profile_image);
        // A width of 12 shows that the header displays the uploaded bitmap itself.
        assertEquals(12, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        UserModel me = new UserModel.Builder().setEmailId("meena.pic@example.com").setPhoneNumber("9810000301").build();
        // The server's Profile_pic_path must become the local file path the app cached.
        assertTrue(Host.waitUntil(() -> JsonToJava.post("https://ims-api.example/ims/FetchProfilePic.php", me, UserModel.class)
                .contains("\"Profile_pic_path\":\"" + path + "\"")));
    }

    @Test
    public void callsStartActionCallWithTheirNumber() {
        MainActivity main = main("Kiran", "kiran.calls@example.com", "9810000302");
        // No activity handles ACTION_CALL yet, so the click starts nothing and shows a toast.
        main.findViewById(R.id.call_hospital).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Something went wrong.Please try again.", ShadowToast.getTextOfLatestToast());

        PackageManager pm = main.getPackageManager();
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        // A dialer is registered for ACTION_CALL on tel: URIs with the default category, which an
        // implicit startActivity needs in order to resolve.
        shadowOf(pm).addActivityIfNotPresent(dialer);
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        shadowOf(pm).addIntentFilterForActivity(dialer, calls);
        // Buttons and numbers are matched by index: hospital 102, police 100, then 1077.
        int[] buttons = {R.id.call_hospital, R.id.call_police, R.id.call_1077};
        String[] numbers = {"tel:102", "tel:100", "tel:1077"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent call = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(numbers[i], call.getDataString());
        }
    }

    @Test
    public void everyDrawerItemDoesWhatTheCodeSays() throws Exception {
        MainActivity main = main("Asha", "asha.drawer@example.com", "9810000303");
        assertEquals(ProfileActivity.class.getName(), component(pick(main, R.id.nav_profile)));
        assertEquals(SettingsActivity.class.getName(), component(pick(main, R.id.nav_settings)));
        select(main, R.id.nav_about);
        // About opens its own screen, checked through its text.
        Activity about = Host.follow(main);
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(Host.screenText(about).contains("IMS helps you travel safely."));
        Intent navigate = pick(main, R.id.nav_navigate);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The exact geo: string the navigate item sends.
        assertEquals("geo:0,0f0", navigate.getDataString());
        Intent accident = pick(main, R.id.nav_accident);
        assertEquals(NavigationActivity.class.getName(), component(accident));
        assertTrue(accident.getBooleanExtra("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_KEY", false));
        assertTrue(accident.getBooleanExtra("org.telvonor.ims2.IS_NAVIGATION_ACTIVITY_KEY", false));

        // This item opens a dialog instead of starting an activity.
        assertNull(pick(main, R.id.selectHspOrPol));
        Dialog nearby = ShadowDialog.getLatestDialog();
        ((Button) nearby.findViewById(R.id.hospital)).performClick();
        assertEquals("geo:0,0f?q=hospital", shadowOf(main).getNextStartedActivity().getDataString());
        // Choosing a place in the dialog also dismisses the dialog.
        assertFalse(nearby.isShowing());
        // The item is picked again to reopen the dialog; its returned null is not needed.
        pick(main, R.id.selectHspOrPol);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.police)).performClick();
        assertEquals("geo:0,0f?q=police", shadowOf(main).getNextStartedActivity().getDataString());

        assertEquals(ReadAbouts.class.getName(), component(pick(main, R.id.nav_safety_rls)));
        assertEquals("geo:0,0f?q=school", pick(main, R.id.scholZone).getDataString());
        Intent help = pick(main, R.id.nav_help);
        // Help wraps the mail intent in a chooser, so the mail intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, help.getAction());
        Intent mail = help.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@ims.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("IMS help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(DeacitvateQuery.class.getName(), component(pick(main, R.id.close_loop)));
        assertEquals(SubscribeActivity.class.getName(), component(pick(main, R.id.sub_eme)));

        Intent login = pick(main, R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), component(login));
        // Masking keeps just these two flags, and both must be set so that Back cannot return to
        // the logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        PreferenceManager cache = new PreferenceManager(main);
        // Logout clears the cached login: the flag is false and the strings read back as empty.
        assertFalse(cache.getBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN"));
        assertEquals("", cache.getString("org.telvonor.ims2.EmailId"));
        assertEquals("", cache.getString("org.telvonor.ims2.Username"));
    }

    @Test
    public void readAboutsOpenTheirScreensAndBackLeadsWhereTheCodeSays() {
        MainActivity main = main("Dev", "dev.read@example.com", "9810000304");
        select(main, R.id.nav_safety_rls);
        ReadAbouts reads = (ReadAbouts) Host.follow(main);
        // The training entry is present but disabled.
        assertFalse(reads.findViewById(R.id.training).isEnabled());

        reads.findViewById(R.id.safety_rules).performClick();
        Activity safety = Host.follow(reads);
        assertTrue(safety instanceof SafetyRules);
        safety.onBackPressed();
        assertTrue(safety.isFinishing());
        assertNull(shadowOf(safety).getNextStartedActivity());

        reads.findViewById(R.id.traffic_rules).performClick();
        // peekNextStartedActivity leaves the intent in place so that Host.follow can still use it.
        Intent traffic = shadowOf(reads).peekNextStartedActivity();
        assertTrue((traffic.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity trafficRules = Host.follow(reads);
        assertTrue(trafficRules instanceof TrafficRules);
        trafficRules.onBackPressed();
        assertTrue(trafficRules.isFinishing());
        assertNull(shadowOf(trafficRules).getNextStartedActivity());

        reads.findViewById(R.id.first_aid).performClick();
        Activity firstAid = Host.follow(reads);
        assertTrue(firstAid instanceof FirstAid);
        firstAid.onBackPressed();
        assertTrue(firstAid.isFinishing());
        assertNull(shadowOf(firstAid).getNextStartedActivity());

        // Back on this screen starts MainActivity with CLEAR_TASK instead of only finishing,
        // unlike the three screens above.
        reads.onBackPressed();
        Intent home = shadowOf(reads).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), component(home));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** A device without usable Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class NoPlayServices {
        /**
         * Any nonzero return from isGooglePlayServicesAvailable is a failure code, so the app sees
         * Play services as unusable.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 1;
        }
    }

    @Test
    @Config(shadows = NoPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void withoutPlayServicesMultiSendFailsAndLogoutStillWorks() {
        Host.loggedIn("Noor", "noor.noplay@example.com", "9810000305");
        // Built directly, after caching the user, instead of through Host.launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SOS opens a dialog; its multiSend button must fail with a toast rather than crash.
        main.findViewById(R.id.sos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.multiSend).performClick();
        assertEquals("Unable To Send Message", ShadowToast.getTextOfLatestToast());
        // Logout must still reach the login screen when Play services are missing.
        assertEquals(LoginActivity.class.getName(), component(pick(main, R.id.nav_logout)));
    }
}
