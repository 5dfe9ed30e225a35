/*
 * Checks FirstScreen's routing: with no cached login it starts LoginActivity and finishes itself,
 * and with a login cached by Host.loggedIn the app launched through Host.launch lands on
 * MainActivity.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telvonor.ims2.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {
    @Test
    public void nobodyLoggedInLandsOnLogin() {
        Activity first = Robolectric.buildActivity(FirstScreen.class).setup().get();
        // Only the start request is checked; LoginActivity itself is never created in this test.
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void loggedInUserLandsOnMain() {
        Host.loggedIn("Asha", "asha@example.com", "9810000001");
        assertTrue(Host.launch() instanceof MainActivity);
    }
}
