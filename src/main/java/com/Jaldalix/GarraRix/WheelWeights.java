/*
 * Runs a full-screen activity that shows pad weights from a Bluetooth scale on swipeable pages and
 * passes live readings and battery states to those pages. onCreate builds the pager adapter and
 * opens the colour page. Each page selection points fireOnDeviceValue at one fragment, and
 * HandleBTMessage forwards weight, battery, bad system ID and disconnect messages to that fragment
 * on the UI thread. BatteryReceiver is registered in onResume and unregistered in onPause; it
 * turns the phone's battery percentage into a coloured circle on the colour page and, outside
 * economy mode, on the sunlight page. Page changes also reset static StorageFactory alert flags.
 */
package com.Jaldalix.GarraRix;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Jaldalix.GarraRix.Adapter.ViewPagerAdapter;
import com.Jaldalix.GarraRix.Constants.Constants;
import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.BatteryPacket;
import com.Jaldalix.GarraRix.DataStructure.PadPacket;
import com.Jaldalix.GarraRix.Fragments.Settings;
import com.Jaldalix.GarraRix.Fragments.WheelWeight;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.app.SmartLog;
import com.garrarix.ui.adapters.HumanAdapter;
import com.garrarix.ui.adapters.PacketAdapter;
import com.garrarix.ui.filters.Filter;
import com.garrarix.ui.filters.SystemIdFilter;
import com.garrarix.util.ScaleApplication;

import java.util.LinkedList;
import java.util.Queue;

import garrarix.librarybtproject.bluetooth.BluetoothConnection;
import garrarix.librarybtproject.bluetooth.BluetoothStatusHandler;

public class WheelWeights extends BaseScaleActivity {
    /**
     * Static, so every instance of this activity shares it. deviceDisconnected clears it, and
     * nothing in this class sets it to true.
     */
    public static boolean readingStarted = false;

    public BluetoothDevice bluetoothDevice;

    BluetoothStatusHandler btStatusHandler;
    /**
     * When set, this connection is stopped in onBackPressed.
     */
    BluetoothConnection connectionBT = null;
    private int btstate = 0;

    /**
     * Created in onCreate as a HumanAdapter and handed out by getAdapter.
     */
    private PacketAdapter _displayAdapter;
    /**
     * Built by setupFilters.
     */
    Queue<Filter> packetFilters;

    private ViewPager viewPager;
    public ViewPagerAdapter pageAdapter;
    /**
     * Holds the fragment most recently told that its page was selected.
     */
    public PageSelected fireOnPageSelected = null;
    /**
     * Holds the fragment that receives device data. It is null while the settings page is shown,
     * so readings that arrive then are dropped.
     */
    public FireOnDevice fireOnDeviceValue = null;
    /**
     * Holds a Constants page ID, not a pager position. The settings case compares against it so
     * that the settings layout resets only when the user arrives from another page.
     */
    private int selectedPage;
    /**
     * These are static and replaced on every onCreate. onResume and onPause register and
     * unregister whichever instances are current, using the application context.
     */
    private static BatteryReceiver mBatteryReceiver;
    private static IntentFilter batteryFilter;
    public boolean settingsChanged = false;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Economy mode has two pages (positions 0,1 map to the colour and settings pages);
            // other modes have three (0,1,2 map to the sunlight, colour and settings pages). A
            // position outside these leaves pageID 0, which matches no case below.
            int pageID = 0;

            if (appMode == AppModes.ECONOMY) {
                switch (position) {
                    case 0:
                        pageID = Constants.PAGE_COLOR;
                        break;
                    case 1:
                        pageID = Constants.PAGE_SETTINGS;
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        pageID = Constants.PAGE_SUNLIGHT;
                        break;
                    case 1:
                        pageID = Constants.PAGE_COLOR;
                        break;
                    case 2:
                        pageID = Constants.PAGE_SETTINGS;
                        break;
                }

            }
            // When onPageSelected is called by hand from onCreate, this setCurrentItem call is
            // what actually moves the pager, for example to position 1 outside economy mode.
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(position, true);
            Settings fragSettings = null;
            WheelWeight sww = null;
            WheelWeight ww = null;

