package net.evrinex.dnschanger.ads;

import android.content.Context;

/**
 * Shared state for one ad provider. The type is what AdChain matches when it picks the preferred
 * provider.
 */
public abstract class BaseAd implements AdSource {
    final Context context;
    final String name;
    final String extra;
    final String adUnitId;
    private final AdType adType;

    public BaseAd(Context context, AdType adType, String name, String extra, String adUnitId) {
        this.context = context;
        this.adType = adType;
        this.name = name;
        this.extra = extra;
        this.adUnitId = adUnitId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getName() {
        return name;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
