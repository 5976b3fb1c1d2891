/*
 * Application object that starts and binds the Bluetooth parser service, tracks the foreground
 * scale activity and relays the service's messages to it. svchandler is what the service obtains
 * in onBind. The service calls its handleMessage directly, and the handler passes each message to
 * the current activity or drops it when none is shown. Connection, mode-switch and calibration
 * requests are forwarded to the bound service. Static accessors expose the application context,
 * resources and assets once onCreate has run.
 */
package com.garrarix.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;

import com.Jaldalix.GarraRix.BaseScaleActivity;
import com.garrarix.parsing.types.Pad;
import com.garrarix.service.BTParserService;

public class ScaleApplication extends Application {

    /**
     * Set in onCreate, so the static accessors return null or fail if used before the application
     * is created.
     */
    private static Context _context;
    private BTParserService mBoundService;

    private Intent btIntent;

    /**
     * Volatile because the service's callbacks read it from other threads while lifecycle
     * callbacks on the main thread change it.
     */
    private volatile BaseScaleActivity mCurrentActivity;

    private ServiceConnection mConnection = new ServiceConnection() {



        public void onServiceConnected(ComponentName className, IBinder service) {
            // mBoundService stays null until this runs, which happens asynchronously after
            // bindService.
            mBoundService = ((BTParserService.BTParserBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            mBoundService = null;
        }
    };

    public void onCreate() {
        super.onCreate();
        _context = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Splash screens clear the target. Every other resumed activity is cast to
                // BaseScaleActivity, so each non-splash activity must extend it.
                if (activity.getLocalClassName().contains("Splash")) {
                    mCurrentActivity = null;
                } else {
                    mCurrentActivity = (BaseScaleActivity) activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing on pause means messages that arrive while no activity is in the
                // foreground are dropped.
                mCurrentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        btIntent = new Intent(this, BTParserService.class);
        // Flag 0 omits BIND_AUTO_CREATE, so the bind completes only once startService below has
        // created the service.
        bindService(btIntent, mConnection, 0);

        startService(btIntent);
        // Sets the system ID that incoming operational packets are compared against in the
        // service.
        SystemUtil.systemId(new byte[]{1, 1});
    }

    /**
     * Like the other command methods except sendHeartbeat, this requires the service to be bound
     * already. It starts a link only when none is up.
     */
    public void startConnection() {
        if(!mBoundService.isConnected()) {
            mBoundService.startConnection();
        }
    }

    public void stop() {
        stopService(btIntent);
    }

    Handler svchandler = new Handler() {
        public void handleMessage(Message msg)
        {
            // Read once: the main thread may clear the field between the check and the call.
            BaseScaleActivity current = mCurrentActivity;
            if(null != current) {
                current.HandleBTMessage(msg);
            }
        }
    };

    public void switchMode() {
        mBoundService.switchMode();
    }

    /**
     * Computes the diagonal in inches from pixels per dpi. For example, 1600 by 2560 pixels at 320
     * dpi is 5 by 8 inches, about 9.43, so it counts as large.
     */
    public boolean isScreenLarge() {
        double size = 0;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
        } catch(Throwable t) {

        }

        // If reading the metrics throws, size stays 0 and the screen is reported as not large.
        return size > 9;
    }


    public static Context getContext(){
        return _context;
    }
    public Handler getHandler(){
        return svchandler;
    }

    public void sendCalibrateZero(Pad pad) {
        mBoundService.sendCalibrateZero(pad);
    }

    public void sendHeartbeat() {
        if(null != mBoundService) {
            mBoundService.sendHeartbeat();
        }
    }

    public static Resources getAppResources() {
        return _context.getResources();
    }

    public static AssetManager getAssetManager() {
        return _context.getAssets();
    }

    public void sendCalibrate(Pad pad) {
        mBoundService.sendCalibrateToWeight(pad);
    }

    public void sendCalibrateAbort() {
        mBoundService.sendCalibrateAbort();
    }

    public void sendCalibrateToWeight(Pad pad, int weight) {
        mBoundService.sendCalibrateWeight(pad, weight);
    }
}
