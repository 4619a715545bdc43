/*
 * Prepares the simulated phone and network for each test and resets the app between starts.
 * start() launches the web and ROM servers and resets the SMS network once per test application,
 * then always calls newProcess() and registers the APN provider. newProcess() waits for the last
 * run's app threads, finds the app's mutable static singletons, flags and dialogs by walking
 * target/classes, stops what the old singletons still schedule and clears every such field before
 * making the SDK controller anew. The other methods set phone state through Robolectric shadows,
 * and waitFor drives the main looper while the SDK works on its own threads.
 */
package com.orange.labs.diagmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.stubs.RomServer;
import com.orange.labs.diagmobile.stubs.SmsNetwork;
import com.orange.labs.diagmobile.stubs.TelephonyCarriersProvider;
import com.orange.labs.diagmobile.stubs.WebServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What the phone and the network give the app on this machine, for the start (AppStart) and the
 * tests: the web and ROM servers running and the SMS network working (as they are at the beginning
 * of each test), then for each start a new app process (the app's singletons dropped, as tests share
 * one) on a phone whose APN table is registered; and the phone states the tests set (operator SIM,
 * Wi-Fi, preferred APN, battery).
 */
public final class SdkStandIns {

    public static WebServer sWeb;
    public static RomServer sRom;
    /**
     * The application the servers were started for; Robolectric gives each test a new one, so a
     * differing instance marks the first start() of a test.
     */
    private static Application sTestApp;

    public static void start(Application app) throws Exception {
        if (app != sTestApp) {
            sTestApp = app;
            sWeb = WebServer.start(app);
            sRom = RomServer.start(app);
            SmsNetwork.reset();
        }
        // Runs on every call, also on a second start() within one test, so each start gets fresh
        // singletons while the servers keep running.
        newProcess(app);
        // Registered anew on each start, so every start sees the carriers authority served by
        // TelephonyCarriersProvider.
        Robolectric.setupContentProvider(TelephonyCarriersProvider.class, TelephonyCarriersProvider.AUTHORITY);
    }

    /**
     * A new process of the app, as tests share one: the app's threads of the test before end first (the
     * previous process dies), what the old singletons still have scheduled is stopped (their timers, the
     * post timers of their problems, the Wi-Fi re-checks of their model) as it would call into the new
     * process with the old context, and the history database is closed. Then every static field of the
     * app (stand-ins aside) holding an instance of its own class, a dialog or a flag is set as a new
     * process has it (null, false; the log switches of DgmLog stay), and the SDK's controller is made at
     * once on this app's phone, before a timer left by the last app's SDK makes it on that app's phone.
     */
    public static void newProcess(Application app) throws Exception {
        // Polls every 50 ms, at most 100 times, so it gives up after about five seconds and goes
        // on even if an app thread still runs.
        for (int i = 0; i < 100 && appThreadRunning(); i++) Thread.sleep(50);
        // A path relative to the working directory, so the tests must run from the module root
        // where the compiled classes sit.
        Path classes = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(classes.resolve("com/orange"))) {
            // A file com/orange/labs/diagmobile/main/ActivityMain.class under target/classes
            // becomes com.orange.labs.diagmobile.main.ActivityMain, nested classes keeping their $
            // names; the stubs package and DgmLog are left out, so their state and the log
            // switches survive.
            names = files.map(p -> classes.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .filter(n -> !n.contains(".stubs.") && !n.endsWith(".DgmLog")).collect(Collectors.toList());
        }
        List<Field> fields = new ArrayList<>();
        for (String name : names) {
            // Loaded without initialization, so no static initializer runs merely because this
            // scan touches the class.
            Class<?> c = Class.forName(name, false, SdkStandIns.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> type = f.getType();
                // A field counts as a singleton when its type is its own declaring class; the
                // Application subclass is left out, since that instance belongs to the running
                // test.
                boolean singleton = type == c && !Application.class.isAssignableFrom(c);
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (singleton || type == boolean.class
                        || type == Boolean.class || Dialog.class.isAssignableFrom(type))) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        for (Field f : fields) {
            // Stopping is a pass of its own, before any field is cleared, so an old instance being
            // stopped still sees the other old singletons rather than null.
            if (f.get(null) != null && f.getType() == f.getDeclaringClass()) stop(f.get(null));
        }
        for (Field f : fields) {
            // Primitive booleans become false since they cannot hold null; Boolean, dialog and
            // singleton fields become null, as in a freshly loaded class.
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        // Made here with the current app, so a leftover timer of the last run that calls
        // getInstance later finds this controller already built.
        DgmController.getInstance(app);
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped: its stack always holds SdkStandIns, which is in the
            // app's package, and would always count.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.orange.labs.diagmobile.")) return true;
            }
        }
        return false;
    }

