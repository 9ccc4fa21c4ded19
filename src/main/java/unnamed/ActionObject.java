/*
 * Bundles an activity, its intent and a typed payload under an identifier unique to each instance.
 * It also carries mutable flags for single use, handled state and a jump type that callers set
 * after construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class ActionObject<T extends ActionData> {
	private static final String tag = ActionObject.class.getSimpleName();
	private String identifier;
	private Activity activity;
	private Intent intent;
	private T payload;
	private boolean singleUse;
	private boolean handled;
	private JumpFlags.JumpType jumpType;

	public ActionObject(Activity activity, T payload, Intent intent, boolean singleUse) {
		this.activity = activity;
		this.payload = payload;
		this.intent = intent;
		// The identifier is a random UUID string followed by the current epoch milliseconds, so
		// two objects created in the same millisecond still differ.
		this.identifier = (UUID.randomUUID().toString() + System
				.currentTimeMillis());
		this.singleUse = singleUse;

		// The activity is dereferenced here, so a null activity fails the constructor with a
		// NullPointerException.
		LogUtil.logDebug(tag, "ActionObject Activity: "
				+ activity.getLocalClassName() + " Identify: " + identifier);
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public T getPayload() {
		return payload;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Returns null until setJumpType has been called.
	 */
	public JumpFlags.JumpType getJumpType() {
		return this.jumpType;
	}

	public void setJumpType(JumpFlags.JumpType jumpType) {
		this.jumpType = jumpType;
	}

	public boolean isSingleUse() {
		return this.singleUse;
	}

	public boolean isHandled() {
		return this.handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
