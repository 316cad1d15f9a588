/*
 * Drives the rating prompt through the main screen's success dialog: before the wait the success
 * dialog stays on top, after a backdated first start the prompt appears, and once rated it never
 * returns.
 */
package net.evrinex.dnschanger;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.widget.TextView;

import net.evrinex.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRatePromptTest {

    /** Shows the success dialog, presses its OK and returns the title of the dialog on the screen after that. */
    private static String afterSuccess(Main2Activity activity) {
        activity.showSuccessDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK press posted, so a prompt opened by it is on screen before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void asksOnceTheWaitIsOverUntilTheUserRates() throws Exception {
        Main2Activity activity = (Main2Activity) PhoneHost.launch();
        String success = activity.getString(R.string.success);
        assertEquals(success, afterSuccess(activity));

        // The file and key names copy AppRatePrompt's private constants; 25 hours back is expected
        // to pass the wait the app sets, and commit writes it before the next show reads it.
        activity.getSharedPreferences("app_rate_prompt", Context.MODE_PRIVATE).edit()
                .putLong("first_start", System.currentTimeMillis() - 25 * DateUtils.HOUR_IN_MILLIS).commit();
        assertEquals(activity.getString(R.string.rate_title), afterSuccess(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=net.evrinex.dnschanger", shadowOf(activity).getNextStartedActivity().getDataString());

        // The rated flag now stops the prompt, so the success dialog is the last one again.
        assertEquals(success, afterSuccess(activity));
    }
}
