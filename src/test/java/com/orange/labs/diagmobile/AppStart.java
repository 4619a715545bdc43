/*
 * launch() starts SdkStandIns and CommercialInfoServer, builds the launcher activity and accepts
 * its explanation dialog. It then grants PERMISSIONS and polls until the splash starts an explicit
 * activity, which it builds and returns as the home screen. show() lays a view out at 1080×1920,
 * draws it into a bitmap, saves it as the next numbered PNG and prints its visible texts. launch()
 * takes null to start the app without saving any screen, so other tests can reuse it.
 */
package com.orange.labs.diagmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.labs.diagmobile.stubs.CommercialInfoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone's launcher does, under Robolectric: the launcher activity, the
 * explanation dialog's OK, the permission prompt answered "allow", then the splash timer's hand-over
 * to the home screen. Each screen reached is saved as target/screens/NN-name.png and its texts are printed.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static final String[] PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Incremented before each file is named, so the first screen saved is 01.
     */
    private int mScreen = 0;

    @Test
    public void start() throws Exception {
        Activity main = launch(this);
        show(main, "home");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dialog lives in its own window, so it is drawn from its own decor view.
        if (dialog != null && dialog.isShowing()) show(dialog.getWindow().getDecorView(), "home-dialog");
    }

    /** Launcher → splash → home; returns the home screen's activity. */
    public static Activity launch(AppStart run) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkStandIns.start(app);
        // Both start before any activity is built.
        CommercialInfoServer.start(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Screens.build(launcher);
        // Taken right after the build, so it is the dialog the splash showed, or null if none was
        // shown.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        if (run != null) run.show(splash.get(), "splash");
        if (explanation != null && explanation.isShowing()) {
            if (run != null) run.show(explanation.getWindow().getDecorView(), "splash-explanation");
            explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Pausing and resuming after the grant runs the splash's onResume again, now with the
        // permissions held.
        splash.pause().resume();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            // Polls up to 100 times at 50 ms, about 5 s in all; the real sleep gives the splash
            // timer time to fire.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) next = null; // the permission prompt
        }
        if (next == null) throw new AssertionError("the splash did not hand over");
        Activity main = Screens.build(next).get();
        // Runs one second of main-looper time so that delayed work posted by the home screen has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return main;
    }

    void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        show(activity.getWindow().getDecorView(), name);
    }

    void show(View root, String name) throws Exception {
        int width = 1080, height = 1920;
        // Exact measure specs force the fixed size, since no window lays the view out here.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The third screen, named home, becomes 03-home.png.
        File file = new File(dir, String.format("%02d-%s.png", ++mScreen, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