    private static void stop(Object old) throws Exception {
        for (Field f : old.getClass().getDeclaredFields()) {
            // Only instance Timer fields declared by the object's own class are cancelled;
            // getDeclaredFields does not reach those of superclasses.
            if (f.getType() == Timer.class && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                if (f.get(old) != null) ((Timer) f.get(old)).cancel();
            }
        }
        // The old model's service problems are removed and its SIM flags set to sure non-operator
        // and unsure operator; the fields are reached by name, so renaming them makes this throw
        // NoSuchFieldException.
        if (old instanceof DgmModel) {
            ((DgmModel) old).removeAllServiceProblems();
            Field foreignSim = DgmModel.class.getDeclaredField("mIsSureNonOrangeSimCard");
            foreignSim.setAccessible(true);
            foreignSim.set(old, true);
            Field operatorSim = DgmModel.class.getDeclaredField("mIsSureOrangeSimCard");
            operatorSim.setAccessible(true);
            operatorSim.set(old, false);
        }
        // Any old singleton that is AutoCloseable is closed last, after its timers are cancelled.
        if (old instanceof AutoCloseable) ((AutoCloseable) old).close(); // the history database
    }

    /** A phone in service on the operator's network, with its SIM and mobile data on. */
    public static ShadowTelephonyManager operatorPhone(Application app) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = shadowOf(tm);
        // SIM and network operator share one code, so the phone reads as on its home network, and
        // the service state is in service with automatic network selection.
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("20801");
        phone.setNetworkOperator("20801");
        phone.setNetworkOperatorName("Orange");
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, false));
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Subscription 1 becomes the default data subscription and maps to this same
        // TelephonyManager, so per-subscription lookups see these settings too.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        phone.setTelephonyManagerForSubscriptionId(1, tm);
        phone.setDataEnabled(true);
        return phone;
    }

    public static ServiceState serviceState(int state, boolean manualSelection) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        serviceState.setIsManualSelection(manualSelection);
        return serviceState;
    }

    /** The phone on the Wi-Fi network of that name, its only network. */
    public static void onWifi(Application app, String ssid) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Existing networks are cleared first, so the Wi-Fi network with id 1 is the only network
        // and the active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** The user makes the APN of that row (of the phone's APN table) the preferred one. */
    public static void preferApn(Application app, long id) {
        ContentValues preferred = new ContentValues();
        preferred.put("apn_id", id);
        // Updates the provider's preferapn path with apn_id set to the row's id, as given for
        // example by ContentUris.parseId of an insert.
        app.getContentResolver().update(Uri.withAppendedPath(TelephonyCarriersProvider.CONTENT_URI, "preferapn"), preferred, null, null);
    }

    /** The battery intent as the system sends it, at 31.5 °C. */
    public static Intent batteryIntent(int level, int scale, int plugged, int status, boolean present) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 reads as 31.5.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        intent.putExtra(BatteryManager.EXTRA_PRESENT, present);
        return intent;
    }

    /**
     * Runs the main looper until the condition holds (the SDK works on its own threads and timers),
     * at most 100 tasks at a time, so that tasks posting tasks without end do not hold it.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long waited = 0; ; waited += 50) {
            // Each pass runs at most 100 queued tasks and then checks the condition, so a task
            // chain that never drains still lets the check and the timeout happen.
            for (int task = 0; task < 100 && !main.isIdle(); task++) main.runOneTask();
            if (condition.call()) return;
            // waited counts only the 50 ms sleeps, not task time: with timeoutMs 8000 the
            // condition is checked at waited 0, 50 … 8050, 162 times, and the error follows the
            // last check.
            if (waited > timeoutMs) throw new AssertionError("still not so after " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }
}
