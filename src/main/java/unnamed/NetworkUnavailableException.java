package unnamed;

/**
 * The request could not reach the server: no network, or the connection failed.
 */
public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}

	public NetworkUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
