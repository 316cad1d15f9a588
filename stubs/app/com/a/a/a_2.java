package com.a.a;

import android.util.Log;

/**
 * Stand-in for the crash reporter's kit, which no package registry serves. A handed exception is
 * reported to the log under the tag CrashReporter.
 */
public class a_2 {
    public static void a(Throwable throwable) {
        Log.e("CrashReporter", "Non-fatal exception", throwable);
    }
}
