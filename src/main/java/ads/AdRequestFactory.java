/*
 * Supplies a plain ad request for banners and loads an interstitial that is shown from its load
 * callback as soon as loading succeeds; the loaded ad is never stored, so each call needs a fresh
 * load.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Builds the ad requests of the banners and loads the interstitial ads.
 */
public final class AdRequestFactory {
    // The ads SDK's published test unit for interstitials
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private AdRequestFactory() {
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The ad is shown as soon as it has loaded.
     */
    public static void showInterstitialAd(Activity activity) {
        // Only onAdLoaded is overridden, so if loading does not succeed nothing is shown and the
        // caller is not told.
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.show(activity);
            }
        });
    }
}
