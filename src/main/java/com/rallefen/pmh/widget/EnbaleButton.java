/*
 * A Button that reports each setEnabled call to an optional EnableListener after the new state has
 * been applied.
 */
package com.rallefen.pmh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 可以自定义enable后的回调函数
 */
public class EnbaleButton extends Button {

	/**
	 * Null until setOnEnableListener is called; calls before that notify no one.
	 */
	private EnableListener enableListener;

	public EnbaleButton(Context context) {
		super(context);
	}

	public EnbaleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnbaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The callback fires on every call, even when the enabled state does not change.
		if (enableListener!=null) {
			if (enabled) {
				enableListener.onEnabled();
			}else{
				enableListener.onDisabled();
			}
		}
	}
	
	public interface EnableListener{
		void onEnabled();
		void onDisabled();
	}
	
	public void setOnEnableListener(EnableListener enableListener){
		this.enableListener = enableListener;
	}
}
