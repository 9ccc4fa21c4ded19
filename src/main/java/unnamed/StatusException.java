/*
 * Checked exception that holds a private status string and an integer code defaulting to zero.
 */
package unnamed;

public class StatusException extends Exception {
	private String status = "正常";
	private int code = 0;
}
