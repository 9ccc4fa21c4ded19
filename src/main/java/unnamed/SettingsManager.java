package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The login state, and the actions that wait for a login: each is kept under the identifier that
 * travels to LoginActivity as the "Identify" extra and is resumed or dropped when the login ends.
 */
public class SettingsManager {
	private static SettingsManager instance;

	private boolean loggedIn;
	private final Map<String, ActionObject> pendingActions = new HashMap<String, ActionObject>();

	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * 1 when logged in, else 0.
	 */
	public int getLoginStatus() {
		return loggedIn ? 1 : 0;
	}

	public synchronized void addPendingAction(ActionObject action) {
		pendingActions.put(action.getIdentifier(), action);
	}

	private synchronized ActionObject takePendingAction(String identify) {
		return identify == null ? null : pendingActions.remove(identify);
	}

	/**
	 * Closes the login screen and resumes the action that waited for the login: its data call runs
	 * again, or its screen opens.
	 */
	public void finishLogin(Activity loginActivity, String identify) {
		loggedIn = true;
		ActionObject action = takePendingAction(identify);
		loginActivity.finish();
		if (action == null) {
			return;
		}
		action.setHandled(true);
		if (action.getPayload() instanceof PushResultListener) {
			new AsyncTaskRunner().execute(action.getActivity(), (PushResultListener) action.getPayload());
		} else if (action.getIntent() != null) {
			action.getActivity().startActivity(action.getIntent());
		}
	}

	/**
	 * Drops the waiting action and leaves the login screen: back to the screen that asked, or to
	 * target when nothing asked or the action asked to return to the main screen on cancel. A data
	 * call that waited hears back through its onError, with no result.
	 */
	public void backTo(Activity loginActivity, String identify, Class<?> target) {
		ActionObject action = takePendingAction(identify);
		if (action != null && action.getPayload() instanceof PushResultListener) {
			((PushResultListener) action.getPayload()).onError(null);
		}
		if (action == null || action.getJumpType() == JumpFlags.JumpType.From_Jump_Activity_Type_And_Cancel_ReturnMain_Type) {
			Intent intent = new Intent(loginActivity, target);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginActivity.startActivity(intent);
		}
		loginActivity.finish();
	}

	/**
	 * A registration or password reset started from the login screen succeeded and logged the
	 * user in.
	 */
	public void handleResultOk() {
		loggedIn = true;
	}

	/**
	 * The login failed; the waiting action stays for the next try.
	 */
	public void onLoginFailed(Activity loginActivity, String identify) {
		loggedIn = false;
	}
}
