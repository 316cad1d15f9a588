/*
 * Robolectric checks of the Wi-Fi method, which rewrites the connected network's saved
 * configuration through RootDnsChanger. connectToWifi fakes a connected Wi-Fi network with a fixed
 * lease, and the tests overwrite Build.VERSION.SDK_INT to choose the branch before or from 5.0, so
 * restoreSdk must put the real value back after each test.
 */
package net.evrinex.dnschanger;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import net.evrinex.dnschanger.root.ReflectionUtils;
import net.evrinex.host.PhoneHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiMethodTest {
    /**
     * Read when the test instance is built, before any test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Connects the phone to a Wi-Fi network and returns its id; without a configuration it has none. */
    private int connectToWifi(boolean configured) {
        // A connected network of Wi-Fi type is what isOnWifi looks for.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Unconfigured, the connection gets id 7, which no network added in these tests has, so no
        // saved configuration matches.
        int networkId = configured ? wifiManager.addNetwork(new WifiConfiguration()) : 7;
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setNetworkId(networkId);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0501a8c0; // 192.168.1.5
        dhcpInfo.gateway = 0x0101a8c0;
        dhcpInfo.netmask = 0x00ffffff;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        return networkId;
    }

    private Activity wifiMethodWith(String dns1, String dns2) throws Exception {
        Activity activity = PhoneHost.launch();
        // Picks the Wi-Fi method with the switch before the fields are filled.
        activity.findViewById(R.id.sc_dns_algorithm).performClick();
        MainScreenTest.type(activity, dns1, dns2);
        return activity;
    }

    private IpConfiguration ipConfiguration(int networkId) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (config.networkId == networkId) {
                return config.getIpConfiguration();
            }
        }
        // Fails the test when the network was never added or has been removed.
        throw new AssertionError("no configuration " + networkId);
    }

    @Test
    public void setsAndResetsTheConnectedNetworksDnsServers() throws Exception {
        int networkId = connectToWifi(true);
        // 21 is 5.0, so the hidden StaticIpConfiguration setters are used.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        Activity activity = wifiMethodWith("1.1.1.1", "9.9.9.9");
        activity.findViewById(R.id.fab).performClick();
        // Lets the work started by the click and its success dialog finish.
        PhoneHost.run(200);

        IpConfiguration changed = ipConfiguration(networkId);
        assertEquals(IpConfiguration.IpAssignment.STATIC, changed.getIpAssignment());
        assertEquals(Arrays.asList(InetAddresses.parseNumericAddress("1.1.1.1"), InetAddresses.parseNumericAddress("9.9.9.9")),
                changed.getStaticIpConfiguration().getDnsServers());
        // Address from the lease and prefix from the mask's bit count.
        assertEquals("192.168.1.5/24", changed.getStaticIpConfiguration().getIpAddress().toString());
        assertEquals("192.168.1.1", changed.getStaticIpConfiguration().getGateway().getHostAddress());
        VpnMethodTest.assertSuccessDialog(activity, 1);

        activity.findViewById(R.id.tv_reset_dns).performClick();
        PhoneHost.run(200);
        assertEquals(IpConfiguration.IpAssignment.DHCP, ipConfiguration(networkId).getIpAssignment());
        VpnMethodTest.assertSuccessDialog(activity, 2);
    }

    @Test
    public void reflectionReachesPrivateFieldsOfTheNetworkSettings() throws Exception {
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addDnsServer(InetAddresses.parseNumericAddress("1.1.1.1"));
        // getDeclaredFieldAs must give the same list the public getter reads.
        assertEquals(linkProperties.getDnsServers(), ReflectionUtils.getDeclaredFieldAs(linkProperties, "mDnses", List.class));
        // A written private field must be what the getter then returns.
        ReflectionUtils.setDeclaredField(linkProperties, "mIfaceName", "wlan0");
        assertEquals("wlan0", linkProperties.getInterfaceName());
    }

    @Test
    public void refusesWhereTheWifiMethodCannotWork() throws Exception {
        // No network is set up yet, so the method is refused as not on Wi-Fi.
        Activity activity = wifiMethodWith("1.1.1.1", "9.9.9.9");
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.error_only_wifi_available_for_this_method), MainScreenTest.errorSnackbar(activity));

        // Wi-Fi is up but the version is the framework's own, which the screen refuses with the
        // above-Lollipop error; only the faked 21 passes.
        connectToWifi(true);
        activity = wifiMethodWith("1.1.1.1", "9.9.9.9");
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.error_old_way_not_available_above_lollipop), MainScreenTest.errorSnackbar(activity));
    }

    @Test
    public void failuresShowTheErrorAndReachTheCrashReporter() throws Exception {
        // Unconfigured, changeDns calls onFailure and the screen suggests the other method.
        connectToWifi(false);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        Activity activity = wifiMethodWith("1.1.1.1", "9.9.9.9");
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.error_change_dns_use_new_method), MainScreenTest.errorSnackbar(activity));

        // Before 5.0 the configuration's own fields are rewritten; this framework has none of them.
        connectToWifi(true);
        // 19 takes the pre-5.0 branch; reset reflects on a field this framework lacks, so
        // NoSuchFieldException is thrown and handed to the crash reporter, which logs it under
        // CrashReporter.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        activity = wifiMethodWith("1.1.1.1", "9.9.9.9");
        activity.findViewById(R.id.tv_reset_dns).performClick();
        assertEquals(activity.getString(R.string.error_change_dns), MainScreenTest.errorSnackbar(activity));
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("CrashReporter");
        // Exactly one report: the first case, a callback failure rather than an exception, reports
        // nothing.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).throwable instanceof NoSuchFieldException);
    }
}
