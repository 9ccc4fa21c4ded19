/*
 * Turns start requests into subclass calls. startActivity wraps a raw Intent in an ActionObject
 * tagged with a jump type and passes it to the subclass's dispatch. Both start overloads forward
 * typed action data to startInternal, with startForResult always false.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityLauncher<T extends ItemData, T2 extends ActionData> {

	public void startActivity(Activity caller, Intent intent) {
		startActivity(caller, intent, false);
	}

	public void startActivity(Activity caller, Intent intent, boolean cancelReturnMain) {
		// The one-argument overload passes false, so it gets this plain jump type; true switches
		// to the variant that also carries the cancel-return-main flag.
		JumpFlags.JumpType jumpType = JumpFlags.JumpType.From_Jump_Activity_Type;
		if(cancelReturnMain) {
			jumpType = JumpFlags.JumpType.From_Jump_Activity_Type_And_Cancel_ReturnMain_Type;
		}
        ActionObject actionObject = new ActionObject<>(caller, null, intent, false);
		actionObject.setJumpType(jumpType);
		dispatch(actionObject);
	}

	public void start(Activity caller, T2 actionData) {
		startInternal(caller, false, false, actionData);
	}
	
	/**
	 * Same as the other start overload except that the caller chooses activity animation; the
	 * other overload passes false.
	 */
	public void start(Activity caller, boolean activityAnimation, T2 actionData) {
        startInternal(caller, false, activityAnimation, actionData);
    }

	protected abstract void dispatch(ActionObject actionObject);
	public abstract void startInternal(Activity caller, boolean startForResult, boolean activityAnimation, T2 actionData);
}
