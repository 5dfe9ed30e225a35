/*
 * Robolectric tests of the settings screen: preference summaries read from the local cache, edit
 * forms that reject bad input with a field error and otherwise write the value to the server and
 * the cache, emergency contacts typed or picked from contacts, password change followed by fresh
 * logins, and the feedback, about, rate and language entries. open() and tap() idle the main
 * looper after acting so posted work runs before assertions. submit() takes view ids as strings
 * alternating with texts, fills those fields and clicks a button, and server() reads the account
 * straight from the server for comparison.
 */
package org.telvonor.ims2.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs work posted to the main looper during setup before the screen is handed to the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the row of the preference with the given key in the settings list. */
    private static void tap(SettingsActivity settings, int key) {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Clicks every row whose preference key matches, passing the position as the id too; a key
        // with no row clicks nothing and does not fail here.
        for (int i = 0; i < adapter.getCount(); i++)
            if (settings.getString(key).equals(((Preference) adapter.getItem(i)).getKey())) list.performItemClick(null, i, i);
        // Idling lets the fragment or dialog the click opens appear before the caller looks for
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(SettingsActivity settings, int key) {
        // String.valueOf turns a missing summary into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(settings.findPreference(settings.getString(key)).getSummary());
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static String error(Activity screen, int id) {
        return String.valueOf(field(screen, id).getError());
    }

    /**
     * Ids travel as decimal strings so ids and texts fit one String varargs; the list must have
     * even length, since an odd one makes idsAndTexts[i + 1] throw.
     */
    private static void submit(Activity screen, int id, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            field(screen, Integer.parseInt(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        screen.findViewById(id).performClick();
    }

    private static Map<String, String> server(String email) {
        // The empty phone number leaves the email as the only identifying field.
        UserModel me = new UserModel.Builder().setEmailId(email).setPhoneNumber("").build();
        return JsonToJava.getJsonHashMap(JsonToJava.post("https://ims.example/ims/SelectionOperation.php", me, UserModel.class));
    }

    private static boolean toastIs(String text) {
        // With no toast shown the latest text is null, which compares unequal and gives false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void summariesComeFromTheCache() {
        Host.loggedIn("Asha Rao", "asha.settings@example.com", "9810000621");
        SettingsActivity settings = open();
        assertEquals("Asha Rao", summary(settings, R.string.Pref_UserName_Key));
        assertEquals("asha.settings@example.com", summary(settings, R.string.Pref_UserEmail_Key));
        assertEquals("9810000621", summary(settings, R.string.Pref_MobileNumber_Key));
        // Fields the cache does not hold show "Not Available".
        assertEquals("Not Available", summary(settings, R.string.Pref_UserAddress_Key));
        assertEquals("Not Available", summary(settings, R.string.Pref_VehicleRegNumber_Key));
        assertEquals("Not Available", summary(settings, R.string.Pref_DrivingLicense_Key));
    }

    @Test
    public void editedFieldIsCheckedThenUpdatesServerCacheAndSummary() throws Exception {
        String email = "bala.settings@example.com";
        Host.signUp("Bala", email, "9810000622", "secret1234");
        PreferenceManager cache = Host.loggedIn("Bala", email, "9810000622");
        SettingsActivity settings = open();
        // Each row holds the preference key, a rejected input, the expected error string, an
        // accepted input and the suffix of the cache and server keys; the address row, for
        // example, checks "org.telvonor.ims2.Address".
        Object[][] fields = {
                {R.string.Pref_UserName_Key, "R2D2", R.string.error_incorrect_username, "Bala Murali", "Username"},
                {R.string.Pref_UserAddress_Key, "#4 Lane", R.string.error_incorrect_address, "12 Mall Road, Agra", "Address"},
                {R.string.Pref_VehicleRegNumber_Key, "12345", R.string.error_incorrect_vehicle_registration_number, "UP 80 AB 1234", "Reg_Number"},
                {R.string.Pref_DrivingLicense_Key, "DL@42", R.string.error_incorrect_driving_license, "UP80-20110012345", "DL_Number"}};
        for (Object[] f : fields) {
            tap(settings, (int) f[0]);
            // Every edit form uses the same text field id.
            String edit = String.valueOf(R.id.editText_edit);
            submit(settings, R.id.BtnSubmit, edit, (String) f[1]);
            // Read right after the click without waiting, so the rejection must be set
            // synchronously.
            assertEquals(settings.getString((int) f[2]), error(settings, R.id.editText_edit));
            submit(settings, R.id.BtnSubmit, edit, (String) f[3]);
            // The accepted value goes to the server first, so this waits until the summary shows
            // it.
            assertTrue(Host.waitUntil(() -> f[3].equals(summary(settings, (int) f[0]))));
            // An empty back stack means the edit form was closed.
            assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
            assertEquals(f[3], cache.getString("org.telvonor.ims2." + f[4]));
            assertEquals(f[3], server(email).get("org.telvonor.ims2." + f[4]));
        }
    }

    @Test
    public void emergencyContactsTypedOrPickedAreCheckedThenSaved() throws Exception {
        String email = "chitra.settings@example.com";
        Host.signUp("Chitra", email, "9810000623", "secret1234");
        PreferenceManager cache = Host.loggedIn("Chitra", email, "9810000623");
        SettingsActivity settings = open();
        tap(settings, R.string.Pref_EmergencyContacts_Key);
        String first = String.valueOf(R.id.editText_emergencycontact_1), second = String.valueOf(R.id.editText_emergencycontact_2);
        // Both fields must fail: the first is empty and the second has only 5 digits.
        submit(settings, R.id.BtnSubmit, first, "", second, "12345");
        assertEquals(settings.getString(R.string.error_incorrect_phone_number), error(settings, R.id.editText_emergencycontact_1));
        assertEquals(settings.getString(R.string.error_incorrect_phone_number), error(settings, R.id.editText_emergencycontact_2));

        Uri picked = Uri.parse("content://com.android.contacts/data/11");
        // Fake contact lookup: a one-row cursor with the phone number column, registered for the
        // picked URI on the shadow content resolver.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(ContactsContract.CommonDataKinds.Phone.NUMBER));
        row.setResults(new Object[][]{{"9876543210"}});
        shadowOf(settings.getContentResolver()).setCursor(picked, row);
        // The first contact's button must start an ACTION_PICK for a result, answered below with
        // the picked URI.
        settings.findViewById(R.id.btCt1).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("9876543210", field(settings, R.id.editText_emergencycontact_1).getText().toString());

        // Only the second field is retyped; the first keeps the number filled in from the contact.
        submit(settings, R.id.BtnSubmit, second, "9123456780");
        assertTrue(Host.waitUntil(() -> toastIs("The Emergency Contacts have been updated.")));
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
        assertEquals("9876543210", cache.getString("org.telvonor.ims2.Emergency_Contact_Number1"));
        assertEquals("9123456780", cache.getString("org.telvonor.ims2.Emergency_Contact_Number2"));
        assertEquals("9876543210", server(email).get("org.telvonor.ims2.Emergency_Contact_Number1"));
        assertEquals("9123456780", server(email).get("org.telvonor.ims2.Emergency_Contact_Number2"));
    }

    /** Logs out (the app's logout clears the cache), then logs in on the login screen. */
    private static LoginActivity login(String id, String password) {
        // Clears the whole cache file with a synchronous commit before the login screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("org.telvonor.ims2.localcache", 0).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, R.id.email_sign_in_button, String.valueOf(R.id.email), id, String.valueOf(R.id.password), password);
        return login;
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTwoMatchingNewOnes() throws Exception {
        String email = "dev.settings@example.com";
        Host.signUp("Dev", email, "9810000624", "oldpass1234");
        Host.loggedIn("Dev", email, "9810000624");
        SettingsActivity settings = open();
        tap(settings, R.string.Change_Password_Key);
        String old = String.valueOf(R.id.OldPassword);
        // "short" fails the local length check, so its error appears at once.
        submit(settings, R.id.BtnSubmit, old, "short");
        assertEquals(settings.getString(R.string.error_invalid_password), error(settings, R.id.OldPassword));
        // Clears that error so the wait below detects the server's verdict rather than the stale
        // local one.
        field(settings, R.id.OldPassword).setError(null);
        submit(settings, R.id.BtnSubmit, old, "wrongpass99");
        // A wrong but well-formed password can only be rejected by the server, so the error
        // arrives asynchronously.
        assertTrue(Host.waitUntil(() -> field(settings, R.id.OldPassword).getError() != null));
        assertEquals(settings.getString(R.string.error_incorrect_password), error(settings, R.id.OldPassword));
        submit(settings, R.id.BtnSubmit, old, "oldpass1234");
        // The correct old password must bring up the form with the new password fields.
        assertTrue(Host.waitUntil(() -> settings.findViewById(R.id.Password) != null));

        String pass = String.valueOf(R.id.Password), confirm = String.valueOf(R.id.ConfirmPassword);
        // Mismatched new passwords put the error on the confirm field.
        submit(settings, R.id.BtnSubmit, pass, "newpass1234", confirm, "newpass4321");
        assertEquals(settings.getString(R.string.error_confirm_password), error(settings, R.id.ConfirmPassword));
        // Matching but too short, the error moves to the password field.
        submit(settings, R.id.BtnSubmit, pass, "short", confirm, "short");
        assertEquals(settings.getString(R.string.error_invalid_password), error(settings, R.id.Password));
        submit(settings, R.id.BtnSubmit, pass, "newpass1234", confirm, "newpass1234");
        assertTrue(Host.waitUntil(() -> toastIs("Your Password Has Been Changed")));
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        LoginActivity withNew = login(email, "newpass1234");
        // A successful login finishes the login screen and starts the main screen.
        assertTrue(Host.waitUntil(withNew::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(withNew).getNextStartedActivity().getComponent().getClassName());
        // The old password must now be rejected with the incorrect-password error.
        LoginActivity withOld = login(email, "oldpass1234");
        assertTrue(Host.waitUntil(() -> field(withOld, R.id.password).getError() != null));
        assertEquals(settings.getString(R.string.error_incorrect_password), error(withOld, R.id.password));
    }

    @Test
    public void feedbackAboutUsRateUsAndLanguage() throws Exception {
        Host.startServer();
        Host.loggedIn("Esha", "esha.settings@example.com", "9810000625");
        SettingsActivity settings = open();
        tap(settings, R.string.Pref_FeedBack_Key);
        // The feedback form hides the action bar until it is submitted and closed.
        assertTrue(!settings.getSupportActionBar().isShowing());
        submit(settings, R.id.FeedbackSubmitButton, String.valueOf(R.id.feedbackEditText), "Clear and quick SOS.");
        assertTrue(Host.waitUntil(() -> toastIs("Your Feedback is appreciated.")));
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
        assertTrue(settings.getSupportActionBar().isShowing());

        tap(settings, R.string.Pref_About_Us_Key);
        assertTrue(Host.screenText(settings).contains("IMS helps you travel safely"));
        // Back closes the about page, and idling completes that before the next tap.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        tap(settings, R.string.Pref_Rate_Us_Key);
        // Rate us must open the store page for the app's package with ACTION_VIEW.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.telvonor.ims2", store.getDataString());

        assertEquals("English", summary(settings, R.string.Pref_LanguageChange_Key));
        tap(settings, R.string.Pref_LanguageChange_Key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hindi", summary(settings, R.string.Pref_LanguageChange_Key));
    }
}
