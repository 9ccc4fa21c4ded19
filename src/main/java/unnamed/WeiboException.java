package unnamed;

/**
 * The login callback answered a status other than "0" or "1" (or "1" with a message).
 */
public class WeiboException extends Exception {
	private int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}
}
