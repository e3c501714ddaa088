/*
 * Callback through which the SIM dialog hands the chosen SIM back.
 */
package rentavio.sms.Interface;

import rentavio.sms.model.SIM;

public interface OnSimCardListener {
    void onSimCardSelected(SIM sim);
}
