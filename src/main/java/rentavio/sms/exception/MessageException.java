/*
 * Unchecked exception that ADSMS.send throws when the message is empty or null.
 */
package rentavio.sms.exception;

public class MessageException extends RuntimeException {

    public MessageException(String message) {
        super(message);
    }
}
