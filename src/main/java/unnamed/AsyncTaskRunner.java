package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.rallefen.pmh.ui.activity.setting.LoginActivity;

/**
 * Runs a listener's onAsyncRun on a worker thread and hands the result to onSuccess (status "1")
 * or onError on the UI thread. Status "3" (not logged in) sends the user to LoginActivity instead,
 * and the call runs again after the login, unless the runner was made with false. Screens started
 * through startActivity wait for a login the same way.
 */
public class AsyncTaskRunner extends ActivityLauncher<ItemData, PushResultListener> {
	private final boolean loginOnStatus3;

	public AsyncTaskRunner() {
		this(true);
	}

	public AsyncTaskRunner(boolean loginOnStatus3) {
		this.loginOnStatus3 = loginOnStatus3;
	}

	public void execute(Activity caller, PushResultListener listener) {
		startInternal(caller, false, false, listener);
	}

	public void execute(Activity caller, boolean activityAnimation, PushResultListener listener) {
		startInternal(caller, false, activityAnimation, listener);
	}

	public void execute(Activity caller, boolean startForResult, boolean activityAnimation, PushResultListener listener) {
		startInternal(caller, startForResult, activityAnimation, listener);
	}

	@Override
	public void startInternal(final Activity caller, final boolean startForResult, boolean activityAnimation, final PushResultListener listener) {
		new AsyncTask<Void, Void, ItemData>() {
			@Override
			protected ItemData doInBackground(Void... params) {
				return listener.onAsyncRun();
			}

			@Override
			protected void onPostExecute(ItemData result) {
				String status = result instanceof ApiResponse ? ((ApiResponse) result).status : null;
				if ("1".equals(status)) {
					listener.onSuccess(result);
				} else if ("3".equals(status) && loginOnStatus3) {
					SettingsManager.getInstance().setLoggedIn(false);
					ActionObject<PushResultListener> action = new ActionObject<PushResultListener>(caller, listener, null, true);
					action.setJumpType(JumpFlags.JumpType.From_GetData_Type);
					login(action, startForResult);
				} else {
					listener.onError(result);
				}
			}
		}.execute();
	}

	/**
	 * Opens the action's screen at once when a user is logged in, else after the login.
	 */
	@Override
	protected void dispatch(ActionObject actionObject) {
		if (SettingsManager.getInstance().isLoggedIn()) {
			actionObject.getActivity().startActivity(actionObject.getIntent());
		} else {
			login(actionObject, false);
		}
	}

	/**
	 * Sends the user to the login screen; intent (may be null) opens after the login.
	 */
	public void jumpToLogin(Activity caller, Intent intent, JumpFlags.JumpType jumpType) {
		ActionObject action = new ActionObject(caller, null, intent, true);
		action.setJumpType(jumpType);
		login(action, false);
	}

	private void login(ActionObject action, boolean startForResult) {
		SettingsManager.getInstance().addPendingAction(action);
		Activity caller = action.getActivity();
		Intent intent = new Intent(caller, LoginActivity.class);
		intent.putExtra("Identify", action.getIdentifier());
		intent.putExtra("LOGIN_TYPE", action.getJumpType());
		if (startForResult) {
			caller.startActivityForResult(intent, 100);
		} else {
			caller.startActivity(intent);
		}
	}
}
