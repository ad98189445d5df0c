/*
 * Wraps the Google Mobile Ads SDK behind one shared instance. initialize sets a test-device
 * request configuration and starts the SDK once per process. loadBanner fills a placeholder with
 * an adaptive banner while a shimmer view stands in. The interstitial pair keeps at most one
 * loaded ad in mInterstitialAd: loadInterstitialAd fills it from the load callback, and
 * showInterstitialAd consumes it, clears it and reloads after dismissal. The caller's
 * AdsClickListener is the point where flow resumes, whether the ad was shown, failed or absent.
 */
package move.app.sd.util;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import move.app.sd.R;

public class AdsConfig {
    /**
     * Flipped by the first initialize call; getAndSet makes every later call return before
     * touching the SDK again.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private ConsentInformation consentInformation;
    /**
     * Holds the one ready interstitial, or null when none has loaded or the last one was shown or
     * failed; written only from SDK callbacks and showInterstitialAd.
     */
    private InterstitialAd mInterstitialAd;

    private static AdsConfig instance = null;

    /**
     * Creates the instance lazily on first use and returns the same object afterwards, so the held
     * interstitial is shared across activities.
     */
    public static AdsConfig getInstance() {
        if (instance == null) {
            instance = new AdsConfig();
        }
        return instance;
    }

    /**
     * Initialize AdMob SDK once.
     */
    public void initialize(Application application) {
        // Initialize the Google Mobile Ads SDK.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Set ahead of MobileAds.initialize so that every request made afterwards carries these
        // test device ids.
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("", "B3EEABB8EE11C2BE770B684D95219ECB"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        // The completion callback does nothing, so no code here waits on the initialization
        // status.
        MobileAds.initialize(application, initializationStatus -> {

        });
    }

    /**
     * Loads a banner ad.
     */
    public void loadBanner(Activity activity) {
        // Requires the activity's layout to contain both banner_shimmer and banner_placeholder;
        // findViewById returns null otherwise and the calls that follow fail.
        ShimmerFrameLayout shimmerFrameLayout = activity.findViewById(R.id.banner_shimmer);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        FrameLayout adContainerView = activity.findViewById(R.id.banner_placeholder);
        // The container is hidden and emptied first, so a repeated call replaces the earlier
        // banner instead of adding a second AdView beside it; it becomes visible only in
        // onAdLoaded.
        adContainerView.setVisibility(View.GONE);
        adContainerView.removeAllViews();
        AdView adView = new AdView(activity);
        adView.setAdSize(getAdSize(activity));
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ad));
        adContainerView.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                // On failure both views are hidden, so no space stays reserved for the banner.
                adContainerView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                adContainerView.setVisibility(View.VISIBLE);

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units, the width the adaptive
     * banner size takes; 1080 px at density 2.75 gives 392 after truncation. The SDK then chooses
     * a height for the current orientation.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Interstitial Ad
     */
    public void loadInterstitialAd(Activity activity) {
        // Skips loading while an ad is already held, so a ready interstitial is never replaced.
        if (mInterstitialAd == null) {
            InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial_ad),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // After a failed load the field stays empty, and showInterstitialAd
                            // then calls the listener straight away.
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    public void showInterstitialAd(Activity activity, AdsClickListener adsClickListener) {
        // With no ad ready the listener fires at once, so callers can always continue their action
        // through onAdClosed.
        if (mInterstitialAd == null) {
            adsClickListener.onAdClosed();
            return;
        }

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                mInterstitialAd = null;
                adsClickListener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Cleared as soon as the ad is on screen, so a second show call during display
                // finds no ad and runs the listener directly rather than showing the same ad
                // again.
                mInterstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                mInterstitialAd = null;
                adsClickListener.onAdClosed();
                // The next interstitial is requested only after a dismissal; a failed show does
                // not reload here.
                loadInterstitialAd(activity);
            }
        });
        mInterstitialAd.show(activity);

    }

    /**
     * Callback through which callers resume after the interstitial step, whatever its outcome.
     */
    public interface AdsClickListener {
        void onAdClosed();
    }


}
