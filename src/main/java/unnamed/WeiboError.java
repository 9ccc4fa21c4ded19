package unnamed;

/**
 * The login callback answered Status "0": the message, the status and the callback URL.
 */
public class WeiboError extends Exception {
	private int errorCode;
	private String failingUrl;

	public WeiboError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
