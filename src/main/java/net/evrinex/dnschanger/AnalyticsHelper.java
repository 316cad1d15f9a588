/*
 * Keeps one Google Analytics tracker for the whole app and sends events through it. getTracker
 * creates the tracker on its first call and returns that same one afterwards. sendEvent reads the
 * field directly, so initTracker must have run first.
 */
package net.evrinex.dnschanger;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
    private static Tracker tracker;

    public static void initTracker(Context context) {
        tracker = getTracker(context);
    }

    /**
     * Synchronized, so two threads calling at once still create only one tracker.
     */
    synchronized static Tracker getTracker(Context context) {
        if (tracker == null) { //Create new tracker if not exist
            tracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
            return tracker;
        } else { //Don't duplicate the same tracker
            return tracker;
        }
    }

    public synchronized static void sendEvent(String category, String value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(value)
                .build());
    }
}
