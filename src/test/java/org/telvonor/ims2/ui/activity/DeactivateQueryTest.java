package org.telvonor.ims2.ui.activity;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.model.ReportsModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeactivateQueryTest {
    /**
     * ShadowToast.reset before the click means an earlier toast with the same text cannot satisfy
     * the wait; the result is false when the text does not appear before waitUntil gives up.
     */
    private static boolean submit(Activity screen, String number, String toast) throws Exception {
        ((EditText) screen.findViewById(R.id.qryNum)).setText(number);
        ShadowToast.reset();
        screen.findViewById(R.id.submit_query).performClick();
        return Host.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeLoopDeactivatesAReportByItsNumber() throws Exception {
        Host.startServer();
        ReportsModel report = new ReportsModel.Builder().setEmailId("nila.loop@example.com").setId("loop-1")
                .setMessage("Pothole").build();
        assertEquals("success", JsonToJava.post("https://reports.example/ims/Reports.php", report, ReportsModel.class));
        JsonArray stored = JsonParser.parseString(JsonToJava.post("https://reports.example/ims/StoredReports.php",
                new JsonObject(), JsonObject.class)).getAsJsonArray();
        String number = null;
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).getAsJsonObject().get("mId").getAsString().equals("loop-1")) {
                // The query number is the 1-based position of the stored report, so array index 2
                // gives "3"; if several entries have mId loop-1 the last one wins, and number
                // stays null when none matches.
                number = String.valueOf(i + 1);
            }
        }

        Host.loggedIn("Nila", "nila.loop@example.com", "9810000401");
        Host.hostLocationService();
        MainActivity main = (MainActivity) Host.follow(Robolectric.buildActivity(FirstScreen.class).setup().get());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.close_loop, 0);
        Activity close = Host.follow(main);
        assertTrue(close instanceof DeacitvateQuery);

        close.findViewById(R.id.submit_query).performClick();
        // With the field still empty, the click must leave the "Required field" error on the
        // number field.
        assertEquals("Required field", String.valueOf(((EditText) close.findViewById(R.id.qryNum)).getError()));
        assertTrue(submit(close, number, "Query deactivated"));
        assertTrue(submit(close, "999999", "No query found"));
    }
}
