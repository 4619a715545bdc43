package com.orange.labs.diagmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.stubs.RomServer;
import com.orange.labs.diagmobile.stubs.SmsNetwork;
import com.orange.labs.diagmobile.stubs.TelephonyCarriersProvider;
import com.orange.labs.diagmobile.stubs.WebServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What the phone and the network give the app on this machine, for the start (AppStart) and the
 * tests: the web and ROM servers running and the SMS network working (as they are at the beginning
 * of each test), then for each start a new app process (the app's singletons dropped, as tests share
 * one) on a phone whose APN table is registered.
 */
public final class SdkStandIns {

    public static WebServer sWeb;
    public static RomServer sRom;
    private static Application sTestApp;

    public static void start(Application app) throws Exception {
        if (app != sTestApp) {
            sTestApp = app;
            sWeb = WebServer.start(app);
            sRom = RomServer.start(app);
            SmsNetwork.reset();
        }
        newProcess();
        DgmController.getInstance(app); // before a timer left by an earlier test makes it with that test's application
        Robolectric.setupContentProvider(TelephonyCarriersProvider.class, TelephonyCarriersProvider.AUTHORITY);
    }

    /**
     * Sets to null every static field of the app (stand-ins aside) holding an instance of its own
     * class, and the ROM post cache.
     */
    private static void newProcess() throws Exception {
        Path classes = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(classes.resolve("com/orange"))) {
            names = files.map(p -> classes.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .filter(n -> !n.contains(".stubs.")).collect(Collectors.toList());
        }
        for (String name : names) {
            Class<?> c = Class.forName(name, false, SdkStandIns.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                boolean singleton = f.getType() == c && !Application.class.isAssignableFrom(c);
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && (singleton || name.endsWith("RomOrangeUtil") && f.getName().equals("mIsPostRomInfoNecessary"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the SDK works on its own threads and timers). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        for (long waited = 0; ; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (waited > timeoutMs) throw new AssertionError("still not so after " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }
}
