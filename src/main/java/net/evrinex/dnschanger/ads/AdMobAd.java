/*
 * Wraps Google Mobile Ads native express and interstitial ads behind AdSource so AdChain can use
 * them as one provider. Each load method builds a fresh SDK object, attaches a listener that
 * relays the SDK's loaded or failed event to the AdLoadListener, and starts an asynchronous
 * request. Each show method then swaps in a new listener that relays opened and closed events to
 * the AdCallback. Load must come before show, because the SDK objects exist only after a load.
 */
package net.evrinex.dnschanger.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobAd extends BaseAd {
    /**
     * Recreated on each load and only set by a load, so show must follow a successful load.
     */
    NativeExpressAdView nativeAdView;
    /**
     * Null until loadInterstitial first runs, so showInterstitial depends on an earlier load just
     * as nativeAdView does.
     */
    InterstitialAd interstitialAd;

    public AdMobAd(Context context, String interstitialAdUnitId, String extra, String nativeAdUnitId) {
        super(context, AdType.ADMOB, interstitialAdUnitId, extra, nativeAdUnitId);
    }

    @Override
    public boolean showInterstitial(final AdCallback callback) {
        // This listener replaces the one set in loadInterstitial, so load events no longer reach
        // the AdLoadListener; opening maps to onSuccess and closing to onDismissed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                if(callback != null)
                    callback.onSuccess();
                // The callback runs before the SDK's own handler.
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if(callback != null)
                    callback.onDismissed();
                super.onAdClosed();
            }
        });
        interstitialAd.show();
        if(callback != null)
            callback.onFailure();
        // Returns true whatever show did; the SDK's outcome reaches the caller only through the
        // callback.
        return true;
    }

    @Override
    public void loadNative(final AdLoadListener listener) {
        // A fresh view per load. It can have only one parent, so each load can be shown once.
        nativeAdView = new NativeExpressAdView(context);
        // Size in dp: 360 wide, 132 high.
        nativeAdView.setAdSize(new AdSize(360, 132));
        // Renders this view in software instead of with hardware acceleration.
        nativeAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        nativeAdView.setAdUnitId(getNativeAdUnitId());
        // Each SDK outcome is forwarded to the listener; when AdChain is that listener, onLoaded
        // records this provider's index and onFailed moves on to the next provider.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                if(listener != null)
                    listener.onFailed();
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                if(listener != null)
                    listener.onLoaded();
                super.onAdLoaded();
            }
        });
        // Requests from these devices get test ads.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("749B1281B9AB4FC2F3D8CFDEBE71D41C")
                .addTestDevice("C1EDD6B72F7F31887764B0056373588D")
                .addTestDevice("6079051E3BC765918443B0B73D8F6D90");
        // loadAd is asynchronous, so loadNative returns before success or failure is known and the
        // listener fires later.
        nativeAdView.loadAd(builder.build());
    }

    @Override
    public void loadInterstitial(final AdLoadListener listener) {
        // A new object per load drops any earlier ad, so a shown interstitial is never reused.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getInterstitialAdUnitId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(listener != null)
                    listener.onLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if(listener != null)
                    listener.onFailed();
                super.onAdFailedToLoad(i);
            }
        });
        // This request registers two of the three test devices used for native requests.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("C1EDD6B72F7F31887764B0056373588D")
                .addTestDevice("6079051E3BC765918443B0B73D8F6D90");
        interstitialAd.loadAd(builder.build());
    }

    @Override
    public boolean showNative(ViewGroup parent, final AdCallback callback) {
        // Replaces the load listener, so load callbacks stop firing once the ad is shown.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if(callback != null) callback.onDismissed();
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                if(callback != null) callback.onSuccess();
                super.onAdOpened();
            }
        });
        // The view loaded last is added to the caller's container as is, at the size set during
        // loading.
        parent.addView(nativeAdView);
        if(callback != null)
            callback.onFailure();
        // Always true; AdChain has already cleared its loaded index by the time this returns.
        return true;
    }
}
