/*
 * Loads native and interstitial ads through a listener, then shows them with a callback; native
 * ads go into a given parent view.
 */
package net.evrinex.dnschanger.ads;

import android.view.ViewGroup;

public interface AdSource {
    void loadNative(AdLoadListener listener);
    boolean showNative(ViewGroup parent, AdCallback callback);
    boolean showInterstitial(AdCallback callback);
    void loadInterstitial(AdLoadListener listener);
}
