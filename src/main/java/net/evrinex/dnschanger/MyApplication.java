package net.evrinex.dnschanger;

import a.a.a.a.c;

import android.app.Application;

import com.onesignal.OneSignal;

import net.evrinex.rating.AppRatePrompt;

public class MyApplication extends Application {

    /**
     * Set in Main2Activity.onCreate. It holds the latest created instance, and is null before that
     * and once that instance is destroyed.
     */
    public Main2Activity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        c.a(this, new com.a.a.a_2()); //Enable crash reporter
        AnalyticsHelper.initTracker(this);
        OneSignal.startInit(this).init(); //Starts OneSignal push notifications

        AppRatePrompt.init(this, 24);
    }

}
