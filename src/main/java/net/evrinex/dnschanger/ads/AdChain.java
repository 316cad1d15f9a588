/*
 * Chains several ad providers behind one AdSource, trying them in list order until one loads and
 * remembering which provider holds the ready ad. A load walks the list through asynchronous
 * callbacks: each failure moves on to the next provider, and the caller hears one onLoaded, or one
 * onFailed after the last provider fails. A show call uses the recorded index once and then clears
 * it, so each shown ad needs a fresh load. setType moves the provider of the chosen AdType to the
 * front of the given list, in place.
 */
package net.evrinex.dnschanger.ads;

import android.view.ViewGroup;

import java.util.List;

public class AdChain implements AdSource {
    public List<BaseAd> adProviders;
    private AdType selectedType;
    private int pendingIndex;
    /**
     * -1 means no native ad is ready; otherwise this is the position in adProviders of the
     * provider that loaded one.
     */
    private int loadedNativeIndex;
    private int loadedInterstitialIndex;

    public AdChain(AdType adType, List<BaseAd> ads) {
        this.adProviders = ads;
        setType(adType);
    }

    private void resetIndices() {
        pendingIndex = -1;
        loadedNativeIndex = -1;
        loadedInterstitialIndex = -1;
    }

    private void moveSelectedFirst() {
        if(adProviders != null && selectedType != null) {
            BaseAd selectedAd = null;
            for(int i = 0; i < adProviders.size(); i++) {
                // The loop does not stop at a match, so if several providers share the type, the
                // last one is picked.
                if(adProviders.get(i).getAdType().equals(selectedType)) {
                    selectedAd = adProviders.get(i);
                }
            }
            if(selectedAd != null) {
                // For example, [A, B, C] with C selected becomes [C, A, B].
                adProviders.remove(selectedAd);
                adProviders.add(0, selectedAd);
            }
        }
    }

    @Override
    public boolean showNative(ViewGroup parent, AdCallback callback) {
        if(loadedNativeIndex == -1) {
            return false;
        } else {
            adProviders.get(loadedNativeIndex).showNative(parent, callback);
            // Cleared so the same ad is not shown twice; showNative returns false until another
            // load succeeds.
            loadedNativeIndex = -1;
            return true;
        }
    }

    @Override
    public boolean showInterstitial(AdCallback callback) {
        if(loadedInterstitialIndex == -1) {
            return false;
        } else {
            adProviders.get(loadedInterstitialIndex).showInterstitial(callback);
            loadedInterstitialIndex = -1;
            return true;
        }
    }

    @Override
    public void loadNative(AdLoadListener listener) {
        loadNativeAt(0, listener);
    }

    @Override
    public void loadInterstitial(AdLoadListener listener) {
        loadInterstitialAt(0, listener);
    }

    // Tries each provider in order, falling back to the next one on failure.
    private void loadNativeAt(int index, AdLoadListener listener) {
        if(adProviders == null) {
            if(listener != null) listener.onFailed();
        }
        else {
            adProviders.get(index).loadNative(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    // index is the position this attempt used, captured by the callback.
                    loadedNativeIndex = index;
                    if (listener != null) listener.onLoaded();
                }

                @Override
                public void onFailed() {
                    // With three providers, failures at 0 and 1 go on to 2, and a failure at 2
                    // reports onFailed.
                    if (index < adProviders.size() - 1)
                        loadNativeAt(index + 1, listener);
                    else if (listener != null)
                        listener.onFailed();
                }
            });
        }
    }

    private void loadInterstitialAt(int index, AdLoadListener listener) {
        if(adProviders == null) {
            if(listener != null) listener.onFailed();
        }
        else {
            adProviders.get(index).loadInterstitial(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    loadedInterstitialIndex = index;
                    if (listener != null) listener.onLoaded();
                }

                @Override
                public void onFailed() {
                    if (index < adProviders.size() - 1)
                        loadInterstitialAt(index + 1, listener);
                    else if (listener != null)
                        listener.onFailed();
                }
            });
        }

    }

    public void setType(AdType adType) {
        this.selectedType = adType;
        // Indexes are cleared before the list is reordered, since stored positions would then
        // point at other providers.
        resetIndices();
        moveSelectedFirst();
    }
}
