/*
 * Base for one ad provider: holds its Context, its AdType and the unit ids for interstitial and
 * native ads, which subclasses in this package read when they load and show. AdChain reads
 * getAdType to decide which provider goes first.
 */
package net.evrinex.dnschanger.ads;

import android.content.Context;

public abstract class BaseAd implements AdSource {
    final Context context;
    final String interstitialAdUnitId;
    final String extra;
    final String nativeAdUnitId;
    private final AdType adType;

    public BaseAd(Context context, AdType adType, String interstitialAdUnitId, String extra, String nativeAdUnitId) {
        this.context = context;
        this.adType = adType;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.extra = extra;
        this.nativeAdUnitId = nativeAdUnitId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public String getNativeAdUnitId() {
        return nativeAdUnitId;
    }
}
