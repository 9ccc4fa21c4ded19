package unnamed;

/**
 * A failure whose message is meant for the user, such as the text of a server answer that is not a success.
 */
public class MessageException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        super(message);
    }
}
