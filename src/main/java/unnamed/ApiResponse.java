package unnamed;

/**
 * The result a service method hands to its screen. status: "1" success, "0" failed (data holds
 * the server's message), "3" not logged in, "100" no network or an unreadable answer; null until
 * set. code: the server's "code", or "100" beside status "1" when the data came from the local
 * cache.
 */
public class ApiResponse extends ItemData {
	public String status;
	public String code;
}
