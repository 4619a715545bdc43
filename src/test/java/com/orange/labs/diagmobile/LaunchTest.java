/*
 * Checks the app's first steps: the splash activity, created, started and resumed by Robolectric,
 * shows the app name from resources in its title view, and AppStart.launch then gives the home
 * screen, an ActivityMain.
 */
package com.orange.labs.diagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.orange.labs.diagmobile.main.ActivityMain;
import com.orange.labs.diagmobile.main.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheAppNameAndHandsOverToTheHomeScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Read through the test application, so the expected name follows whatever resources and
        // locale the run uses.
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertEquals(appName, ((TextView) splash.findViewById(R.id.splash_screen_title)).getText().toString());

        Activity main = AppStart.launch(null);
        assertTrue(main instanceof ActivityMain);
    }
}
