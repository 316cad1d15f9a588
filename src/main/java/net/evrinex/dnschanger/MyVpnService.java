/*
 * Sets the device's DNS servers by running a VPN session. onStartCommand registers a receiver for
 * the STOP! broadcast, reads the dns1 and dns2 extras, and starts a worker thread. That thread
 * establishes the tun interface with those servers, opens and protects a datagram channel, tells
 * the activity, then waits while running stays true. stopVpn, reached through the broadcast or
 * onUnbind, clears running, closes the channel and interface, interrupts the thread, unregisters
 * the receiver and stops the service. running, tunnel, tunInterface and vpnThread are shared
 * between the main thread and the worker.
 */
package net.evrinex.dnschanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * VPN Service that changes the dns address of the current device.
 */
public class MyVpnService extends VpnService {

    /**
     * One builder per service instance, reused by every worker thread this instance starts.
     */
    private VpnService.Builder builder = new Builder();
    /**
     * Starts true; stopVpn sets it false, which ends the worker's wait loop.
     */
    private boolean running = true;
    private DatagramChannel tunnel;
    private Thread vpnThread;
    private ParcelFileDescriptor tunInterface;
    //Receives the stop broadcast sent by Main2Activity
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("STOP!")) {
                stopVpn();
            }
        }
    };

    private void stopVpn() {

        try {
            // The dialog is shown only when stopping while still running. A null mainActivity
            // throws here, and the exception is ignored.
            if (running) {
                ((MyApplication) getApplication()).mainActivity.showSuccessDialogIfActive();
            }
        } catch (Exception ignored) {
        }
        // Cleared before the resources are closed, so the worker leaves its loop instead of
        // sleeping again.
        running = false;
        try {
            tunnel.close();
        } catch (Exception ignored) {
        }
        try {
            tunInterface.close();
        } catch (Exception e) {

        }
        // The interrupt wakes the worker from Thread.sleep with an exception, sending it to its
        // finally block.
        if (vpnThread != null)
            vpnThread.interrupt();
        try {
            // Errors are ignored for a receiver that is already unregistered.
            unregisterReceiver(stopReceiver);
        } catch (Exception ignored) {

        }
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopVpn();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Registered on every start command and before the thread starts, so a stop broadcast can
        // arrive while the interface is still being set up.
        registerReceiver(stopReceiver, new IntentFilter("STOP!"));
        // A sticky restart hands a null Intent, which carries no servers to add.
        final String dns1 = intent == null ? null : intent.getStringExtra("dns1");
        final String dns2 = intent == null ? null : intent.getStringExtra("dns2");

        vpnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // establish returns the interface descriptor, or null when the app lacks VPN
                    // consent.
                    tunInterface = builder.setSession("MyVPNService")
                            .addAddress("192.168.0.1", 24)
                            .addDnsServer(dns1)
                            .addDnsServer(dns2).establish();

                    //Protect that socket from the VPN
                    tunnel = DatagramChannel.open();
                    tunnel.connect(new InetSocketAddress("127.0.0.1", 8087));
                    protect(tunnel.socket());

                    //Show success Dialog, if a screen is there to show it
                    Main2Activity mainActivity = ((MyApplication) getApplication()).mainActivity;
                    if (mainActivity != null)
                        mainActivity.showSuccessDialogOnUiThread();


                    //Wait until stopVpn() sets running to false
                    while (running) {
                        // Polls every 100 ms; an interrupt from stopVpn or onDestroy ends the
                        // sleep with an exception.
                        Thread.sleep(100);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //Close vpn interface
                    try {
                        // The field is set to null after closing, so later code sees no open
                        // interface from this thread.
                        if (tunInterface != null) {
                            tunInterface.close();
                            tunInterface = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, "MyVpnRunnable");

        vpnThread.start();

        // Asks the system to restart the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Repeats part of stopVpn's teardown without touching running or showing the dialog.
        if (vpnThread != null) {
            vpnThread.interrupt();
        }
        try {
            // Already done by stopVpn after the stop broadcast; then this throws and is ignored.
            unregisterReceiver(stopReceiver);
            // Shares one try with unregisterReceiver, so if that call throws, the tunnel is not
            // closed here.
            tunnel.close();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


}
