/*
 * Drives ADSMS end to end under Robolectric: it checks the input, asks for permissions, offers the
 * active SIMs in a dialog, starts SendSmsService for the picked SIM and reports the send result to
 * an ADSMSListener. sendThroughSecondSim prepares an SMS system service, two subscriptions and
 * granted permissions. It then walks through the picker and the service and returns the first sent
 * PendingIntent, which the tests fire with a result code to play the radio's answer. Each callback
 * appends a word to calls, so the final string shows both which callback ran and how often.
 */
package rentavio.sms;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import rentavio.sms.Interface.ADSMSListener;
import rentavio.sms.exception.MessageException;
import rentavio.sms.exception.PhoneNumberException;
import rentavio.sms.service.SendSmsService;

@RunWith(RobolectricTestRunner.class)
public class ADSMSTest {

    /**
     * Gives 200 copies of 'a': new char[200] is all '\0', and replace turns each one into 'a'. The
     * text is long enough that the send is expected in two parts.
     */
    private static final String LONG_MESSAGE = new String(new char[200]).replace('\0', 'a');

    private AppCompatActivity activity;
    /**
     * The listener below appends to this string. "" means no callback ran, "succes" means one
     * success, and "successucces" would mean two.
     */
    private String calls = "";
    private final ADSMSListener listener = new ADSMSListener() {
        @Override
        public void onADSmsSucces() {
            calls += "succes";
        }

        @Override
        public void onADSmsFailed() {
            calls += "failed";
        }
    };

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() because AppCompatActivity refuses to build its views
        // without a Theme.AppCompat descendant, and the AppCompat AlertDialog needs it too.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        activity = controller.setup().get();
    }

    // Sends with two SIMs, picks the second, runs the service and returns the sent intent.
    private PendingIntent sendThroughSecondSim() throws Exception {
        // SmsManager.getDefault() asks the phone's "isms" service, which Robolectric lacks.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }

            @Override
            public int getPreferredSmsSubscription() {
                // Reports subscription 2 as preferred, the same id the test later picks.
                return 2;
            }
        });
        // With both permissions already granted, the permission step calls back at once and leaves
        // no request to answer.
        shadowOf(activity.getApplication()).grantPermissions(SEND_SMS, READ_PHONE_STATE);
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("Orange").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setDisplayName("Free").buildSubscriptionInfo());

        ADSMS.newInstance(activity).bindMessage(LONG_MESSAGE).bindPhoneNumber("12345678").bindListener(listener).send();
        // Runs the work queued on the main thread so the SIM dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Orange", list.getItemAtPosition(0));
        assertEquals("Free", list.getItemAtPosition(1));
        // Position 1 is "Free", whose subscription id is 2, so the send is expected through the
        // SmsManager for subscription 2.
        list.performItemClick(null, 1, 1);

        // Right after the pick, the dialog is expected to still be shown.
        // sendsThroughPickedSimAndReportsSuccess expects it gone once the sent result arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Takes the service intent that ADSMS started and runs SendSmsService's handler at once on
        // this thread.
        Robolectric.buildIntentService(SendSmsService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();

        // The shadow of the subscription-2 manager records the last multipart send. The
        // 200-character text must come out as two parts that join back into the full text.
        TextMultipartParams params = shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentMultipartTextMessageParams();
        assertEquals("12345678", params.getDestinationAddress());
        assertEquals(2, params.getParts().size());
        assertEquals(LONG_MESSAGE, params.getParts().get(0) + params.getParts().get(1));
        // Only the first part's sent intent is returned. The tests fire it to deliver the send
        // result.
        return params.getSentIntents().get(0);
    }

    @Test
    public void sendsThroughPickedSimAndReportsSuccess() throws Exception {
        // RESULT_OK on the sent intent should lead to exactly one onADSmsSucces call and a closed
        // dialog.
        sendThroughSecondSim().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("succes", calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offersNoSimWithoutActiveSubscription() {
        shadowOf(activity.getApplication()).grantPermissions(SEND_SMS, READ_PHONE_STATE);
        // A null list of active subscriptions still yields a dialog, but with zero rows.
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        ADSMS.newInstance(activity).bindMessage("Bonjour").bindPhoneNumber("12345678").bindListener(listener).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void reportsFailedSend() throws Exception {
        // RESULT_ERROR_GENERIC_FAILURE should lead to onADSmsFailed and nothing else.
        sendThroughSecondSim().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed", calls);
    }

    @Test
    public void refusesBadInputBeforeAnyPrompt() {
        // Each builder lacks exactly one valid input, so each exception is tied to that input. A
        // 7-digit number is refused because the number must have 8 digits.
        assertRefused(MessageException.class, "Aucun message défini pour l'envoi du SMS\nAppelez bindMessage() sur l'instance de ADSMS",
                ADSMS.newInstance(activity).bindPhoneNumber("12345678").bindListener(listener));
        assertRefused(PhoneNumberException.class, "Numéro destinataire non défini\nAppelez bindPhoneNumber() sur l'instance de ADSMS",
                ADSMS.newInstance(activity).bindMessage("Bonjour").bindListener(listener));
        assertRefused(PhoneNumberException.class, "Numéro destinataire incorrect\nLe numéro doit être composé de 8 chiffres",
                ADSMS.newInstance(activity).bindMessage("Bonjour").bindPhoneNumber("1234567").bindListener(listener));
        assertRefused(NullPointerException.class, "ADSMS n'est liée à aucun écouteur d'évènement\nAppelez bindListener() sur l'instance de ADSMS",
                ADSMS.newInstance(activity).bindMessage("Bonjour").bindPhoneNumber("12345678"));
        // No permission request was made, so all these checks run before any permission prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Compares the exact class, so a subclass of the expected exception fails the test. fail()
     * throws AssertionError, an Error, which this catch of RuntimeException does not swallow.
     */
    private static void assertRefused(Class<? extends RuntimeException> type, String text, ADSMS adsms) {
        try {
            adsms.send();
            fail("send() accepted bad input");
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
            assertEquals(text, e.getMessage());
        }
    }

    @Test
    public void refusedPermissionsShowToastOnly() {
        // Permissions are not granted here, so send() leads to a permission request that the test
        // answers by hand.
        ADSMS.newInstance(activity).bindMessage("Bonjour").bindPhoneNumber("12345678").bindListener(listener).send();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are denied, so the only effect should be a toast and no listener call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        assertEquals("Acceptez les autorisations pour continuer", ShadowToast.getTextOfLatestToast());
        assertEquals("", calls);
    }
}
