package net.evrinex.dnschanger;

import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.f;

public class AnalyticsHelper {
    private static f tracker;

    public static void initTracker(Context context) {
        tracker = getTracker(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    synchronized static f getTracker(Context context) {
        if (tracker == null) { //Create new tracker if not exist
            tracker = c.a(context).a("UA-XXXXXXXX-X");
            return tracker;
        } else { //Don't duplicate the same tracker
            return tracker;
        }
    }

    /**
     * Relies on initTracker, called from MyApplication.onCreate, having set tracker first.
     */
    public synchronized static void sendEvent(String category, String value) {
        tracker.a(new d.a_2()
                .a(category)
                .b(value)
                .a());
    }
}
