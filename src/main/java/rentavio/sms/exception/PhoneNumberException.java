/*
 * Unchecked exception that ADSMS.send throws for an empty or non-8-character number.
 */
package rentavio.sms.exception;

public class PhoneNumberException extends RuntimeException {

    public PhoneNumberException(String message) {
        super(message);
    }
}
