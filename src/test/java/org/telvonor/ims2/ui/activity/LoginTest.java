/*
 * Drives the login, sign-up and forgot-password screens under Robolectric and checks what each
 * leaves behind: the next started activity, toasts, field errors and the values cached through
 * PreferenceManager. Each test either registers accounts up front with Host.signUp or starts the
 * server with Host.startServer. It then fills views with set or fill and clicks the screen's
 * button. Results that come later are awaited with Host.waitUntil, and Host.pump runs pending work
 * before a test asserts that nothing was started. grantAll runs before every test, and clearCache
 * empties the app's preference file so the next login starts with no cached user.
 */
package org.telvonor.ims2.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.PreferenceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, sign-up and forgot password through the server stand-in, starting from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One password shared by accounts made with Host.signUp and by fill, so any account created in
     * these tests can log in with it; it also passes the form's password check, unlike "short"
     * below.
     */
    private static final String PASSWORD = "secret-pass1";

    /**
     * Runs before each test, so every activity built in it sees the permissions as already
     * granted.
     */
    @Before
    public void permissionsGranted() {
        grantAll();
    }

    @Test
    public void loginWithEmailOrPhoneCachesProfileAndOpensMain() throws Exception {
        Host.signUp("Ravi Kumar", "ravi.login@example.com", "9811100001", PASSWORD);
        // The same account logs in once by email and once by phone number.
        for (String id : new String[]{"ravi.login@example.com", "9811100001"}) {
            // Emptying the cache first means the second pass's cached values come from its own
            // login and not from the first pass.
            clearCache();
            LoginActivity login = login(id, PASSWORD);
            // The login screen finishing is the sign of success here; assertTrue fails if
            // Host.waitUntil gives up and returns false.
            assertTrue(Host.waitUntil(login::isFinishing));
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            PreferenceManager cache = new PreferenceManager(login);
            // All four cache keys are checked, so a login by phone must still store the email, and
            // a login by email must still store the phone.
            assertTrue(cache.getBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN"));
            assertEquals("Ravi Kumar", cache.getString("org.telvonor.ims2.Username"));
            assertEquals("ravi.login@example.com", cache.getString("org.telvonor.ims2.EmailId"));
            assertEquals("9811100001", cache.getString("org.telvonor.ims2.Phone_Number"));
        }
    }

    @Test
    public void badFieldsShowErrorsAndSendNothing() throws Exception {
        // An empty id gets the required-field error, and a five-character password gets the
        // invalid-password error.
        LoginActivity login = login("", "short");
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.email));
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        // A string that is neither an email nor a phone number gets the invalid-login-id error,
        // and an empty password gets the required-field error.
        login = login("not-an-email", "");
        assertEquals(login.getString(R.string.error_invalid_loginid), error(login, R.id.email));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.password));
        // A five-digit number is not taken as a phone number, so the id is refused even with a
        // valid password.
        login = login("98111", PASSWORD);
        assertEquals(login.getString(R.string.error_invalid_loginid), error(login, R.id.email));
        // Pending work is run first, so the later checks show that no request went out that led to
        // another screen.
        Host.pump();
        assertTrue(login.findViewById(R.id.login_form).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordMarksPasswordAndNoServerIsAToast() throws Exception {
        Host.signUp("Meena Rao", "meena.login@example.com", "9811100002", PASSWORD);
        LoginActivity login = login("meena.login@example.com", "wrong-pass1");
        // The wrong-password error is only checked after Host.waitUntil reports it, because it is
        // set after the click returns rather than during it.
        assertTrue(Host.waitUntil(() -> error(login, R.id.password) != null));
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.password));
        assertTrue(login.findViewById(R.id.login_form).isShown());

        // The default selector is saved so the finally block can restore it; otherwise later tests
        // would also lose the server.
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // every connection goes to a closed port: no server
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Failed connections are only noted here, so the failure reaches the app through the
            // exception from its own request.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            LoginActivity offline = login("meena.login@example.com", PASSWORD);
            // With no server reachable the app shows this toast and starts no activity.
            assertTrue(Host.waitUntil(() -> "Can't Connect To Server".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(offline).getNextStartedActivity());
        } finally {
            // Restored even if an assertion fails, because ProxySelector.getDefault is
            // process-wide.
            ProxySelector.setDefault(saved);
        }
    }

    @Test
    public void signUpStoresUserAndOpensMainOnceOnly() throws Exception {
        // Started here because this test builds its screens directly instead of going through
        // login().
        Host.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.View_Signup).performClick();
        // Host.follow gives the activity the click started, which must be the registration screen.
        Activity signUp = Host.follow(login);
        assertTrue(signUp instanceof RegistrationActivity);
        // fill also sets PASSWORD, which is why the later login with PASSWORD succeeds.
        fill(signUp, "Kiran Das", "kiran.signup@example.com", "9811100003", "9811100004");
        signUp.findViewById(R.id.Sign_In).performClick();
        assertTrue(Host.waitUntil(signUp::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager cache = new PreferenceManager(signUp);
        assertEquals("Kiran Das", cache.getString("org.telvonor.ims2.Username"));
        assertEquals("9811100004", cache.getString("org.telvonor.ims2.Emergency_Contact_Number1"));
        // An account made through this form is cached with login type "NORMAL".
        assertEquals("NORMAL", cache.getString("org.telvonor.ims2.LoginType_ID_KEY"));
        // the stored user can now log in
        clearCache();
        // Logging in again after the cache is cleared proves the account was stored by the server,
        // not just cached on the device.
        LoginActivity again = login("kiran.signup@example.com", PASSWORD);
        assertTrue(Host.waitUntil(again::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Two duplicate attempts: the same email with a new phone, then a new email with the same
        // phone; each must be refused.
        for (String[] twin : new String[][]{{"kiran.signup@example.com", "9811100005"}, {"other.signup@example.com", "9811100003"}}) {
            Activity second = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
            fill(second, "Kiran Das", twin[0], twin[1], "9811100004");
            second.findViewById(R.id.Sign_In).performClick();
            assertTrue(Host.waitUntil(() -> "Email ID or Phone number already Registered".equals(ShadowToast.getTextOfLatestToast())));
            // The toast record is reset so the next pass's wait cannot be met by this pass's
            // toast.
            ShadowToast.reset();
            assertNull(shadowOf(second).getNextStartedActivity());
        }
    }

    @Test
    public void signUpDialogGoesWithARotatedScreenAndTheAccountIsStillCached() throws Exception {
        Host.startServer();
        // The controller is kept so the screen can be recreated after the click.
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        fill(screen.get(), "Asha Rao", "asha.rotate@example.com", "9811100031", "9811100032");
        screen.get().findViewById(R.id.Sign_In).performClick();
        // The click shows a progress dialog while the sign-up is under way.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // recreate stands for a rotation; the old dialog must be gone afterwards.
        screen.recreate();
        assertFalse(progress.isShowing());
        // The cache is read through the application, because the activity the click ran in has
        // been replaced.
        PreferenceManager cache = new PreferenceManager(RuntimeEnvironment.getApplication());
        assertTrue(Host.waitUntil(() -> "Asha Rao".equals(cache.getString("org.telvonor.ims2.Username"))));
    }

    @Test
    public void signUpFieldRules() throws Exception {
        Activity signUp = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Every value given here is invalid: a digit in the name, "kiran@", a five-digit phone and
        // a two-digit contact.
        fill(signUp, "Kiran 2", "kiran@", "98111", "12");
        set(signUp, R.id.password, "12345678");
        set(signUp, R.id.Address, "#flat");
        set(signUp, R.id.Vehicle_Reg_Num, "KA011234");
        set(signUp, R.id.Driving_License_Num, "DL-123");
        set(signUp, R.id.Emergency_Contact_Num1, "98111000");
        set(signUp, R.id.Emergency_Contact_Num4, "abcdefghij");
        // One click checks all fields at once; the toast and every field's error are asserted
        // together.
        signUp.findViewById(R.id.Sign_In).performClick();
        assertEquals("Incorrect Details.Please Try Again", ShadowToast.getTextOfLatestToast());
        // Five of the phone-type fields share this single message.
        String phone = signUp.getString(R.string.error_incorrect_phone_number);
        assertEquals(signUp.getString(R.string.error_incorrect_username), error(signUp, R.id.Name));
        assertEquals(signUp.getString(R.string.error_invalid_email), error(signUp, R.id.Email_Id));
        assertEquals(signUp.getString(R.string.error_invalid_password), error(signUp, R.id.password));
        assertEquals(phone, error(signUp, R.id.Phone_Num));
        assertEquals(phone, error(signUp, R.id.Emergency_Contact_Num));
        assertEquals(phone, error(signUp, R.id.Emergency_Contact_Num1));
        // The second emergency contact was left empty and gets no error, so an empty optional
        // contact is accepted.
        assertNull(error(signUp, R.id.Emergency_Contact_Num2));
        assertEquals(phone, error(signUp, R.id.Emergency_Contact_Num4));
        assertEquals(signUp.getString(R.string.error_incorrect_address), error(signUp, R.id.Address));
        assertEquals(signUp.getString(R.string.error_incorrect_vehicle_registration_number), error(signUp, R.id.Vehicle_Reg_Num));
        assertEquals(signUp.getString(R.string.error_incorrect_driving_license), error(signUp, R.id.Driving_License_Num));
        // Focus must be on the vehicle registration field, even though other fields also carry
        // errors.
        assertTrue(signUp.findViewById(R.id.Vehicle_Reg_Num).hasFocus());
        // Nothing was sent, so after pending work runs no activity has been started.
        Host.pump();
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordRepliesAndFieldError() throws Exception {
        // Two accounts: one with an email, and one with an empty email, so a reset mail has
        // nowhere to go.
        Host.signUp("Asha Pillai", "asha.forgot@example.com", "9811100006", PASSWORD);
        Host.signUp("Noor Ali", "", "9811100007", PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        Activity forgot = Host.follow(login);
        assertTrue(forgot instanceof ForgotPassword);
        // Each case pairs an id with the toast expected for it: the first account found by email
        // and by phone, the account without an email, and an unknown id.
        String[][] cases = {{"asha.forgot@example.com", "The password has been sent to your registered EmailId"},
                {"9811100006", "The password has been sent to your registered EmailId"},
                {"9811100007", "Something Went Wrong.Please try again after sometime."},
                {"nobody.forgot@example.com", "No password found for the given LoginId"}};
        for (String[] c : cases) {
            // Cleared so that the wait below only ends on this case's toast.
            ShadowToast.reset();
            set(forgot, R.id.forgetpas, c[0]);
            forgot.findViewById(R.id.send_password).performClick();
            assertTrue(c[0], Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(forgot).getNextStartedActivity();
            // Every reply except "No password found" also opens the login screen; the id is the
            // assertion message, so a failure names its case.
            assertEquals(c[0], c[1].startsWith("No password") ? null : LoginActivity.class.getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
        set(forgot, R.id.forgetpas, " ");
        // A blank id is rejected at once with a toast, so no wait is needed.
        forgot.findViewById(R.id.send_password).performClick();
        assertEquals("Please enter an Id", ShadowToast.getTextOfLatestToast());
        set(forgot, R.id.forgetpas, "asha@forgot");
        forgot.findViewById(R.id.send_password).performClick();
        assertEquals(forgot.getString(R.string.error_invalid_loginid), error(forgot, R.id.forgetpas));
        Host.pump();
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    /** The user has granted what the login screen asks for. */
    static void grantAll() {
        // Registers these permissions as granted on the application's shadow, which every activity
        // built afterwards shares.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    /** Forgets a login, as the app's logout does. */
    static void clearCache() {
        // Mode 0 is MODE_PRIVATE; commit writes before returning, so the next activity reads an
        // empty cache.
        RuntimeEnvironment.getApplication().getSharedPreferences("org.telvonor.ims2.localcache", 0).edit().clear().commit();
    }

    /**
     * Starts the server, builds a fresh login screen, fills both fields and clicks sign-in, then
     * returns without waiting; callers decide what to wait for.
     */
    static LoginActivity login(String id, String password) throws Exception {
        Host.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.email, id);
        set(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /**
     * Only the fields every sign-up needs are set, and the password is always PASSWORD.
     */
    private static void fill(Activity signUp, String name, String email, String phone, String contact) {
        set(signUp, R.id.Name, name);
        set(signUp, R.id.Email_Id, email);
        set(signUp, R.id.password, PASSWORD);
        set(signUp, R.id.Phone_Num, phone);
        set(signUp, R.id.Emergency_Contact_Num, contact);
    }

    static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String error(Activity activity, int id) {
        // getError gives a CharSequence or null; turning it into a String lets assertEquals
        // compare it with getString results, and null means the field has no error.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
