/*
 * Wraps Audience Network native and interstitial ads behind AdSource for use in AdChain. Each load
 * method creates a new SDK object for the unit id, whose listener forwards onAdLoaded and onError
 * to the AdLoadListener and ignores clicks. Each show method installs a new listener that passes
 * clicks, display and dismissal to the AdCallback. Native ads are drawn with the SDK's template
 * renderer into the caller's container. Unlike the interstitial, which reports the SDK's show
 * result, showNative always returns true.
 */
package net.evrinex.dnschanger.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import net.evrinex.dnschanger.R;

public class FacebookAd extends BaseAd {
    /**
     * Both SDK objects are null until their load method runs, so each show method needs a prior
     * load.
     */
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;

    public FacebookAd(Context context, String interstitialAdUnitId, String extra, String nativeAdUnitId) {
        super(context, AdType.FACEBOOK, interstitialAdUnitId, extra, nativeAdUnitId);
        // Test devices are registered globally, once for each instance created.
        AdSettings.addTestDevice("0bd0511a16ae9b62dc6701b6a27100a9");
        AdSettings.addTestDevice("bcdab4d07465238c08662943f3a3f387");
    }

    @Override
    public boolean showInterstitial(final AdCallback callback) {
        // Replaces the load listener; load errors and load events after this point are ignored.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            // Here a click, not the ad appearing, is what counts as success.
            @Override
            public void onAdClicked(Ad ad) {
                if(callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if(callback != null)
                    callback.onFailure();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(callback != null)
                    callback.onDismissed();
            }
        });
        // The SDK's result is passed on, so false means nothing was displayed.
        return interstitialAd.show();
    }

    @Override
    public void loadNative(final AdLoadListener listener) {
        // Replaces any earlier native ad, so showNative always renders the one loaded last.
        nativeAd = new NativeAd(context, getNativeAdUnitId());
        // Only the load outcome is forwarded; a click during loading reaches no one.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(listener != null)
                    listener.onFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(listener != null)
                    listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        // Asynchronous: the listener is called later with exactly one of onAdLoaded or onError.
        nativeAd.loadAd();
    }

    @Override
    public void loadInterstitial(final AdLoadListener listener) {
        interstitialAd = new InterstitialAd(context, getInterstitialAdUnitId());
        // Display and dismissal are left empty because showInterstitial installs its own listener
        // before showing.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(listener != null)
                    listener.onFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(listener != null)
                    listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // Returns at once; the outcome arrives through the listener above.
        interstitialAd.loadAd();
    }

    @Override
    public boolean showNative(ViewGroup parent, final AdCallback callback) {
        // Replaces the load listener, so only clicks reach the callback now.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                if(callback != null) callback.onSuccess();
            }
        });
        // Rendered at the SDK's fixed 120-high template.
        View view = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_120);
        // The gray color resource is applied to the rendered view before it is added, so the row
        // shows it behind the template.
        view.setBackgroundColor(context.getResources().getColor(R.color.gray));
        parent.addView(view);
        // Always true; unlike showInterstitial, no SDK result is checked here.
        return true;
    }
}
