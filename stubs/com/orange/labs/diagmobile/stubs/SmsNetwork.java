package com.orange.labs.diagmobile.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.orange.labs.diagmobile.sdk.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Stand-in for the phone network's SMS service, as the phone's radio reaches it through
 * SmsManager.sendTextMessage. A message is submitted to a service centre: the one given by the
 * sender, or else the one stored on the SIM (simServiceCentre). Only the operator's service centre
 * (dgm_sdk_orange_smsc_number), while it is up, accepts it. The radio reports the result to the
 * sender's "sent" PendingIntent (Activity.RESULT_OK or SmsManager.RESULT_ERROR_GENERIC_FAILURE).
 * The SMS platform (dgm_sdk_sms_platform_number), while it answers, sends each message it gets back
 * from its number, which the phone receives as the ordered broadcast
 * android.provider.Telephony.SMS_RECEIVED carrying the message as a 3GPP PDU ("pdus", "format").
 */
public class SmsNetwork {

    /** The service centre number stored on the SIM; null: the operator's. */
    public static volatile String simServiceCentre = null;
    /** Whether the operator's service centre accepts messages. */
    public static volatile boolean serviceCentreUp = true;
    /** Whether the SMS platform replies to the messages it gets. */
    public static volatile boolean platformAnswers = true;

    /** Back to a SIM holding the operator's service centre, which is up, and a platform that answers. */
    public static void reset() {
        simServiceCentre = null;
        serviceCentreUp = true;
        platformAnswers = true;
    }

    /** A text message sent by the phone: its result and the platform's reply come on the main thread. */
    public static void send(final Context context, String destination, String scAddress, final String text,
                            final PendingIntent sentIntent) {
        String operatorCentre = context.getString(R.string.dgm_sdk_orange_smsc_number);
        String centre = scAddress != null ? scAddress : simServiceCentre != null ? simServiceCentre : operatorCentre;
        final boolean accepted = serviceCentreUp && operatorCentre.equals(centre);
        final String platform = context.getString(R.string.dgm_sdk_sms_platform_number);
        final boolean reply = accepted && platformAnswers && platform.equals(destination);
        Handler radio = new Handler(Looper.getMainLooper());
        radio.post(new Runnable() {
            @Override
            public void run() {
                if (sentIntent != null) {
                    try {
                        // Every refusal reaches the sender as RESULT_ERROR_GENERIC_FAILURE in this
                        // stub, whether the service centre is wrong or down, while Android's
                        // SmsManager also reports other codes, such as RESULT_ERROR_NO_SERVICE or
                        // RESULT_ERROR_RADIO_OFF.
                        sentIntent.send(context, accepted ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
                    } catch (PendingIntent.CanceledException e) {
                        // the sender no longer waits for it
                    }
                }
                if (reply) {
                    Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
                    received.putExtra("pdus", new Object[]{deliverPdu(platform, text)});
                    received.putExtra("format", "3gpp");
                    context.sendOrderedBroadcast(received, Manifest.permission.RECEIVE_SMS);
                }
            }
        });
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from the sender, with its text in UCS-2. */
    static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        String digits = sender.startsWith("+") ? sender.substring(1) : sender;
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        writeSemiOctets(pdu, digits);
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // data coding: UCS-2
        Calendar now = Calendar.getInstance();
        // The last two digits of this service centre time stamp are the time zone in quarter
        // hours, and they are always 00 here even though the other fields are local time, whereas
        // a real service centre puts its own zone there.
        writeSemiOctets(pdu, String.format("%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100,
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(userData.length);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    /** Digits two to an octet, low nibble first, padded with F. */
    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | low);
        }
    }
}
