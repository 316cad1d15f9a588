package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash reporter's starter, which no package registry serves. It only keeps what
 * the app starts it with; exceptions reach it through {@link com.a.a.a_2#a(Throwable)}.
 */
public class c {
    public static Context context;
    public static Object[] kits;

    public static void a(Context context, Object... kits) {
        c.context = context;
        c.kits = kits;
    }
}