            // Each case points the targets at the page's fragment, so later Bluetooth messages
            // reach the visible page. If the adapter returns null, the previous targets stay in
            // place.
            switch (pageID) {
                case Constants.PAGE_SUNLIGHT: {
                    selectedPage = Constants.PAGE_SUNLIGHT;
                    SmartLog.i("JaldaLix", "selectedPage " + selectedPage);
                    sww = pageAdapter.getSunlightFrag();
                    if (sww != null) {
                        SmartLog.i("JaldaLix", "sww selectedPage " + selectedPage);
                        fireOnPageSelected = sww;
                        fireOnPageSelected.FireOnPageSelected();
                        fireOnDeviceValue = sww;
                    }

                    break;
                }
                case Constants.PAGE_COLOR: {
                    selectedPage = Constants.PAGE_COLOR;
                    SmartLog.i("JaldaLix", "selectedPage " + selectedPage);

                    ww = pageAdapter.getColorFrag();
                    if (ww != null) {
                        fireOnPageSelected = ww;
                        fireOnPageSelected.FireOnPageSelected();
                        fireOnDeviceValue = ww;
                    }

                    //change the values to false when we click the Scale Page
                    StorageFactory.settingsPwdAlertShown = false;
                    StorageFactory.settingsPwdAlertKeyboardShown = false;
                    hideKeyBoardFromSettingsPage();
                    break;
                }
                case Constants.PAGE_SETTINGS: {
                    fragSettings = pageAdapter.getSettingsFrag();
                    // Re-selecting the settings page while already on it does not reset its
                    // layout.
                    if (selectedPage != Constants.PAGE_SETTINGS && fragSettings != null)
                        fragSettings.resetLayout();
                    selectedPage = Constants.PAGE_SETTINGS;
                    if (fragSettings != null) {
                        fireOnPageSelected = fragSettings;
                        // Device messages are not routed to the settings fragment.
                        fireOnDeviceValue = null;
                        fireOnPageSelected.FireOnPageSelected();
                        StorageFactory.calibrationAlertShown = false;

                    }
                    SmartLog.i("JaldaLix", "selectedPage " + selectedPage);
                    StorageFactory.settingsPwdAlertShown = false;
                    StorageFactory.settingsPwdAlertKeyboardShown = false;
                    hideKeyBoardFromSettingsPage();
                    break;
                }
            }
        }
    };
    private Handler readDataHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wheel_weights);

        mBatteryReceiver = new BatteryReceiver();
        batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Configuration changes also trigger the receiver, which then reads the current battery
        // state.
        batteryFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // The adapter gets the appMode, skin and _largeLandscape values as they stand here;
        // onResume recomputes _largeLandscape later.
        pageAdapter = new ViewPagerAdapter(getApplicationContext(), getSupportFragmentManager(), appMode, skin, _largeLandscape);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Setting the limit to the page count keeps the fragments of all pages alive, so the
        // adapter's fragment getters can return them from any page.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // Posted so it runs after the adapter is attached. ViewPager does not call onPageSelected
        // for the first item, so it is called by hand. Both branches open the colour page.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                if (appMode == AppModes.ECONOMY) {
                    selectedPage = Constants.PAGE_COLOR;
                    onPageChangeListener.onPageSelected(0);
                } else {
                    selectedPage = Constants.PAGE_COLOR;
                    onPageChangeListener.onPageSelected(1);
                }


            }
        });
        BindControls();

        deviceDisconnected = false;

        _displayAdapter = new HumanAdapter();

        setupFilters();
    }

    @Override
    public void HandleBTMessage(final Message msg) {
        // The base class handles the message first. The fragment updates then run on the UI thread
        // because they touch views.
        super.HandleBTMessage(msg);
        selfRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle b;
                b = msg.getData();
                // Every message clears the flag, including LostConnection, which sets it again
                // through deviceDisconnected.
                deviceDisconnected = false;

                // The message is routed by its PacketType string, and types that match no branch
                // are ignored.
                if (b.getString("PacketType").contentEquals("BadSysID")) {
                    if (fireOnDeviceValue != null)
                        fireOnDeviceValue.notifyBadSysID();
                } else if (b.getString("PacketType").contentEquals("Weight")) {
                    PadPacket padPacket = new PadPacket();

                    // Weights arrive as hundredths in an int, e.g. 12345 becomes 123.45. A missing
                    // key gives -2000000, i.e. the -20000 marker.
                    padPacket.LF = (float) (b.getInt("LF_Weight", -2000000) / 100.0);
                    padPacket.LR = (float) (b.getInt("LR_Weight", -2000000) / 100.0);
                    padPacket.RF = (float) (b.getInt("RF_Weight", -2000000) / 100.0);
                    padPacket.RR = (float) (b.getInt("RR_Weight", -2000000) / 100.0);

                    if (fireOnDeviceValue != null)
                        fireOnDeviceValue.UpdatePadValues(padPacket);
                } else if (b.getString("PacketType").contentEquals("4PadBatteryLevels")) {
                    BatteryPacket batteryPacket = new BatteryPacket();

                    // A missing battery key reads as 0, because getInt returns 0 by default.
                    batteryPacket.lf = b.getInt("LF_Battery");
                    batteryPacket.lr = b.getInt("LR_Battery");
                    batteryPacket.rf = b.getInt("RF_Battery");
                    batteryPacket.rr = b.getInt("RR_Battery");
                    if (fireOnDeviceValue != null)
                        fireOnDeviceValue.UpdateBatteryValues(batteryPacket);
                } else if (b.getString("PacketType").contentEquals("LostConnection")) {
                    // A lost connection is handled only while a page fragment is the target, so it
                    // is not acted on while the settings page is shown.
                    if (fireOnDeviceValue != null) {
                        deviceDisconnected();
                    }
                }

            }
        });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a large screen outside economy mode, both orientations request landscape, which keeps
        // the activity in landscape.
        if (((ScaleApplication) getApplication()).isScreenLarge() && appMode != AppModes.ECONOMY) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // The full-screen flag is re-applied after each configuration change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume on the same application context.
        getApplicationContext().unregisterReceiver(mBatteryReceiver);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity's own back handling runs first, then the Bluetooth connection is stopped if
        // one exists.
        if (connectionBT != null)
            connectionBT.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getApplicationContext().registerReceiver(mBatteryReceiver, batteryFilter);

        deviceDisconnected = false;

        // Uses the same large-screen and non-economy rule as onConfigurationChanged.
        if (((ScaleApplication) getApplication()).isScreenLarge() && appMode != AppModes.ECONOMY) {
            _largeLandscape = true;
        } else {
            _largeLandscape = false;
        }
        GetSettingsDetails();
        SmartLog.i("JaldaLix", "WW OnResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent clears the disconnect flag and reloads settings, just as onResume
        // does.
        deviceDisconnected = false;
        GetSettingsDetails();
        SmartLog.i("JaldaLix", "new intent");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Only logs; nothing in this class calls it.
     */
    protected void handleIntent(Intent intent) {
        SmartLog.i("JaldaLix", "handle intent");
    }

    /**
     * The queue is rebuilt from scratch and holds a single SystemIdFilter.
     */
    protected void setupFilters() {

        // A LinkedList gives the queue first-in, first-out order.
        packetFilters = new LinkedList<>();
        packetFilters.add(new SystemIdFilter());
    }

    public PacketAdapter getAdapter() {
        return _displayAdapter;
    }

    private void BindControls() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Marks the device as gone and tells the fragment at the pager's current position, cast to
     * FireOnDevice, rather than fireOnDeviceValue.
     */
    private void deviceDisconnected() {
        readingStarted = false;
        deviceDisconnected = true;
        if (viewPager != null) {
            Fragment frag = pageAdapter.getFragFromPosition(viewPager.getCurrentItem());
            if (frag != null)
                ((FireOnDevice) frag).notifyDeviceDisconnected();
        }
    }

    /**
     * Reads the phone's own battery and colours the device battery indicator on the scale pages.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        Intent batteryIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            batteryIntent = intent;
            // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent, so the
            // latest battery state replaces the incoming intent, even when that intent was a
            // configuration change.
            batteryIntent = context.registerReceiver(null, batteryFilter);
            try {
                getBatteryLevel();
            } catch (NullPointerException exce) {
                // the sticky battery intent or a fragment may be missing
            }
        }

        /**
         * Computes percent as level divided by scale, times 100; for example, level 80 with scale
         * 200 gives 40.0. onReceive ignores the return value.
         */
        public float getBatteryLevel() {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Fall back to 50% when level or scale is missing
            if (level == -1 || scale == -1) {
                return 50.0f;
            }

            float percent = ((float) level / (float) scale) * 100.0f;
            // Above DEV_BAT_GREEN shows green, from DEV_BAT_YELLOW to DEV_BAT_GREEN inclusive
            // shows yellow, and anything lower shows red.
            if (percent > Constants.DEV_BAT_GREEN) {
                pageAdapter.getColorFrag().UpdateDeviceBatteryLevel(R.drawable.green_circle);
                // The sunlight page exists only outside economy mode, so only then is its fragment updated.
                if (appMode != AppModes.ECONOMY)
                    pageAdapter.getSunlightFrag().UpdateDeviceBatteryLevel(R.drawable.green_circle);
            } else if (percent <= Constants.DEV_BAT_GREEN && percent >= Constants.DEV_BAT_YELLOW) {
                pageAdapter.getColorFrag().UpdateDeviceBatteryLevel(R.drawable.yellow_circle);
                if (appMode != AppModes.ECONOMY)
                    pageAdapter.getSunlightFrag().UpdateDeviceBatteryLevel(R.drawable.yellow_circle);
            } else {
                pageAdapter.getColorFrag().UpdateDeviceBatteryLevel(R.drawable.red_circle);
                if (appMode != AppModes.ECONOMY)
                    pageAdapter.getSunlightFrag().UpdateDeviceBatteryLevel(R.drawable.red_circle);

            }
            return percent;
        }
    }

    // hides the soft keyboard opened by the settings page password field
    private void hideKeyBoardFromSettingsPage() {
        // Does nothing when the settings fragment or its view does not exist yet.
        Settings settings = pageAdapter.getSettingsFrag();
        if (settings != null) {
            if (settings.getView() != null) {
                EditText editTextSecretCode = (EditText) settings.getView().findViewById(R.id.editTextPassword);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextSecretCode.getWindowToken(), 0);
                // Also sets the window's soft input mode so the keyboard stays hidden afterwards.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

}
