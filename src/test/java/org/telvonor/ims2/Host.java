package org.telvonor.ims2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.telvonor.ims2.constants.EnumConstants;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PasswordEncoder;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;
import org.telvonor.ims2.service.BroadcastAddress;
import org.telvonor.ims2.service.LocationService;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for the app under Robolectric: launches activities the way the app asks for
 * them, creates the services it starts and binds, and starts the server stand-in process once.
 */
public final class Host {
    private static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    private static Process server;
    private static ServiceController<LocationService> location;

    private Host() {
    }

    /** Starts stubserver.StubServer on port 443 of the stand-in's address unless one already answers there. */
    public static synchronized void startServer() throws Exception {
        if (server != null || answers()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "-Dstub.address=" + ADDRESS, "-cp", System.getProperty("java.class.path"), "stubserver.StubServer",
                System.getProperty("stub.keystore"), "changeit").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200 && !answers(); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket(ADDRESS, 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Registers a user with the server stand-in the way the sign-up screen does. */
    public static String signUp(String name, String email, String phone, String password) throws Exception {
        startServer();
        UserModel user = new UserModel.Builder().setName(name).setEmailId(email).setPhoneNumber(phone)
                .setPassword(PasswordEncoder.encryptData(password))
                .setLogin_Type(EnumConstants.Login_Type.NORMAL.getValue()).build();
        return JsonToJava.post("https://ims-api.example/ims/InsertionOperation.php", user, UserModel.class);
    }

    /** Caches a logged-in user as a successful login does. */
    public static PreferenceManager loggedIn(String name, String email, String phone) {
        PreferenceManager cache = new PreferenceManager(RuntimeEnvironment.getApplication());
        cache.InitializeEditor();
        cache.putBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN", true);
        cache.putBoolean("org.telvonor.ims2.IsCacheValid", true);
        cache.putString("org.telvonor.ims2.Username", name);
        cache.putString("org.telvonor.ims2.EmailId", email);
        cache.putString("org.telvonor.ims2.Phone_Number", phone);
        cache.commit();
        return cache;
    }

    /** Creates LocationService and registers its binder, as Android does for BIND_AUTO_CREATE. */
    public static LocationService hostLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocationService.class);
        location = Robolectric.buildService(LocationService.class, intent).create();
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                location.get().onBind(intent));
        return location.get();
    }

    /** Starts the app from FirstScreen, with LocationService hosted, and returns the screen it lands on. */
    public static Activity launch() {
        hostLocationService();
        Activity first = Robolectric.buildActivity(org.telvonor.ims2.ui.activity.FirstScreen.class).setup().get();
        return follow(first);
    }

    /** Runs the main looper and delivers the start commands of the services the app started. */
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(LocationService.class.getName()) && location != null) {
                location.withIntent(started).startCommand(0, round);
            } else if (name.equals(BroadcastAddress.class.getName())) {
                Robolectric.buildIntentService(BroadcastAddress.class, started).create().handleIntent();
            }
        }
    }

    /** Pumps until the condition holds, letting background tasks (server calls) finish; false on time out. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Launches the activity that the given one started last, as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            pump();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen: labels, field hints and button captions. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (shown != null && shown.length() > 0) {
                text.append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Android's Geocoder for every instance the app makes (Robolectric's answers per instance): one address for any point, named places by name. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        public static final List<Address> here = new ArrayList<>();
        public static final List<Address> named = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return here;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double s, double w, double n, double e) {
            List<Address> found = new ArrayList<>();
            for (Address a : named)
                if (a.getFeatureName().equalsIgnoreCase(name) && a.getLatitude() >= s && a.getLatitude() <= n) found.add(a);
            return found;
        }
    }
}
