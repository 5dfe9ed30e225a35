/*
 * Drives SubscribeActivity through its chain of lists. Each pick waits until the list shows
 * exactly the expected names, then taps one, and the next list must follow from that choice; the
 * prompt text is checked where it changes. The last pick subscribes and finishes the screen.
 * Running the whole walk twice for one user gives the toast for a first subscription, then the one
 * for a repeated one.
 */
package org.telvonor.ims2.ui.activity;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    /**
     * Names as the adapter's items print themselves. While no adapter is set the list is empty, so
     * the wait keeps polling.
     */
    private static List<String> items(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) names.add(adapter.getItem(i).toString());
        return names;
    }

    /** Waits for the list to show the expected names, then picks the given one. */
    private static void pick(SubscribeActivity screen, String name, String... expected) throws Exception {
        ListView list = screen.findViewById(R.id.list_db);
        assertTrue(Host.waitUntil(() -> items(list).equals(Arrays.asList(expected))));
        // The position is found by exact match; performItemClick passes it as both position and
        // id, with no view.
        int pos = items(list).indexOf(name);
        list.performItemClick(null, pos, pos);
    }

    private static SubscribeActivity subscribe() throws Exception {
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        TextView prompt = screen.findViewById(R.id.tv_as);
        pick(screen, "Uttar Pradesh", "Haryana", "Uttar Pradesh");
        pick(screen, "Mathura", "Agra", "Mathura");
        assertEquals("Select block from below:", prompt.getText().toString());
        pick(screen, "Chhata", "Chhata");
        // The tapped name is taken exactly, not the later name that contains it.
        pick(screen, "Kosi Kalan", "Kosi Kalan", "Kosi Kalan Dehat");
        assertEquals("Select village from below:", prompt.getText().toString());
        pick(screen, "Shahpur", "Kosi", "Shahpur");
        // Choosing the village ends the walk by finishing the screen.
        assertTrue(Host.waitUntil(screen::isFinishing));
        return screen;
    }

    @Test
    public void listsFollowEachChoiceThenSubscribeOnce() throws Exception {
        Host.startServer();
        Host.loggedIn("Ravi", "ravi.sub@example.com", "9810000601");
        subscribe();
        assertEquals("You have subscribed successfully", ShadowToast.getTextOfLatestToast());
        // The same choices a second time for the same user must not subscribe again.
        subscribe();
        assertEquals("You have already subscribed", ShadowToast.getTextOfLatestToast());
    }
}
