/*
 * Exercises AdsConfig's interstitial, banner and startup paths on a running AppManagerActivity
 * built from the sample APPS. It also checks the scheduled job's return values. A shown
 * interstitial surfaces as the latest ShadowDialog, and dismissing it is what releases the waiting
 * action. Screens.idle runs the main-thread work that load and dismissal callbacks queue.
 */
package move.app.sd;

import static move.app.sd.Screens.APPS;
import static move.app.sd.Screens.idle;
import static move.app.sd.Screens.startAppManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.firebase.jobdispatcher.JobParameters;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import move.app.sd.util.AdsConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void withNoAdHeldTheActionGoesOnAtOnce() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        AtomicInteger actions = new AtomicInteger();
        // Nothing has been loaded yet, so the action must already have run by the time
        // showInterstitialAd returns.
        AdsConfig.getInstance().showInterstitialAd(activity, actions::incrementAndGet);
        assertEquals(1, actions.get());
    }

    @Test
    public void aHeldAdIsShownAndTheActionWaitsForItsDismissalThenTheNextIsPreloaded() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        InterstitialAd.fillNextLoadForTest();
        AdsConfig.getInstance().loadInterstitialAd(activity);
        idle();

        // The next load is armed again before showing, because showing is expected to preload the
        // following ad. The second half of the test depends on that preload being held.
        InterstitialAd.fillNextLoadForTest();
        AtomicInteger actions = new AtomicInteger();
        AdsConfig.getInstance().showInterstitialAd(activity, actions::incrementAndGet);
        assertEquals(0, actions.get());
        // Dismissing the ad and then idling is what runs the deferred action, taking the count
        // from 0 to 1.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(1, actions.get());

        // the preloaded ad is held, so the next action waits for it too
        AdsConfig.getInstance().showInterstitialAd(activity, actions::incrementAndGet);
        assertEquals(1, actions.get());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(2, actions.get());
    }

    @Test
    public void aBannerThatFailsToLoadHidesShimmerAndBanner() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        // No load was armed, so this load is expected to fail. The shimmer stays visible only
        // until idle delivers that failure.
        AdsConfig.getInstance().loadBanner(activity);
        View shimmer = activity.findViewById(R.id.banner_shimmer);
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        idle();
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_placeholder).getVisibility());
    }

    @Test
    public void adsStartOnceThoughConsentCallbackAndDirectCheckBothReachIt() throws Exception {
        // the first start stores consent, so the next one may request ads at once
        startAppManager(APPS);
        // Only create has run, so any AdView here was added during onCreate. After start, resume
        // and idle, the banner must still hold that same instance, meaning the later path added no
        // second one.
        ActivityController<AppManagerActivity> again = Robolectric.buildActivity(AppManagerActivity.class).create();
        ViewGroup banner = again.get().findViewById(R.id.banner_placeholder);
        View adView = banner.getChildAt(0);
        assertTrue(adView instanceof AdView);
        again.start().resume().visible();
        idle();
        assertSame(adView, banner.getChildAt(0));
    }

    @Test
    public void scheduledJobReportsDoneAndNotToBeRescheduled() {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        // False from onStartJob says no work is still running. False from onStopJob says the job
        // should not be retried.
        JobParameters job = new JobParameters() {
        };
        assertFalse(service.onStartJob(job));
        assertFalse(service.onStopJob(job));
    }
}
