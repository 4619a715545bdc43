/*
 * Feeds battery intents straight to BatteryBroadcastReceiver.onReceive and reads the result back
 * from the Model singleton's battery state, checking the derived fields and that observers are
 * notified only when the values change.
 */
package com.orange.labs.diagmobile.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.BatteryManager;

import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.model.BatteryStateVO;
import com.orange.labs.diagmobile.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery intent as the system sends it, turned by the receiver into the model's battery state. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenBatteryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BatteryBroadcastReceiver receiver = new BatteryBroadcastReceiver();

    private BatteryStateVO receive(int level, int scale, int plugged, int status, boolean present) {
        receiver.onReceive(app, SdkStandIns.batteryIntent(level, scale, plugged, status, present));
        // Read after each receive, so every call returns the state as the receiver has just left
        // it.
        return Model.getInstance(app).batteryStateVO;
    }

    @Test
    public void batteryIntentFillsTheModelAndNotifiesOnAChange() throws Exception {
        // The app's singletons are reset first, so the Model starts with no battery values and no
        // observers left by other tests.
        SdkStandIns.newProcess(app);
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] notified = {0};
        Model.getInstance(app).addObserver((observable, data) -> notified[0]++);
        assertFalse(Model.getInstance(app).batteryStateVO.areValuesValid());

        BatteryStateVO battery = receive(90, 200, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, true);
        assertEquals("USB", battery.getPlugged());
        assertEquals("CHARGING", battery.getStatus());
        // Level 90 on scale 200 gives 45 percent.
        assertEquals(45, battery.getPercent());
        assertEquals(31.5, battery.getTemperature(), 0.001);
        assertTrue(battery.areValuesValid() && battery.isCharging());
        assertEquals(1, notified[0]);
        receive(90, 200, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, true);
        assertEquals(1, notified[0]); // the same values again: no redraw

        battery = receive(100, 100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, true);
        assertEquals("AC", battery.getPlugged());
        assertEquals("FULL", battery.getStatus());
        assertTrue(battery.isCharging());
        battery = receive(50, 100, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_NOT_CHARGING, true);
        assertEquals("WIRELESS", battery.getPlugged());
        assertEquals("NOT_CHARGING", battery.getStatus());
        assertFalse(battery.isCharging());
        battery = receive(10, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, true);
        // A plugged value of 0 means no power source and maps to NOT_PLUGGED.
        assertEquals("NOT_PLUGGED", battery.getPlugged());
        assertEquals("DISCHARGING", battery.getStatus());
        assertTrue(battery.isLowLevelAndNotCharging());
        battery = receive(10, 100, BatteryManager.BATTERY_PLUGGED_DOCK, BatteryManager.BATTERY_STATUS_UNKNOWN, true);
        // BATTERY_PLUGGED_DOCK gets no name of its own here and maps to UNKNOWN.
        assertEquals("UNKNOWN", battery.getPlugged());
        assertEquals("UNKNOWN", battery.getStatus());
        // discharging while plugged to USB, with no battery reported: an unreadable battery
        assertFalse(receive(10, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_DISCHARGING, false).isPresent());
        // Six notifications: the first intent, none for its repeat, then one each for the AC,
        // wireless, discharging, dock and unreadable intents.
        assertEquals(6, notified[0]);
    }
}
