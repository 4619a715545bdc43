/*
 * Intercepts every text message the app sends through SmsManager: the Robolectric shadow records
 * it as usual, then SmsNetwork receives the current application, the addresses, the text and the
 * sent intent.
 */
package com.orange.labs.diagmobile;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.orange.labs.diagmobile.stubs.SmsNetwork;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SmsManager under Robolectric hands each text message to the network stand-in
 * (stubs/ SmsNetwork), as the radio would. Set for every test in robolectric.properties.
 */
@Implements(SmsManager.class)
public class ShadowSmsNetwork extends ShadowSmsManager {

    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent) {
        // The parent call comes first so the shadow's record of the last message is kept; the
        // delivery intent is not passed on.
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        SmsNetwork.send(RuntimeEnvironment.getApplication(), destinationAddress, scAddress, text, sentIntent);
    }
}
