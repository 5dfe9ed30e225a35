/*
 * Robolectric tests of the place search screen, opened from the navigation screen's search box or
 * microphone, with geocoding answered by Host.Geocoding. Setup and map inspection use
 * NavigationActivityTest's shared helpers: sign-in before each test, opening the map, setting the
 * location fix and finding markers. A typed query fills a suggestion list, and picking an item,
 * pressing the search key or going back each returns to the map, whose markers and camera target
 * are then checked.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.model.LocationDetails;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telvonor.ims2.ui.activity.NavigationActivityTest.CONNAUGHT_PLACE;
import static org.telvonor.ims2.ui.activity.NavigationActivityTest.fix;
import static org.telvonor.ims2.ui.activity.NavigationActivityTest.map;
import static org.telvonor.ims2.ui.activity.NavigationActivityTest.marker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geocoding.class)
public class SearchActivityTest {
    /**
     * Expected marker position and camera target once the Lotus Temple suggestion is picked.
     */
    private static final LatLng LOTUS_TEMPLE = new LatLng(28.5535, 77.2588);

    @Before
    public void user() {
        NavigationActivityTest.signedIn();
    }

    /** The search screen as the user opens it from the map's search box, with the user at Connaught Place. */
    private static SearchActivity search() {
        NavigationActivity nav = NavigationActivityTest.open();
        nav.findViewById(R.id.search_place).performClick();
        SearchActivity search = (SearchActivity) Host.follow(nav);
        // The location fix is set only after the search screen has opened.
        fix(CONNAUGHT_PLACE);
        return search;
    }

    private static String suggestions(Activity search) throws InterruptedException {
        ListAdapter list = ((ListView) search.findViewById(R.id.search_listivew)).getAdapter();
        // The wait's result is ignored, so a timeout yields an empty string and the caller's
        // contains checks fail instead.
        Host.waitUntil(() -> list.getCount() > 0);
        StringBuilder all = new StringBuilder();
        // Each entry ends with a newline, so contains("Lotus Temple\n") matches a whole primary
        // text rather than a prefix.
        for (int i = 0; i < list.getCount(); i++) all.append(((LocationDetails) list.getItem(i)).getPrimaryText()).append('\n');
        return all.toString();
    }

    @Test
    public void suggestionsStayInTheBoxAroundTheUserAndPickingOneShowsIt() throws Exception {
        SearchActivity search = search();
        ((EditText) search.findViewById(R.id.search_place)).setText("India");
        String shown = suggestions(search);
        assertTrue(shown, shown.contains("Lotus Temple\n") && shown.contains("Cyber City\n"));
        // Taj Mahal lies far outside the area around the user, so it must be filtered out even
        // though the query matches it.
        assertTrue(shown, !shown.contains("Taj Mahal"));

        ListView list = search.findViewById(R.id.search_listivew);
        int lotus = 0;
        while (!"Lotus Temple".equals(((LocationDetails) list.getAdapter().getItem(lotus)).getPrimaryText())) lotus++;
        list.performItemClick(null, lotus, 0);
        Activity nav = Host.follow(search);
        GoogleMap map = map(nav);
        assertEquals(LOTUS_TEMPLE, marker(map, "Lotus Temple").getPosition());
        assertEquals(LOTUS_TEMPLE, map.getCameraPosition().target);
        // Moving the user's fix afterwards must not pull the camera off the picked place.
        fix(new LatLng(28.6, 77.2));
        assertEquals(LOTUS_TEMPLE, map.getCameraPosition().target);
    }

    @Test
    public void searchKeyWithoutSuggestionsFindsTheTextWithTheGeocoder() throws Exception {
        Address village = new Address(Locale.getDefault());
        village.setFeatureName("Hauz Khas Village");
        village.setLatitude(28.5543);
        village.setLongitude(77.1940);
        // Adds a named address that the geocoding shadow can return for the typed text.
        Host.Geocoding.named.add(village);
        SearchActivity search = search();
        EditText box = search.findViewById(R.id.search_place);
        box.setText("Hauz Khas Village");
        // About 300 ms of sleeping and pumping (10 rounds of 30 ms) lets pending suggestion work
        // finish before the search key is pressed.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            Host.pump();
        }
        // Pressing the search key must resolve the typed text through the geocoder and return to
        // the map.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity nav = Host.follow(search);
        GoogleMap map = map(nav);
        assertEquals(new LatLng(28.5543, 77.1940), marker(map, "Hauz Khas Village").getPosition());
        assertEquals(new LatLng(28.5543, 77.1940), map.getCameraPosition().target);
    }

    @Test
    public void voiceFillsTheBoxAndBackReturnsToTheMap() throws Exception {
        NavigationActivity nav = NavigationActivityTest.open();
        nav.findViewById(R.id.mic).performClick();
        SearchActivity search = (SearchActivity) Host.follow(nav);
        fix(CONNAUGHT_PLACE);
        // peek leaves the started intent queued; the recognizer's result is then sent back against
        // it.
        Intent asked = shadowOf(search).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("lotus temple");
        // Recognizer results arrive as a string list in EXTRA_RESULTS; the single entry must
        // become the box text.
        shadowOf(search).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("lotus temple", ((TextView) search.findViewById(R.id.search_place)).getText().toString());
        assertTrue(suggestions(search).contains("Lotus Temple"));

        // Back must return to the map with an empty search box and no marker for the suggestion
        // that was only listed.
        search.onBackPressed();
        nav = (NavigationActivity) Host.follow(search);
        GoogleMap map = map(nav);
        assertEquals("", ((TextView) nav.findViewById(R.id.search_place)).getText().toString());
        assertNull(marker(map, "Lotus Temple"));
    }
}
