/*
 * Robolectric checks of the VPN method: consent, the tunnel the service builds with the typed
 * servers, the stop that reset triggers, and restarts without an intent. The service's private
 * builder is read through its shadow, ShadowVpnServiceBuilder, which records the servers and the
 * tunnel.
 */
package net.evrinex.dnschanger;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import net.evrinex.host.PhoneHost;
import net.evrinex.host.ShadowVpnServiceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnMethodTest {

    /**
     * shownDialogs counts every dialog shown since the test began, so it also proves no extra one
     * appeared; the latest must be up and carry the success text. WifiMethodTest uses this too.
     */
    static void assertSuccessDialog(Activity activity, int shownDialogs) {
        assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dns_change_success),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theTunnelUsesTheChosenServersUntilTheStopBroadcast() throws Exception {
        Activity activity = PhoneHost.launch();
        MainScreenTest.type(activity, "1.1.1.1", "9.9.9.9");
        activity.findViewById(R.id.fab).performClick();

        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(14, consent.requestCode);
        // Grants consent as the system dialog would, answering the same request the screen sent.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);

        Application application = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(application).getNextStartedService();
        // The service is built from the intent the screen started and given start flags 0 and
        // start id 1.
        MyVpnService service = Robolectric.buildService(MyVpnService.class, started).create().startCommand(0, 1).get();
        PhoneHost.run(1000);

        ShadowVpnServiceBuilder tunnel = Shadow.extract(ReflectionHelpers.getField(service, "builder"));
        assertEquals(Arrays.asList("1.1.1.1", "9.9.9.9"), tunnel.dnsServers);
        // A valid descriptor means the tunnel is open.
        assertTrue(tunnel.tunnel.getFileDescriptor().valid());
        assertSuccessDialog(activity, 1);

        activity.findViewById(R.id.tv_reset_dns).performClick();
        PhoneHost.run(300);
        // Reset closes the tunnel, the service stops itself, and a second success dialog shows.
        assertFalse(tunnel.tunnel.getFileDescriptor().valid());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertSuccessDialog(activity, 2);

        // With no tunnel left, a second reset adds no dialog.
        activity.findViewById(R.id.tv_reset_dns).performClick();
        PhoneHost.run(300);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aStickyRestartWithNoIntentDoesNotCrash() throws Exception {
        // Before any screen exists the tunnel stays up.
        MyVpnService service = Robolectric.buildService(MyVpnService.class, null).create().startCommand(0, 1).get();
        PhoneHost.run(300);
        ShadowVpnServiceBuilder tunnel = Shadow.extract(ReflectionHelpers.getField(service, "builder"));
        assertTrue(tunnel.tunnel.getFileDescriptor().valid());
        // onDestroy is called by hand to close this tunnel before the next service is built.
        service.onDestroy();

        // Now a screen exists; the sticky restart must still not crash with it in place.
        PhoneHost.launch();
        service = Robolectric.buildService(MyVpnService.class, null).create().startCommand(0, 1).get();
        PhoneHost.run(300);
        service.onDestroy();
    }
}
