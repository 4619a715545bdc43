/*
 * Holds battery readings with sentinel defaults (UNKNOWN strings, level -1, temperature -1) and
 * derives presence, charging state and percentage from them. The force methods overwrite fields
 * directly.
 */
package com.orange.labs.diagmobile.model;

public class BatteryStateVO {

    protected String plugged = CellebriteConstants.unknown;
    protected String status = CellebriteConstants.unknown;
    protected String state = CellebriteConstants.unknown;
    protected int level = -1;
    protected int scale = 100;
    protected double temperature = -1;
    protected boolean present = false;
    protected Boolean isRemovableBattery = null;

    public void forceRemovableBatteryForTest(Boolean forceValueForTestOnly) {
        isRemovableBattery = forceValueForTestOnly;
    }

    public void forcePluggedValues(String pluggedForced, String statusForced){
        this.plugged = pluggedForced;
        this.status = statusForced;
    }

    public void forceBatteryTempErrorValue(){
        // 96.0 is just above Constants.BATTERY_TEST_TEMPERATURE_THRESHOLD, which is 95.
        this.temperature = 96.0;
    }

    /**
     * Returns false only when present is false and the status is DISCHARGING while plugged reads
     * USB or AC.
     */
    public boolean isPresent() {
        // Could not read battery in this case.
        return present || !(status.equals(CellebriteConstants.discharging) && (plugged.equals(CellebriteConstants.usb) || plugged.equals(CellebriteConstants.ac)));
    }

    public boolean areValuesValid() {
        // Consider that values are correct if level is filled to default value or more
        return level > -1;
    }

    public String getPlugged() {
        return plugged;
    }

    public String getStatus() {
        return status;
    }

    public String getState() {
        return state;
    }

    /**
     * Needs both a USB, AC or WIRELESS plug value and a CHARGING or FULL status. AC with
     * DISCHARGING, for instance, counts as not charging.
     */
    public boolean isCharging(){
        return (plugged.equals(CellebriteConstants.ac) || plugged.equals(CellebriteConstants.usb) || plugged.equals(CellebriteConstants.wireless)) && (status.equals(CellebriteConstants.charging) || status.equals(CellebriteConstants.full));
    }

    public boolean isLowLevelAndNotCharging() {
        return getPercent() < Constants.BATTERY_TEST_LEVEL_THRESHOLD && !isCharging();
    }

    /**
     * Integer division truncates: level 45 with scale 60 gives 4500 / 60 = 75. A scale of 0 throws
     * ArithmeticException, which is caught, so -1 is returned.
     */
    public int getPercent() {
        int percent = -1;
            try{
            percent = (level * 100 ) / scale;
            }
            catch(Exception ex) {
            }

        return percent;
    }
    public double getTemperature() {
        return temperature;
    }
}
