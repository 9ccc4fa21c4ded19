/*
 * Wraps ConfirmDialog.Builder and returns preconfigured builders, one with a title, message and
 * two buttons and one with a custom header view; callers still show the dialog themselves.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class DialogUtil {
	/**
	 * 构造一个双按钮的Dialog
	 */
	public static ConfirmDialog.Builder createTwoButtonDialog(Context context, String title,
			String message, String textLeft, String textRight,
			DialogClickListener listener) {
		ConfirmDialog.Builder dialogBuilder = new ConfirmDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		// textLeft goes to the positive button and textRight to the negative one.
		dialogBuilder.setPositiveButton(textLeft, listener);
		dialogBuilder.setNegativeButton(textRight, listener);
		return dialogBuilder;
	}

	/**
	 * 构造一个自定制布局的Dialog
	 */
	public static ConfirmDialog.Builder createCustomViewDialog(Context context, View view) {
		ConfirmDialog.Builder dialogBuilder = new ConfirmDialog.Builder(context);
		dialogBuilder.setHeaderView(view);
		return dialogBuilder;
	}
}
