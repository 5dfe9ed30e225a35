package org.telvonor.ims2;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher would and prints the screen it lands on with its visible
 * texts (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startServer();
        Host.hostLocationService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(first, launch).setup().get();
        Host.pump();
        for (Activity next = Host.follow(screen); next != null; next = Host.follow(screen)) {
            screen = next;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.println(Host.screenText(screen));
    }
}
