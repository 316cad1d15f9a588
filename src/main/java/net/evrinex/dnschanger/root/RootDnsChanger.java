/*
 * Rewrites the saved configuration of the Wi-Fi network the phone is connected to, either to a
 * static setup with chosen DNS servers or back to DHCP. Both public operations look up the
 * configuration whose network id matches the current connection, set its IP assignment, and pass
 * it to save, which writes it through WifiManager and reconnects. The ResultCallback hears
 * onFailure when no configuration matches or the update is refused, and onSuccess otherwise.
 * Exceptions from reflection or address parsing are not caught here, so they leave the method
 * without either callback being called.
 */
package net.evrinex.dnschanger.root;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the DNS servers of the connected Wi-Fi network by rewriting its configuration: through
 * WifiConfiguration's public fields before Android 5.0, through its hidden setters on 5.0.
 * Reflection failures are thrown to the caller.
 */
public class RootDnsChanger {

    /**
     * True only for a connected Wi-Fi network; with no active network getActiveNetworkInfo gives
     * null and the result is false.
     */
    public boolean isOnWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Makes the connected network static with the given DNS servers in their order, keeping the
     * phone's current address and gateway.
     */
    public void changeDns(Context context, List<String> dnsServers, ResultCallback callback) throws Exception {
        WifiManager wifiManager = getWifiManager(context);
        WifiConfiguration config = getConnectedConfiguration(wifiManager);
        // No saved configuration carries the connected network's id, so there is nothing to
        // rewrite; the callback hears of it and no exception is thrown.
        if (config == null) {
            callback.onFailure();
            return;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // The static setup keeps the address and gateway of the current DHCP lease, so the phone
        // stays at the same place on its network.
        InetAddress address = toInetAddress(dhcpInfo.ipAddress);
        InetAddress gateway = toInetAddress(dhcpInfo.gateway);
        List<InetAddress> dnsAddresses = new ArrayList<>();
        for (String dns : dnsServers) {
            // All servers are parsed before the configuration is touched, so a server that cannot
            // be parsed or resolved throws here and leaves the network as it was.
            dnsAddresses.add(InetAddress.getByName(dns));
        }
        Object linkAddress = ReflectionUtils.newInstanceWithArgs("android.net.LinkAddress",
                new Class<?>[]{InetAddress.class, int.class}, new Object[]{address, Integer.bitCount(dhcpInfo.netmask)});

        setIpAssignment(config, "STATIC");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Object linkProperties = ReflectionUtils.getPublicField(config, "linkProperties");
            // Before 5.0 the lists inside linkProperties are changed in place; each is cleared
            // first so the result holds exactly one address, one route through the gateway and the
            // servers in their given order.
            List<Object> linkAddresses = (List<Object>) ReflectionUtils.getDeclaredField(linkProperties, "mLinkAddresses");
            linkAddresses.clear();
            linkAddresses.add(linkAddress);
            List<Object> routes = (List<Object>) ReflectionUtils.getDeclaredField(linkProperties, "mRoutes");
            routes.clear();
            routes.add(ReflectionUtils.newInstanceWithArgs("android.net.RouteInfo",
                    new Class<?>[]{InetAddress.class}, new Object[]{gateway}));
            List<InetAddress> dnses = (List<InetAddress>) ReflectionUtils.getDeclaredField(linkProperties, "mDnses");
            dnses.clear();
            dnses.addAll(dnsAddresses);
        } else {
            Object staticIpConfiguration = ReflectionUtils.newInstance("android.net.StaticIpConfiguration");
            ReflectionUtils.setDeclaredField(staticIpConfiguration, "ipAddress", linkAddress);
            ReflectionUtils.setDeclaredField(staticIpConfiguration, "gateway", gateway);
            // The servers are appended to the list the new StaticIpConfiguration already holds,
            // keeping their order.
            ReflectionUtils.getDeclaredFieldAs(staticIpConfiguration, "dnsServers", ArrayList.class).addAll(dnsAddresses);
            ReflectionUtils.invokeDeclaredMethod(config, "setStaticIpConfiguration",
                    new String[]{"android.net.StaticIpConfiguration"}, new Object[]{staticIpConfiguration});
        }
        // Nothing reaches the system until here; both branches only change the config object in
        // memory.
        save(wifiManager, config, callback);
    }

    /**
     * Puts the connected network back on DHCP.
     */
    public void resetDns(Context context, ResultCallback callback) throws Exception {
        WifiManager wifiManager = getWifiManager(context);
        WifiConfiguration config = getConnectedConfiguration(wifiManager);
        if (config == null) {
            callback.onFailure();
            return;
        }
        setIpAssignment(config, "DHCP");
        save(wifiManager, config, callback);
    }

    private WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiConfiguration getConnectedConfiguration(WifiManager wifiManager) {
        // getConfiguredNetworks may give null, for example while Wi-Fi is off, which ends in null
        // just as a missing id does; the first match wins.
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Sets the network's IpAssignment: a public field before Android 5.0, a hidden setter on 5.0.
     */
    private void setIpAssignment(WifiConfiguration config, String assignment) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // A framework without this field makes the call throw NoSuchFieldException, which goes
            // on to the caller.
            ReflectionUtils.setEnumField(config, assignment, "ipAssignment");
            return;
        }
        // Binary name of the nested enum, with $ as Class.forName needs; the constant is picked by
        // the assignment string, such as STATIC or DHCP.
        String enumClass = "android.net.IpConfiguration$IpAssignment";
        ReflectionUtils.invokeDeclaredMethod(config, "setIpAssignment",
                new String[]{enumClass}, new Object[]{ReflectionUtils.getEnumValue(enumClass, assignment)});
    }

    private void save(WifiManager wifiManager, WifiConfiguration config, ResultCallback callback) {
        // updateNetwork gives -1 when the system refuses the change; then nothing is saved and the
        // connection is left alone.
        if (wifiManager.updateNetwork(config) == -1) {
            callback.onFailure();
            return;
        }
        // saveConfiguration keeps the change across restarts, and dropping and rejoining the
        // network makes the new IP settings apply to the live connection.
        wifiManager.saveConfiguration();
        wifiManager.disconnect();
        wifiManager.reconnect();
        callback.onSuccess();
    }

    /**
     * DhcpInfo keeps IPv4 addresses as ints with the first byte lowest.
     */
    private static InetAddress toInetAddress(int address) throws Exception {
        // Example: 0x0501a8c0 gives the bytes 0xc0, 0xa8, 0x01, 0x05, that is 192.168.1.5.
        return InetAddress.getByAddress(new byte[]{(byte) address, (byte) (address >> 8),
                (byte) (address >> 16), (byte) (address >> 24)});
    }
}
