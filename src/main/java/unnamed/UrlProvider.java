package unnamed;

/**
 * Supplies the URL a resource is loaded from.
 */
public interface UrlProvider {
	/**
	 * Returns the URL
	 */
	public String getUrl();
}
