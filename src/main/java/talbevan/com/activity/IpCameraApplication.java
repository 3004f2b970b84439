/*
 * Sets up process-wide state when the app starts: loads the native media libraries, installs
 * MultiDex, fills static fields of Utils, and then, unless Utils.PUCHASED_TYPE is 3, starts the
 * mobile ads SDK with the app ID from a new Ads object and loads the saved settings.
 */
package talbevan.com.activity;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

import talbevan.com.database.DataSharePreference;
import talbevan.com.util.Utils;

public class IpCameraApplication extends Application {

    static {
        // A library that fails to load throws UnsatisfiedLinkError while this class initializes,
        // so the process cannot start unless all eight libraries load.
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("muxing");
        System.loadLibrary("videoffmpeg");
        System.loadLibrary("h264decoder");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class of a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These statics are set before Init_App and the ads setup, so code that reads them from
        // here on finds them filled.
        Utils.PACKAGE_NAME = getPackageName();
        Utils.context = getApplicationContext();
        //--- SECURITY ----
        Utils.Init_App(6, 92, "YOUR_LICENSE_PUBLIC_KEY", false);

        Utils.APP_OF_PAGE = Utils.APP_TALBEVAN;
        if(Utils.PUCHASED_TYPE != 3){
            AdsUtils.myAds = new Ads();
            MobileAds.initialize(getApplicationContext(), AdsUtils.myAds.getAppID());
            // Saved settings are loaded only inside this branch, so when PUCHASED_TYPE is 3 they
            // are not read here.
            DataSharePreference.GET_ALL_SETTING(getApplicationContext());
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
