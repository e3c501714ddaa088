/*
 * Callbacks through which ADSMS reports a successful or failed send.
 */
package rentavio.sms.Interface;

public interface ADSMSListener {
    void onADSmsSucces();
    void onADSmsFailed();
}
