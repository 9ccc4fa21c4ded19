package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.rallefen.pmh.ui.activity.setting.LoginActivity;

/**
 * Builds the intents MainActivity opens when a user is needed: the Order tab without a user
 * (createSettingsIntent) and the jump after a logout (createJumpIntent). LoginActivity is the
 * screen that handles both, with the settings button and the request code the caller adds.
 */
public class DataHelper {

	public Intent createJumpIntent(Activity activity) {
		return new Intent(activity, LoginActivity.class);
	}

	public Intent createSettingsIntent(Activity activity) {
		return new Intent(activity, LoginActivity.class);
	}
}
