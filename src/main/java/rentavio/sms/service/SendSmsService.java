/*
 * Sends the SMS described by an intent from ADSMS, on the IntentService's worker thread. It reads
 * the SMS, SIM and action extras and splits the text into parts. It then sends them through the
 * chosen SIM's SmsManager and asks for a broadcast on that action when sending completes.
 */
package rentavio.sms.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import rentavio.sms.model.SIM;
import rentavio.sms.model.SMS;

import java.util.ArrayList;

public class SendSmsService extends IntentService {

    public static final String TAG = "SendSmsService";

    private PendingIntent sentPendingIntent;
    private String sentAction;

    public SendSmsService() {
        super("send-sms-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendSMS(intent);
    }

    private void sendSMS(Intent intent) {

        SMS sms = intent.getParcelableExtra("sms");
        SIM sim = intent.getParcelableExtra("sim");
        sentAction = intent.getStringExtra("packageName");

        SmsManager smsManager = SmsManager.getDefault();
        // A message that fits in one SMS gives a single part; a longer one gives several.
        ArrayList<String> smsBodyParts = smsManager.divideMessage(sms.getMessage());

        Intent sentIntent = new Intent(sentAction);
        // setPackage limits delivery of the broadcast to this app's own receivers.
        sentIntent.setPackage(getPackageName());
        sentPendingIntent = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>();
        sentPendingIntents.add(sentPendingIntent);

        // Uses the SIM's subscription id, so the message leaves through the chosen SIM and not the
        // default one.
        SmsManager smsManagerForSubscriptionId = SmsManager.getSmsManagerForSubscriptionId(sim.getId());
        smsManagerForSubscriptionId.sendMultipartTextMessage(sms.getPhoneNumber(), null, smsBodyParts, sentPendingIntents, null);
    }
}
