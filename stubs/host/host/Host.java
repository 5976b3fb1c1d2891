// The phone's part of a run under Robolectric (the host here), for the start and the tests alike:
// mounted storage, a battery, Bluetooth on with the scale stand-in paired, the service start the
// system does for the app's pending bind, and the switch between the activities the app starts.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Jaldalix.GarraRix.SplashScreen;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.db.AppDatabase;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.service.BTParserService;
import com.garrarix.util.ScaleApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {

    public final ScaleApplication app = (ScaleApplication) RuntimeEnvironment.getApplication();
    public final ScaleStandIn scale;
    public final BTParserService service;
    /** The service of the run before: its parser thread (a demo one feeds on forever) ends with its process. */
    private static BTParserService previous;
    public final File storage = new File(System.getProperty("host.storage", "target/sdcard")).getAbsoluteFile();
    /** The system screens the app asked for (the Bluetooth enable request), for the caller to answer. */
    public final List<Intent> systemScreens = new ArrayList<>();
    private ActivityController<? extends Activity> current;

    /** A phone with Bluetooth on and one paired scale of that name, the app's process just started. */
    public Host(String scaleName, char systemId) throws Exception {
        // The last run's AsyncTasks end first, or they would open this run's database as it starts.
        FutureTask<Void> lastRun = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(lastRun);
        lastRun.get(10, TimeUnit.SECONDS);
        // Each run is a new process: the app's static state starts over.
        if (previous != null) {
            Field parser = BTParserService.class.getDeclaredField("_parser");
            parser.setAccessible(true);
            if (parser.get(previous) != null) {
                ((Parser) parser.get(previous)).stopParsing();
            }
        }
        Field database = AppDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        StorageFactory.demoMode = false;
        StorageFactory.btStartRequested = false;
        StorageFactory.currentAngle = 0;
        Arrays.fill(StorageFactory.batteryLevels, StorageFactory.BatteryLevel.empty);

        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scale = new ScaleStandIn(scaleName, systemId);

        // startService starts the service that the app's bind (flags 0) waits for.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(BTParserService.class, started).create().startCommand(0, 1).get();
        previous = service;
        IBinder binder = service.onBind(started);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, BTParserService.class), binder);
        }
    }

    /** Opens the launcher activity. */
    public SplashScreen start() {
        current = Robolectric.buildActivity(SplashScreen.class).setup();
        return (SplashScreen) current.get();
    }

    /** Opens an activity as the system does when the app starts it (the splash's 5 s left out). */
    public <T extends Activity> T open(Class<T> activity) {
        if (current != null) {
            current.pause().stop();
        }
        current = Robolectric.buildActivity(activity, new Intent(app, activity)).setup();
        return activity.cast(current.get());
    }

    public Activity current() {
        return current.get();
    }

    /**
     * Turns the phone (qualifiers such as "+land"): the activity gets the new configuration, or is
     * rebuilt where the manifest does not declare the change. Returns the activity now showing.
     */
    public Activity turn(String qualifiers) {
        Activity before = current.get();
        RuntimeEnvironment.setQualifiers(qualifiers);
        current.configurationChange();
        if (current.get() != before) {
            // The system shows the rebuilt activity, which lays it out.
            current.visible();
        }
        return current.get();
    }

    /**
     * Runs the main looper until the app starts an activity of that class, then moves to it as the
     * system does: the old one pauses, the new one comes up, the old one stops (and ends if it
     * finished).
     */
    public <T extends Activity> T waitFor(Class<T> activity, long millis) {
        if (!waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                systemScreens.add(shadowOf(app).getNextStartedActivity());
            }
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(activity.getName());
        }, millis)) {
            throw new AssertionError(activity.getSimpleName() + " was not started");
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> old = current;
        old.pause();
        current = Robolectric.buildActivity(activity, intent).setup();
        old.stop();
        if (old.get().isFinishing()) {
            old.destroy();
        }
        return activity.cast(current.get());
    }

    /** Runs the main looper, in real time, until the condition holds; false when time ran out. */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for that long, so the app's threads and posts can go on. */
    public void idle(long millis) {
        waitUntil(() -> false, millis);
    }

    /** The texts a person sees in the view, in layout order, one line each. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
