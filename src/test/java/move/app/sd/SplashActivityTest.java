/*
 * Checks the splash timing on Robolectric's paused looper: the logo and text show at once, and the
 * Get Started button appears only when four seconds have passed. At that point the progress view
 * is gone, and a click on the button opens the app manager and finishes the splash.
 */
package move.app.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void getStartedShowsAfterFourSecondsAndOpensTheAppManager() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View getStarted = splash.findViewById(R.id.splash_get_started);
        // 3900 ms is just short of four seconds, so the button must still be hidden; the next 100
        // ms crosses the mark.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_logo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_text).getVisibility());
        assertEquals(View.INVISIBLE, getStarted.getVisibility());

        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_progress).getVisibility());

        getStarted.performClick();
        // getNextStartedActivity returns null if the click started nothing, which would fail on
        // the next line.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
