/*
 * Sends one text message through a SIM the user picks, and reports the outcome to a listener. A
 * caller gets an instance from newInstance, sets the message, number and listener with the bind
 * methods, then calls send. send checks those values and asks for the SEND_SMS and
 * READ_PHONE_STATE permissions through ADPermission. Once they are granted, a SIM dialog opens;
 * choosing a SIM shows a progress dialog and starts SendSmsService. The service's broadcast on
 * sentAction reaches smsSentReceiver, which closes the dialog and calls the listener.
 */
package rentavio.sms;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.widget.Toast;

import rentavio.permission.ADPermission;
import rentavio.permission.Interface.ADPermissionListener;
import rentavio.sms.Interface.ADSMSListener;
import rentavio.sms.Interface.OnSimCardListener;
import rentavio.sms.exception.MessageException;
import rentavio.sms.exception.PhoneNumberException;
import rentavio.sms.fragment.SimDialogFragment;
import rentavio.sms.model.SIM;
import rentavio.sms.model.SMS;
import rentavio.sms.service.SendSmsService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ADSMS {

    private static String TAG = "ADSMS";
    private final int PERMISSION_REQUEST = 402;

    private AppCompatActivity activity;
    private SMS sms;
    private ADSMSListener listener;
    private String[] permissions;
    private String packageName;
    private String sentAction;
    private ProgressDialog progressDialog;
    /**
     * Set by the SIM dialog callback and read by startService to pick the SIM for the service.
     */
    private SIM selectedSIM;
    private String phoneNumber;
    private String message;

    /**
     * Closes the progress dialog that startService opened, then reports to the listener; any
     * result code other than RESULT_OK counts as a failure.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressDialog.dismiss();
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    listener.onADSmsSucces();
                    break;
                default:
                    listener.onADSmsFailed();
                    break;
            }
        }
    };

    private ADSMS(AppCompatActivity activity) {

        this.activity = activity;
        packageName = activity.getPackageName();
        // Each instance gets its own action, so its receiver only matches broadcasts carrying this
        // exact string.
        sentAction = packageName + ".SMS_SENT." + UUID.randomUUID().toString();
        // Must come after the sentAction assignment, because the filter is built from it.
        registerReceiver();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Envoi en cours...");
        // The user cannot dismiss it, so it stays up until smsSentReceiver runs.
        progressDialog.setCancelable(false);

        permissions = new String[] { Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE };
    }

    public static ADSMS newInstance(AppCompatActivity activity) {
        return new ADSMS(activity);
    }

    public ADSMS bindMessage(String message) {
        this.message = message;
        return this;
    }

    public ADSMS bindPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public ADSMS bindListener(ADSMSListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unchecked exceptions report a missing activity, message, number or listener before any
     * permission prompt; a valid call returns at once and the result arrives later through the
     * listener.
     */
    public void send() {

        if (activity == null) {
            throw new NullPointerException("ADSMS n'est liée à aucune instance d'une activité");
        }

        if (TextUtils.isEmpty(message)) {
            throw new MessageException("Aucun message défini pour l'envoi du SMS\nAppelez bindMessage() sur l'instance de ADSMS");
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            throw new PhoneNumberException("Numéro destinataire non défini\nAppelez bindPhoneNumber() sur l'instance de ADSMS");
        }

        // Only the length is checked, not the characters: "1234567a" passes, while "+21612345678"
        // (12 characters) throws.
        if (phoneNumber.length() != 8) {
            throw new PhoneNumberException("Numéro destinataire incorrect\nLe numéro doit être composé de 8 chiffres");
        }

        if (listener == null) {
            throw new NullPointerException("ADSMS n'est liée à aucun écouteur d'évènement\nAppelez bindListener() sur l'instance de ADSMS");
        }

        // A new SMS is built on each call from the values bound at that moment, and startService
        // passes it to the service as an extra.
        sms = new SMS();
        sms.setMessage(message);
        sms.setPhoneNumber(phoneNumber);

        ADPermission.check(activity, permissions, new ADPermissionListener() {
            @Override
            public void onPermissionGranted() {
                openSimCardDialog();
            }

            @Override
            public void onPermissionDenied() {
                // On denial only a toast appears; the listener is not called.
                Toast.makeText(activity, "Acceptez les autorisations pour continuer", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // The "sent" broadcast uses an action built from the package name and a random suffix
    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter(sentAction);
        activity.registerReceiver(smsSentReceiver, intentFilter);
    }

    private void openSimCardDialog() {

        ArrayList<SIM> SIMCardArrayList = new ArrayList<>();
        // Reading subscriptions needs READ_PHONE_STATE, which is why this runs only from the
        // permission-granted callback.
        SubscriptionManager subscriptionManager = SubscriptionManager.from(activity);
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        // Null when no SIM is active: the dialog then offers no entry.
        if (subscriptionInfoList == null) {
            subscriptionInfoList = new ArrayList<>();
        }

        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
            SIM sim = new SIM();
            sim.setId(subscriptionInfo.getSubscriptionId());
            sim.setName(subscriptionInfo.getDisplayName().toString());
            SIMCardArrayList.add(sim);
        }

        SimDialogFragment.newIntance(SIMCardArrayList, new OnSimCardListener() {
            @Override
            public void onSimCardSelected(SIM sim) {
                selectedSIM = sim;
                // selectedSIM is assigned first because startService reads it.
                startService();
            }
        }).show(activity.getSupportFragmentManager(), "SimDialogFragment");
    }

    private void startService() {
        progressDialog.show();
        Intent intent = new Intent(activity, SendSmsService.class);
        intent.putExtra("sms", sms);
        intent.putExtra("sim", selectedSIM);
        // The "packageName" extra actually carries sentAction; the service uses it as the
        // broadcast action, which ties its result to smsSentReceiver.
        intent.putExtra("packageName", sentAction);
        activity.startService(intent);
    }
}
