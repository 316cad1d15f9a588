/*
 * Lets the user pick or type two IPv4 DNS servers, checks them with isValidIp, and applies them
 * either through MyVpnService (VPN mode, the default) or through RootDnsChanger on the current
 * Wi-Fi connection. The instance registers itself in MyApplication.mainActivity so MyVpnService
 * can call back into showSuccessDialogOnUiThread or showSuccessDialogIfActive, and onDestroy
 * clears that reference. Each success dialog schedules an AdChain interstitial and shows
 * AppRatePrompt when dismissed. onCreate must finish its setup before any listener fires, because
 * the click, focus and delayed ad callbacks read their fields without null checks.
 */
package net.evrinex.dnschanger;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import net.evrinex.rating.AppRatePrompt;
import net.evrinex.dnschanger.adapter.DnsAdapter;
import net.evrinex.dnschanger.ads.AdCallback;
import net.evrinex.dnschanger.ads.AdChain;
import net.evrinex.dnschanger.ads.AdLoadListener;
import net.evrinex.dnschanger.ads.AdMobAd;
import net.evrinex.dnschanger.ads.AdType;
import net.evrinex.dnschanger.ads.BaseAd;
import net.evrinex.dnschanger.ads.FacebookAd;
import net.evrinex.dnschanger.root.ResultCallback;
import net.evrinex.dnschanger.root.RootDnsChanger;

/**
 * Main Activity
 */
