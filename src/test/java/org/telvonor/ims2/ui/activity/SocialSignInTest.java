/*
 * Drives LoginActivity under Robolectric through Google and Facebook sign-in. Each helper clicks a
 * sign-in button, takes the for-result request that the click started, checks the request's action
 * and answers it with receiveResult and account extras. An account the server does not know yet
 * leads to a registration form, which the test fills in and submits. An account created beforehand
 * with register goes straight to MainActivity. Every successful path ends by checking the profile
 * cached in PreferenceManager, and verify asks the server directly whether it knows an external
 * id.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.EnumConstants;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telvonor.ims2.ui.activity.LoginTest.error;
import static org.telvonor.ims2.ui.activity.LoginTest.set;

/** Google and Facebook sign-in from LoginActivity; the test answers the host's sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    /**
     * Runs before each test, so the Facebook sign-in state left by an earlier test is cleared
     * before LoginTest.grantAll and Host.startServer prepare the run.
     */
    @Before
    public void signedOut() throws Exception {
        LoginManager.getInstance().logOut();
        LoginTest.grantAll();
        Host.startServer();
    }

    @Test
    public void newGoogleAccountRegistersThroughGooglePlusRegistration() throws Exception {
        // googleSignIn returns as soon as the result is delivered, before the account has been
        // looked up, so the test polls until some activity has been started.
        LoginActivity login = googleSignIn("g-1001", "lata.google@example.com", "Lata Menon");
        assertTrue(Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        // Host.follow gives the screen that LoginActivity started. For an unknown Google id it
        // must be the Google registration form, showing the name and email from the sign-in result
        // on consecutive lines.
        Activity form = Host.follow(login);
        assertTrue(form instanceof GooglePlusRegistration);
        assertTrue(Host.screenText(form).contains("Lata Menon\nlata.google@example.com\n"));
        set(form, R.id.PhoneNum, "98111");
        set(form, R.id.EmergencyContactNumber, "9811100012");
        form.findViewById(R.id.Register).performClick();
        // The five-digit phone number 98111 is rejected with error_incorrect_phone_number, while
        // the ten-digit emergency number beside it gets no error, so each field is checked on its
        // own.
        assertEquals(form.getString(R.string.error_incorrect_phone_number), error(form, R.id.PhoneNum));
        assertNull(error(form, R.id.EmergencyContactNumber));
        // Letting queued work run and then finding no started activity shows that the rejected
        // form was not submitted.
        Host.pump();
        assertNull(shadowOf(form).getNextStartedActivity());
        set(form, R.id.PhoneNum, "9811100011");
        // With a ten-digit phone number the form submits, finishes and opens MainActivity. The
        // cache then holds the form's name and phone with the login type GOOGLEPLUS.
        form.findViewById(R.id.Register).performClick();
        assertTrue(Host.waitUntil(form::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertCached("Lata Menon", "9811100011", "GOOGLEPLUS");
        // the server now knows the account by its Google id
        assertEquals("success", verify("VerifyUserGooglePlus", EnumConstants.Login_Type.GOOGLEPLUS, "g-1001"));
    }

    @Test
    public void knownGoogleAccountOpensMainWithProfileCached() throws Exception {
        // The account is created on the server first under the same Google id. The sign-in below
        // reports a different, shorter display name, yet the cached name must be the registered
        // one, so the profile comes from the server rather than from the sign-in result.
        register("Omar Sheikh", "omar.google@example.com", "9811100013", EnumConstants.Login_Type.GOOGLEPLUS, "g-1002");
        LoginActivity login = googleSignIn("g-1002", "omar.google@example.com", "Omar S");
        assertTrue(Host.waitUntil(login::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertCached("Omar Sheikh", "9811100013", "GOOGLEPLUS");
    }

    @Test
    public void facebookNewThenKnownAndCancelled() throws Exception {
        // Three phases run in order in one test: registration of a new Facebook id, a repeat
        // sign-in with that id, then a cancelled sign-in.
        LoginActivity login = facebookSignIn(Activity.RESULT_OK, "fb-2001", "Tara Singh");
        assertTrue(Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Activity form = Host.follow(login);
        assertTrue(form instanceof FacebookRegistration);
        // The Facebook result carries only an id and a name, so the form shows the name and the
        // email has to be typed in.
        assertTrue(Host.screenText(form).contains("Tara Singh\n"));
        set(form, R.id.Email, "tara.fb@example.com");
        set(form, R.id.PhoneNum, "9811100021");
        set(form, R.id.EmergencyContactNumber, "9811100022");
        form.findViewById(R.id.Register).performClick();
        assertTrue(Host.waitUntil(form::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertCached("Tara Singh", "9811100021", "FACEBOOK");

        // Signing out and emptying the cache before the second sign-in means the profile checked
        // after it must have been loaded again for the now known id, with no form in between.
        LoginManager.getInstance().logOut();
        LoginTest.clearCache();
        LoginActivity known = facebookSignIn(Activity.RESULT_OK, "fb-2001", "Tara Singh");
        assertTrue(Host.waitUntil(known::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(known).getNextStartedActivity().getComponent().getClassName());
        assertCached("Tara Singh", "9811100021", "FACEBOOK");

        LoginManager.getInstance().logOut();
        // A cancelled result has no id or name extras. The activity must stay on its login form,
        // start nothing and leave no current Facebook token.
        LoginActivity cancelled = facebookSignIn(Activity.RESULT_CANCELED, null, null);
        Host.pump();
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(!cancelled.isFinishing() && cancelled.findViewById(R.id.login_form).isShown());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookUserSkipsLoginUntilLogout() throws Exception {
        // A signed-in Facebook user is sent by FirstScreen straight to MainActivity. Logging out
        // from the drawer must return to LoginActivity and make FirstScreen send the next launch
        // there.
        register("Vik Rao", "vik.fb@example.com", "9811100023", EnumConstants.Login_Type.FACEBOOK, "fb-2002");
        LoginActivity login = facebookSignIn(Activity.RESULT_OK, "fb-2002", "Vik Rao");
        assertTrue(Host.waitUntil(login::isFinishing));
        // Takes the sign-in's start of MainActivity off the queue; this test checks only the
        // screens reached from FirstScreen.
        shadowOf(login).getNextStartedActivity();
        Host.hostLocationService();
        Activity first = Robolectric.buildActivity(FirstScreen.class).setup().get();
        Activity main = Host.follow(first);
        assertTrue(main instanceof MainActivity);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer's handler for the logout item as a tap would. It
        // must start LoginActivity and clear the Facebook token.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccessToken.getCurrentAccessToken());
        Activity again = Robolectric.buildActivity(FirstScreen.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a LoginActivity, clicks the Google button and answers the for-result request with
     * RESULT_OK and the extras id, email and displayName. receiveResult hands these to
     * onActivityResult under that request's code. The action check fails the test if the button
     * started some other request.
     */
    private static LoginActivity googleSignIn(String id, String email, String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.pump(); // Play services connects
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the host shows its sign-in screen
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("email", email).putExtra("displayName", name));
        return login;
    }

    /**
     * Same steps for the Facebook button, with the result code chosen by the caller. RESULT_OK
     * with an id signs that account in, and RESULT_CANCELED with null extras is a cancelled
     * sign-in.
     */
    private static LoginActivity facebookSignIn(int result, String id, String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.pump();
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the host shows its sign-in screen
        assertEquals("com.facebook.LOGIN", request.intent.getAction());
        shadowOf(login).receiveResult(request.intent, result, new Intent().putExtra("id", id).putExtra("name", name));
        return login;
    }

    /** Registers an account with the server stand-in as the Google/Facebook registration screens do. */
    private static void register(String name, String email, String phone, EnumConstants.Login_Type type, String id) {
        // The password is the fixed value x. The external id and login type are what let a later
        // sign-in with that id find this account.
        UserModel user = new UserModel.Builder().setName(name).setEmailId(email).setPhoneNumber(phone)
                .setPassword("x").setLogin_Type(type.getValue()).setExternal_Id(id).build();
        // The server must answer exactly success; otherwise the test stops here rather than
        // failing later during a sign-in.
        assertEquals("success", JsonToJava.post("https://ims-api.example/ims/InsertionOperation.php", user, UserModel.class));
    }

    /**
     * Posts only the login type and external id to the named endpoint, parses the reply into a map
     * and returns its LOGIN_RESULT_KEY entry. For example, VerifyUserGooglePlus with g-1001 gives
     * success once that id has been registered.
     */
    private static String verify(String endpoint, EnumConstants.Login_Type type, String id) {
        UserModel user = new UserModel.Builder().setLogin_Type(type.getValue()).setExternal_Id(id).build();
        return JsonToJava.getJsonHashMap(JsonToJava.post("https://ims-server.example/ims/" + endpoint + ".php", user, UserModel.class))
                .get("org.telvonor.ims2.LOGIN_RESULT_KEY");
    }

    /**
     * Reads the app's preferences as the screens left them. The login type is stored as its name,
     * such as FACEBOOK, not as a number.
     */
    private static void assertCached(String name, String phone, String type) {
        PreferenceManager cache = new PreferenceManager(RuntimeEnvironment.getApplication());
        assertEquals(name, cache.getString("org.telvonor.ims2.Username"));
        assertEquals(phone, cache.getString("org.telvonor.ims2.Phone_Number"));
        assertEquals(type, cache.getString("org.telvonor.ims2.LoginType_ID_KEY"));
    }
}
