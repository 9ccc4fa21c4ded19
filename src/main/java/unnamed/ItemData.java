/*
 * Plain data holder whose type defaults to "0", with a url and an untyped payload.
 */
package unnamed;

public class ItemData {
    public String type = "0";
	public String url;
	public Object data;
}
