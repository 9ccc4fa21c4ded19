/*
 * Mutable text entry with an enabled flag that defaults to true.
 */
package unnamed;

public class ConfigItem {
	public String text;
	public boolean enabled = true;

	public void setText(String text) {
		this.text = text;
	}
}
