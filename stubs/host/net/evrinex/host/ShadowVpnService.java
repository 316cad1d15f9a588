package net.evrinex.host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.DatagramSocket;

/**
 * Stand-in for the device's VPN under Robolectric, beside {@link ShadowVpnServiceBuilder}: protecting
 * a datagram socket from the tunnel needs the socket's Android file descriptor, which the JVM lacks,
 * and there is no tunnel to keep it out of.
 */
@Implements(VpnService.class)
public class ShadowVpnService extends org.robolectric.shadows.ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        // Always true here; Android returns false when protection fails.
        return true;
    }
}
