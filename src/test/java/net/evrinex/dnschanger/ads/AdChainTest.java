/*
 * Plain JUnit checks of AdChain's order and fallback. Fake providers and a recording listener
 * append to one calls list, so each test compares the exact sequence of loads, listener results
 * and shows; views and callbacks are passed as null since the fakes never touch them.
 */
package net.evrinex.dnschanger.ads;

import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdChainTest {
    /**
     * JUnit builds a new instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    /** A provider whose loads all succeed or all fail, and that records what it is asked to do. */
    private class FakeAd extends BaseAd {
        private final boolean loads;

        FakeAd(AdType type, boolean loads) {
            // No context or ids are needed, as nothing here reaches a real ad network.
            super(null, type, "", "", "");
            this.loads = loads;
        }

        private void load(AdLoadListener listener) {
            calls.add("load " + getAdType());
            if (loads) listener.onLoaded(); else listener.onFailed();
        }

        @Override public void loadNative(AdLoadListener listener) { load(listener); }
        @Override public void loadInterstitial(AdLoadListener listener) { load(listener); }
        /**
         * List.add always returns true, so a show reports success after recording it.
         */
        @Override public boolean showNative(ViewGroup parent, AdCallback callback) { return calls.add("show " + getAdType()); }
        @Override public boolean showInterstitial(AdCallback callback) { return calls.add("show " + getAdType()); }
    }

    private AdLoadListener recorder() {
        return new AdLoadListener() {
            @Override public void onLoaded() { calls.add("loaded"); }
            @Override public void onFailed() { calls.add("failed"); }
        };
    }

    @Test
    public void theSelectedTypeGoesFirstAndAFailureTriesTheNext() {
        // FACEBOOK is listed second but selected, so it loads first; it fails, so ADMOB is tried
        // next.
        AdChain chain = new AdChain(AdType.FACEBOOK, new ArrayList<BaseAd>(Arrays.asList(
                new FakeAd(AdType.ADMOB, true), new FakeAd(AdType.FACEBOOK, false))));
        chain.loadNative(recorder());
        assertTrue(chain.showNative(null, null));
        // The loaded ad is shown once; a second show finds none.
        assertFalse(chain.showNative(null, null));
        assertEquals(Arrays.asList("load FACEBOOK", "load ADMOB", "loaded", "show ADMOB"), calls);
    }

    @Test
    public void theListenerHearsOnFailedOnlyWhenTheLastFails() {
        AdChain chain = new AdChain(AdType.NONE, new ArrayList<BaseAd>(Arrays.asList(
                new FakeAd(AdType.ADMOB, false), new FakeAd(AdType.FACEBOOK, false))));
        chain.loadInterstitial(recorder());
        assertFalse(chain.showInterstitial(null));
        // Only one failed, after the last provider fails, and nothing shows.
        assertEquals(Arrays.asList("load ADMOB", "load FACEBOOK", "failed"), calls);
    }
}
