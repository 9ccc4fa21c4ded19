package unnamed;

import android.os.Bundle;

/**
 * Result of the Weibo login page: the values of the server's callback URL, or why it failed.
 */
public interface WeiboListener {
	void onComplete(Bundle values);

	void onError(WeiboError e);

	void onWeiboException(WeiboException e);
}
