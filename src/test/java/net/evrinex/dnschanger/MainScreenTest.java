/*
 * Robolectric checks of the main screen started as from the manifest: its views, the server
 * picker, address checks with their error snackbars, the drawer's store links and the analytics
 * helper. errorSnackbar and type are reused by the VPN and Wi-Fi method tests, so changing them
 * changes those too.
 */
package net.evrinex.dnschanger;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.evrinex.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The text of the snackbar on the screen, after checking that it is shown as an error. */
    static String errorSnackbar(Activity activity) {
        // Runs posted work so a snackbar shown after a click is in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Walking up two parents to the bar relies on the support library's snackbar layout; the
        // red background marks an error, and the cast fails if that background is not a plain
        // colour.
        View bar = (View) text.getParent().getParent();
        assertEquals(ContextCompat.getColor(activity, R.color.red_800), ((ColorDrawable) bar.getBackground()).getColor());
        return text.getText().toString();
    }

    /**
     * Sets both DNS fields directly, without key events or focus changes.
     */
    static void type(Activity activity, String dns1, String dns2) {
        ((TextView) activity.findViewById(R.id.input_dns1)).setText(dns1);
        ((TextView) activity.findViewById(R.id.input_dns2)).setText(dns2);
    }

    @Test
    public void startsFromTheManifestWithTheMainScreen() throws Exception {
        Activity activity = PhoneHost.launch();
        assertTrue(activity instanceof Main2Activity);
        for (int id : new int[]{R.id.toolbar, R.id.input_dns1, R.id.input_dns2, R.id.sc_dns_algorithm, R.id.fab}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(activity.getString(R.string.app_name), ((Main2Activity) activity).getSupportActionBar().getTitle());
    }

    @Test
    public void pickingAServerLeavesOutTheOtherFieldsAndFillsTextAndHint() throws Exception {
        Activity activity = PhoneHost.launch();
        type(activity, "", "8.8.8.8");
        // Tapping the first field's layout opens the server picker dialog.
        activity.findViewById(R.id.input_layout_dns1).performClick();

        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The list has no children until measured and laid out; 2000 pixels of height lets every
        // row be created so each can be checked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String[] servers = activity.getResources().getStringArray(R.array.dns_list);
        // One entry is dropped: the server already typed in the other field.
        assertEquals(servers.length - 1, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse("8.8.8.8".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_dns_value)).getText().toString()));
        }
        // Row 0 is expected to fill in servers[1], so the left-out server must be the array's
        // first; reordering dns_list breaks these asserts.
        list.getChildAt(0).performClick();

        TextView dns1 = activity.findViewById(R.id.input_dns1);
        assertEquals(servers[1], dns1.getText().toString());
        // The hint takes the name at the same index of dns_name_list, so the two arrays must stay
        // parallel.
        assertEquals(activity.getResources().getStringArray(R.array.dns_name_list)[1], dns1.getHint().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBadAddressInEitherFieldShowsItsError() throws Exception {
        Activity activity = PhoneHost.launch();
        // Three parts fail the first field's format check; below, a host name fails the second's.
        type(activity, "8.8.8", "8.8.4.4");
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.error_dns1_format_not_available), errorSnackbar(activity));

        // A fresh screen, so the first snackbar cannot answer the second check.
        activity = PhoneHost.launch();
        type(activity, "8.8.8.8", "dns.example");
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.error_dns2_format_not_available), errorSnackbar(activity));
    }

    @Test
    public void aDrawerItemClosesTheDrawerAndOpensItsStorePage() throws Exception {
        Main2Activity activity = (Main2Activity) PhoneHost.launch();
        // false opens the drawer without animation, so it starts fully open.
        activity.drawerLayout.openDrawer(android.view.Gravity.START, false);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_item_backgammon, 0);
        for (int frame = 0; frame < 10; frame++) { // the drawer slides shut as frames are drawn
            // Ten steps of 100 ms, each followed by computeScroll, which moves the drawer's
            // settling slide on.
            PhoneHost.run(100);
            activity.drawerLayout.computeScroll();
        }

        assertFalse(activity.drawerLayout.isDrawerOpen(android.view.Gravity.START));
        // The store link carries a URL-encoded referrer naming the source, medium and term.
        assertEquals("market://details?id=com.example.backgammon"
                        + "&referrer=utm_source%3Ddns_changer%26utm_medium%3Dleftmenu%26utm_term%3Dbackgammon",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // On a phone with no store app the tap opens nothing, and the app stays up.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes a start with no matching activity throw
        // ActivityNotFoundException, so the app must catch it for the screen to stay up.
        navigation.getMenu().performIdentifierAction(R.id.nav_item_rate_us, 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendEventReachesTheAppsTracker() throws Exception {
        PhoneHost.launch();
        // Lets the analytics library's debug lines under GAv4 reach ShadowLog.
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
        AnalyticsHelper.sendEvent("dns", "changed");
        // Gives the tracker a second to dispatch the hit.
        PhoneHost.run(1000);

        String hit = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Keeps the last delivery line, which should be the event just sent.
            if (item.msg.startsWith("Hit delivery requested")) {
                hit = item.msg;
            }
        }
        assertNotNull(hit);
        // ec, ea and t are the Measurement Protocol's event category, event action and hit type.
        assertTrue(hit, hit.contains("ec=dns") && hit.contains("ea=changed") && hit.contains("t=event"));
    }
}
