/*
 * Plain holder of five connectivity on/off flags, all false until a caller sets them.
 */
package com.orange.labs.diagmobile.model;

public class ConnectivityStateVO {
    public boolean bluetoothActivated;
    public boolean mobileDataActivated;
    public boolean wiFiActivated;
    public boolean gpsActivated;
    public boolean nfcActivated;
}
