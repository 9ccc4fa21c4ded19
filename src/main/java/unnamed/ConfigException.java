/*
 * Checked exception for configuration errors, optionally carrying a message.
 */
package unnamed;

public class ConfigException extends Exception {

	private static final long serialVersionUID = -2846484017141855467L;

	public ConfigException() {
		super();
	}

	public ConfigException(String message) {
		super(message);
	}
}
