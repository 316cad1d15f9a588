/*
 * Keeps a rating reminder's state in a private preferences file: init stores the wait in hours on
 * every call but the first start time only once, and show compares them with the clock and opens a
 * dialog once the wait is over. Pressing rate sets a flag that silences show for good; the later
 * button does nothing, so the dialog returns on the next show.
 */
package net.evrinex.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import net.evrinex.dnschanger.R;

/**
 * Asks the user to rate the app once the given number of hours has passed since its first start,
 * until the user rates it.
 */
public class AppRatePrompt {
    private static final String PREFS = "app_rate_prompt";
    private static final String FIRST_START = "first_start";
    private static final String WAIT_HOURS = "wait_hours";
    private static final String RATED = "rated";

    public static void init(Context context, int hours) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt(WAIT_HOURS, hours);
        if (!prefs.contains(FIRST_START)) {
            editor.putLong(FIRST_START, System.currentTimeMillis());
        }
        editor.apply();
    }

    public static void show(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // HOUR_IN_MILLIS is a long, so the product cannot overflow an int. Without init the wait
        // is 0 and the start defaults to now, so the dialog shows at once; with 24 hours and a
        // start 25 hours ago, 25 h is not under 24 h, so it shows.
        long waitMillis = prefs.getInt(WAIT_HOURS, 0) * DateUtils.HOUR_IN_MILLIS;
        if (prefs.getBoolean(RATED, false)
                || System.currentTimeMillis() - prefs.getLong(FIRST_START, System.currentTimeMillis()) < waitMillis) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store is opened, so the prompt stops even
                        // when no store app can take the link.
                        prefs.edit().putBoolean(RATED, true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