public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in setupDrawer and used by onNavigationItemSelected to close the drawer.
     */
    DrawerLayout drawerLayout;
    private TextInputEditText dns1Input;
    private TextInputEditText dns2Input;
    private TextInputLayout dns1Layout;
    private TextInputLayout dns2Layout;
    private SwitchCompat dnsAlgorithmSwitch;
    private TextView resetDnsButton;
    private boolean vpnMode; //true: VPN method, false: Wi-Fi method
    private RootDnsChanger dnsChanger;
    private FloatingActionButton fab;
    /**
     * The picker dialog now showing. Its dismiss listener sets this to null, so onServerSelected
     * checks it before dismissing.
     */
    private BottomSheetDialog sheetDialog;
    /**
     * Behaviour of the persistent bottom_sheet view. showDnsPicker collapses it before it opens
     * the picker dialog.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * The same instance is also placed in adManager's chain, so both start-up and chain
     * interstitials can come from this one FacebookAd object.
     */
    private FacebookAd facebookAdUnit;
    private AdChain adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, setupBottomSheet and setupDrawer look up their
        // views.
        setContentView(R.layout.activity_main2);

        ((MyApplication) getApplication()).mainActivity = this; //Global Context

        bindViews();

        setupBottomSheet();

        // Created before any click can happen; the fab, reset and Wi-Fi paths all share this one
        // instance.
        dnsChanger = new RootDnsChanger();

        // Must run before the delayed runnables below, which read adManager and facebookAdUnit
        // when they execute.
        initAdUnits();

        setupDrawer();

        // Native ad unit
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 400 ms on the main thread, loads a native ad from the chain and shows it
                // in native_ad_container once it has loaded; a failed load leaves the container
                // untouched.
                adManager.loadNative(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        adManager.showNative(findViewById(R.id.native_ad_container), new AdCallback() {
                            @Override
                            public void onSuccess() {

                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }, 400);

        //Start Interstitial Ads
        scheduleFacebookAd(1200, 1500);

    }

    /**
     * Menu items listener for left drawer
     *
     * @param menuItem selected item
     * @return always true
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes for every item, including ids the switch does not handle, and the
        // method returns true for all of them.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Stays empty for the rate item, so that market URI carries only the package id.
        String urlPostfix = "";
        switch (menuItem.getItemId()) {
            case R.id.nav_item_rate_us:
                openMarket("com.example.dnschanger", urlPostfix);
                break;
            case R.id.nav_item_backgammon:
                // Appends a percent-encoded referrer query parameter, which openMarket adds
                // unchanged after the id.
                urlPostfix = "&referrer=utm_source%3Ddns_changer%26utm_medium%3Dleftmenu%26utm_term%3Dbackgammon";
                openMarket("com.example.backgammon", urlPostfix);
                break;
            case R.id.nav_item_coffee_fortune:
                urlPostfix = "&referrer=utm_source%3Ddns_changer%26utm_medium%3Dleftmenu%26utm_term%3Dkahve_fali";
                openMarket("com.example.fortune.coffee", urlPostfix);
                break;
        }
        return true;
    }

    /**
     * Setup toolbar and left drawer
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Passing the toolbar makes the toggle draw the drawer icon in it. The two string ids
        // serve as the open and close accessibility descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.app_name, R.string.accept);
        drawerLayout.addDrawerListener(toggle);
        // Matches the icon to the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
    }

    /**
     * Show Interstitial Ad of the ad chain on the Activity with delay
     *
     * @param minTimeMillis Minimum show delay
     * @param maxTimeMillis Maximum show delay
     */
    private void scheduleAdDisplay(int minTimeMillis, int maxTimeMillis) {
        // Starts the load after a random delay in [min, max] ms. The interstitial is shown only if
        // loading succeeds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.loadInterstitial(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        // Loading is asynchronous, so the activity may have started finishing
                        // since the request was made.
                        if (!isFinishing())
                            adManager.showInterstitial(null);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }, randomBetween(minTimeMillis, maxTimeMillis));
    }

    /**
     * Show Facebook Interstitial Ad on the Activity with delay
     *
     * @param minTimeMillis minimum show delay
     * @param maxTimeMillis maximum show delay
     */
    private void scheduleFacebookAd(int minTimeMillis, int maxTimeMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Asks FacebookAd alone rather than adManager, so no other unit in the chain is
                // tried here.
                facebookAdUnit.loadInterstitial(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (!isFinishing())
                            facebookAdUnit.showInterstitial(null);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }, randomBetween(minTimeMillis, maxTimeMillis));
    }

    /**
     * Returns a value in [minValue, maxValue] inclusive. nextInt(n) yields 0..n-1, so for 1200 and
     * 1500 n is 301 and the result runs from 1200 to 1500. Equal bounds give minValue. maxValue
     * below minValue makes nextInt throw on the non-positive bound.
     */
    public int randomBetween(int minValue, int maxValue) {
        Random random = new Random();
        return random.nextInt(maxValue - minValue + 1) + minValue;
    }

    private void initAdUnits() {
        List<BaseAd> adRequestOrder = new ArrayList<>();
        // Kept in a field and also added to the chain list below.
        facebookAdUnit = new FacebookAd(this, "FACEBOOK_PLACEMENT_ID_1", "", "FACEBOOK_PLACEMENT_ID_2");
        adRequestOrder.add(facebookAdUnit);
        adRequestOrder.add(new AdMobAd(this, "ADMOB_AD_UNIT_ID_1", "", "ADMOB_AD_UNIT_ID_2"));
        adManager = new AdChain(AdType.FACEBOOK, adRequestOrder);
    }

    /***
     * Binds views. Define focus change listeners and on click listeners
     * Text Input Layouts
     * Input Fields
     * Algorithm Selection Switch
     * Reset DNS Button
     * Change DNS Fab Button
     */
    private void bindViews() {
        dns1Layout = findViewById(R.id.input_layout_dns1);
        dns2Layout = findViewById(R.id.input_layout_dns2);
        resetDnsButton = findViewById(R.id.tv_reset_dns);
        fab = findViewById(R.id.fab);
        // Checks dns1 before dns2, so only the first bad field is reported, and nothing is applied
        // unless both pass.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dns1 = dns1Input.getText().toString();
                String dns2 = dns2Input.getText().toString();
                if (!isValidIp(dns1)) {
                    showSnackbar(getString(R.string.error_dns1_format_not_available), MessageType.ERROR);
                } else if (!isValidIp(dns2)) {
                    showSnackbar(getString(R.string.error_dns2_format_not_available), MessageType.ERROR);
                } else {
                    // vpnMode mirrors the algorithm switch; see setupAlgorithmSwitch.
                    if (vpnMode) {
                        startVpn();
                    } else {
                        changeDnsViaWifi();
                    }
                }
            }
        });

        resetDnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In VPN mode, reset stops the service through the broadcast and also asks
                // RootDnsChanger to reset. That reset's callbacks and exceptions are ignored, so
                // any success dialog here comes from MyVpnService.stopVpn.
                if (vpnMode) {
                    stopVpn();
                    try {
                        dnsChanger.resetDns(Main2Activity.this, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    } catch (Exception ignored) {
                    }
                } else {
                    resetDnsViaRoot();
                }
            }
        });

        // Bound after the fab listener is set; the listener reads them only when clicked, so this
        // order is harmless.
        dns1Input = findViewById(R.id.input_dns1);
        dns2Input = findViewById(R.id.input_dns2);

        // Sets vpnMode to true, so VPN mode applies until the switch is toggled.
        setupAlgorithmSwitch();

        // Gaining focus opens the picker, and so does a click on the surrounding layout below;
        // losing focus does nothing.
        dns1Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onDns1Click(v);
                }
            }
        });
        dns2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onDns2Click(v);
                }
            }
        });

        dns1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDns1Click(view);
            }
        });
        dns2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDns2Click(view);
            }
        });

    }

    /**
     * A simple Regex pattern to validate IPv4 Address format
     *
     * @param ip User entered string
     * @return is valid IPv4 or not
     */
    private boolean isValidIp(String ip) {
        String ipRegex = "(([01]?\\d?\\d|2[0-4]\\d|25[0-5])[.]){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\z";
        Pattern pattern = Pattern.compile(ipRegex);
        // matches needs the whole input to fit, so leading or trailing spaces make an address
        // invalid.
        return pattern.matcher(ip).matches();
    }

    /**
     * Reset DNS to default value with RootDnsChanger
     */
    private void resetDnsViaRoot() {
        // A failure can arrive through onFailure or as a thrown exception, and both paths show the
        // same error snackbar.
        try {
            dnsChanger.resetDns(Main2Activity.this, new ResultCallback() {
                @Override
                public void onSuccess() {
                    showSuccessDialog();
                }

                @Override
                public void onFailure() {
                    showSnackbar(getString(R.string.error_change_dns), MessageType.ERROR);
                }
            });
        } catch (Exception e) {
            showSnackbar(getString(R.string.error_change_dns), MessageType.ERROR);
            com.a.a.a_2.a(e);
        }
    }

    //MyVpnService's stopReceiver calls its stopVpn()
    private void stopVpn() {
        // Only a running MyVpnService has a receiver registered for this action, so with no
        // service running the broadcast has no effect.
        sendBroadcast(new Intent("STOP!"));
    }

    /***
     * Activate VpnService.
     * Call onActivityResult after dialog shown against security
     * one times.
     */
    private void startVpn() {
        try {
            // prepare returns a consent intent when the user has not yet allowed this app's VPN,
            // and null when consent is already granted.
            Intent intent = MyVpnService.prepare(this);
            if (intent != null) { //Show permission dialog
                // This request code must equal the one onActivityResult checks, or the service
                // will not start after consent.
                startActivityForResult(intent, 14);
            } else { //Already activated
                startVpnService();
            }
        } catch (Exception e) {
            showSnackbar(getString(R.string.error_new_way_not_available), MessageType.ERROR);
            com.a.a.a_2.a(e);
        }
    }

    /***
     * Change DNS of the current Wi-Fi connection
     */
    private void changeDnsViaWifi() {
        //Check if wifi connected
        if (!dnsChanger.isOnWifi(this)) {
            // Tested before the version check, so when off Wi-Fi this error appears on every API
            // level.
            showSnackbar(getString(R.string.error_only_wifi_available_for_this_method), MessageType.ERROR);
            return;
        }

        // Rejects API levels above LOLLIPOP; LOLLIPOP itself and older still go on to use this
        // path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            showSnackbar(getString(R.string.error_old_way_not_available_above_lollipop), MessageType.ERROR);
            return;
        }


        try {
            // Passes the two field values as a list in dns1, dns2 order.
            dnsChanger.changeDns(this, Arrays.asList(dns1Input.getText().toString(), dns2Input.getText().toString()), new ResultCallback() {
                @Override
                public void onSuccess() {
                    showSuccessDialog();
                }

                @Override
                public void onFailure() {
                    showSnackbar(getString(R.string.error_change_dns_use_new_method), MessageType.ERROR);
                }
            });
        } catch (Exception e) {
            showSnackbar(getString(R.string.error_change_dns_use_new_method), MessageType.ERROR);
            com.a.a.a_2.a(e);
        }
    }

    /**
     * Displays a snackbar on coordinator
     *
     * @param msg  Message to display
     * @param type Display type of snackbar (Error, normal, warning)
     */
    public void showSnackbar(String msg, MessageType type) {
        // Anchored to main_coordinator_layout, which must exist in activity_main2.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_coordinator_layout), msg, Snackbar.LENGTH_LONG);
        switch (type) {
            case ERROR:
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.red_800));
                break;
            case WARNING:
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.orange_800));
                break;
            // NORMAL keeps the snackbar's default background.
            case NORMAL:
                break;
        }
        snackbar.show();
    }

    private void setupAlgorithmSwitch() {
        dnsAlgorithmSwitch = findViewById(R.id.sc_dns_algorithm);
        vpnMode = true;
        dnsAlgorithmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked selects VPN mode; unchecked selects the Wi-Fi method.
                vpnMode = isChecked;
                if (vpnMode) {
                }
            }
        });
    }

    public void onDns1Click(View v) {
        // The picker hides the address already in the other field, so the list cannot put the same
        // server into both fields, though typing still can.
        showDnsPicker(0, dns2Input.getText().toString());
    }

    public void onDns2Click(View v) {
        showDnsPicker(1, dns1Input.getText().toString());
    }

    private void showDnsPicker(final int index, String excludeDns) {

        // Collapses the persistent sheet so it does not stay expanded behind the dialog.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Builds a new dialog and adapter on every call, using the current exclusion.
        sheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.sheet, null);
        RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DnsAdapter(buildDnsList(excludeDns), new DnsAdapter.OnServerSelectedListener() {
            @Override
            public void onServerSelected(DnsEntry entry) {
                if (sheetDialog != null) {
                    sheetDialog.dismiss();
                }
                // index picks the field: 0 fills DNS 1 and 1 fills DNS 2.
                applyDnsEntry(index, entry);
            }
        }));

        sheetDialog.setContentView(sheetView);
        sheetDialog.show();

        // The dismiss listener clears sheetDialog, so a later selection does not dismiss a dialog
        // that has already gone.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sheetDialog = null;
            }
        });
    }

    private void applyDnsEntry(int index, DnsEntry entry) {
        switch (index) {
            case 0:
                // The address becomes the text and the server name becomes the hint; any other
                // index leaves both fields unchanged.
                dns1Input.setText(entry.getAddress());
                dns1Input.setHint(entry.getName());
                break;
            case 1:
                dns2Input.setText(entry.getAddress());
                dns2Input.setHint(entry.getName());
                break;
        }
    }

    private List<DnsEntry> buildDnsList(String excludeDns) {
        List<DnsEntry> dnsEntries = new ArrayList<>();

        // dns_list and dns_name_list are parallel arrays in which entry i of each describes the
        // same server. The name array must be at least as long as the address array, or get(i)
        // throws.
        List<String> dnsIpList = Arrays.asList(getResources().getStringArray(R.array.dns_list));
        List<String> dnsNameList = Arrays.asList(getResources().getStringArray(R.array.dns_name_list));

        for (int i = 0; i < dnsIpList.size(); i++) {
            if (excludeDns == null || !excludeDns.equals(dnsIpList.get(i)))
                dnsEntries.add(new DnsEntry(dnsIpList.get(i), dnsNameList.get(i)));
        }

        return dnsEntries;
    }

    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
    }

    /**
     * Starts MyVpnService with the two entered DNS servers.
     */
    private void startVpnService() {
        // dns1 and dns2 are the extra keys MyVpnService.onStartCommand reads. The values come from
        // the fields at this moment, after consent if a dialog was shown.
        startService(new Intent(Main2Activity.this, MyVpnService.class).putExtra("dns1", dns1Input.getText().toString()).putExtra("dns2", dns2Input.getText().toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Denied consent returns a result other than RESULT_OK, so nothing starts and no message
        // is shown.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            //Activate VpnService and start
            startVpnService();
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication application = (MyApplication) getApplication();
        // Clears the global reference only if it still points here, so a newer activity that has
        // already registered keeps its place.
        if (application.mainActivity == this)
            application.mainActivity = null;
        super.onDestroy();
    }

    public void showSuccessDialogOnUiThread() {
        // Called from MyVpnService's worker thread, so it posts to the UI thread, where the dialog
        // must be built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSuccessDialog();
            }
        });
    }

    public void showSuccessDialog() {
        // A callback that arrives while the activity is finishing shows nothing.
        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
        builder.setMessage(getString(R.string.dns_change_success));
        builder.setTitle(getString(R.string.success));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back presses and outside taps do not close the dialog, so the user must press OK before
        // the rating prompt appears.
        builder.setCancelable(false);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppRatePrompt.show(Main2Activity.this);
            }
        });
        builder.create().show();

        // Schedules the chain's interstitial 0 or 1 ms later, so loading starts right after the
        // dialog appears.
        scheduleAdDisplay(0, 1);
    }

    public void showSuccessDialogIfActive() {
        // Checked before posting as well as inside showSuccessDialog; MyVpnService.stopVpn calls
        // this variant.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showSuccessDialog();
                }
            });
        }
    }

    /**
     * Opens nothing when no installed app handles market: URIs.
     */
    private void openMarket(String appId, String params) {
        // params is appended unchanged, so it must begin with & and already be percent-encoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + params));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
