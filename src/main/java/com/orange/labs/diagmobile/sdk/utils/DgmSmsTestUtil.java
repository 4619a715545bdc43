/*
 * Sends a test SMS to a configured platform number and recognizes incoming SMS sent from that same
 * number. The three public send methods all call sendTextMessage, which reads the destination and
 * body, optionally a configured service-center number, builds sent and delivered PendingIntents
 * tagged with a unique data URI, and sends only if SEND_SMS is granted. The SENT broadcast carries
 * extras that tell its receiver whether the custom service center was requested and whether this
 * attempt was a retry. isATestSms compares the sender of a received SMS bundle with the platform
 * number. Configuration is read from DgmApiConfig on every call.
 */
package com.orange.labs.diagmobile.sdk.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.R;

import java.util.Date;
import java.util.Random;

public class DgmSmsTestUtil {

    private static final String TAG = "DGM_SDK_" + DgmSmsTestUtil.class.getSimpleName();

    public static final String SENT = "com.orange.labs.diagmobile.sdk.SMS_SENT";
    private static final String DELIVERED = "com.orange.labs.diagmobile.sdk.SMS_DELIVERED";

    private static final String PDUS = "pdus";
    public static final String EXTRA_SMS_SMSCORANGE = "com.orange.labs.diagmobile.sdk.SMS_SMSCORANGE";
    public static final String EXTRA_SMS_RETRY = "com.orange.labs.diagmobile.sdk.SMS_RETRY";

    /**
     * First attempt: the device's default service center, not flagged as a retry.
     */
    public static boolean tryToSendAnSms(Context context)
    {
        return sendTextMessage(context, false, false);
    }

    /**
     * A retry always asks for the configured service center and sets the retry extra, so the SENT
     * receiver can tell this attempt from the first one.
     */
    public static boolean retryToSendAnSms(Context context)
    {
        return sendTextMessage(context, true, true);
    }


    public static boolean tryToSendAnSms(Context context, boolean isOrangeSmsc)
    {

        return sendTextMessage(context, isOrangeSmsc, false);

    }

    /**
     * Returns true once the message is handed to SmsManager; whether it was actually sent or
     * delivered is known only later, through the SENT and DELIVERED broadcasts. Returns false when
     * the number or body is empty, when the permission is missing or when SmsManager rejects the
     * arguments.
     */
    private static boolean sendTextMessage(Context context, boolean isOrangeSmsc, boolean isRetry)
    {
        DgmLog.i(TAG, String.format("sendTextMessage(SMSC Orange = %b, retry = %b)",isOrangeSmsc, isRetry));

        boolean isOk = false;

        String destinationNumber = getSmsPlatformNumber(context);
        String text = context.getString(R.string.dgm_sdk_sms_test_body);

        if(!TextUtils.isEmpty(destinationNumber) && !TextUtils.isEmpty(text))
        {
            try
            {

                String scAddress = null;

                if(isOrangeSmsc)
                {
                    // If the configured number is null, scAddress stays null, the default center
                    // is used and the SMSC extra reports false.
                    scAddress = getSmsCenterNumber(context);
                }

                long unikId = new Date().getTime();
                // With a random value of 42 and a clock of 1500000000000 ms, the id is
                // "42.1500000000000".
                String longUnikId = getRandomSmsID()+"."+unikId;

                DgmLog.d(TAG, "* try to send an SMS : "+longUnikId);

                // A distinct data URI per send keeps each PendingIntent separate: with the same
                // action and request code 0, getBroadcast would match an earlier pending one,
                // because intent matching ignores extras, and the new retry and SMSC flags would
                // be lost.
                Intent sentIntent = new Intent(SENT, Uri.parse("content://togetunikintent/sms" + longUnikId));
                sentIntent.putExtra(EXTRA_SMS_SMSCORANGE, scAddress != null);
                sentIntent.putExtra(EXTRA_SMS_RETRY, isRetry);

                PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                        sentIntent, PendingIntent.FLAG_ONE_SHOT);


                Intent deliveredIntent = new Intent(DELIVERED, Uri.parse("content://togetunikintent/sms" + longUnikId));

                PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                        deliveredIntent, PendingIntent.FLAG_ONE_SHOT);



                SmsManager smsManager = SmsManager.getDefault();
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    smsManager.sendTextMessage(destinationNumber, scAddress, text, sentPI, deliveredPI);


                    isOk = true;
                } else {
                    DgmLog.e(TAG, "* permission SEND_SMS not available");
                }
            }
            catch ( IllegalArgumentException e )
            {
                // Any such argument error is only logged, and the method returns false.
                DgmLog.e(TAG, "sendTextMessage(...) : exception = "+e);
            }
        }

        return isOk;
    }

    static long getRandomSmsID()
    {
        // Uniform in 1..100, so two sends in the same millisecond can still get the same id.
        return new Random().nextInt(100) + 1;
    }


    /**
     * Requires an exact string match, so the same number written in a different format, such as
     * international against national form, is not recognized.
     */
    public static boolean isATestSms(Context ctx, Bundle bundle)
    {
        String originatingAddress = getSmsPlatformNumber(ctx);

        if(!TextUtils.isEmpty(originatingAddress) && originatingAddress.equals(getSmsOriginatingAddress(
                bundle)))
        {
            return true;
        }

        return false;
    }

    private static String getSmsOriginatingAddress(Bundle bundle)
    {

        // The bundle must hold at least one PDU under "pdus": a missing key throws
        // NullPointerException and an empty array throws ArrayIndexOutOfBoundsException at
        // messages[0].
        Object[] pdus = (Object[])bundle.get(PDUS);
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < messages.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Marshmallow on, the format argument selects 3GPP PDU decoding; earlier
                // versions only have the one-argument form.
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], "3gpp");
            }else{
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
        }

        // only the sender of the first message is used
        SmsMessage message = messages[0];
        return message.getOriginatingAddress();
    }


    private static String getSmsPlatformNumber(Context context) {

        DgmApiConfig api = DgmApiConfig.getDgmApiConfig(context);
        return api.getSmsPlatformNumber();
    }

    private static String getSmsCenterNumber(Context context) {

        DgmApiConfig api = DgmApiConfig.getDgmApiConfig(context);
        return api.getOrangeSmscNumber();
    }
}
