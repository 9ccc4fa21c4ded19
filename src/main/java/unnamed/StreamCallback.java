/*
 * Callback that receives an InputStream once it has been loaded.
 */
package unnamed;

import java.io.InputStream;

public interface StreamCallback {
	public void onStreamLoaded(InputStream input);
}
