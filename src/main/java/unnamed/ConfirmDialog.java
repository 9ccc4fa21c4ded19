/*
 * Builds a confirm dialog from an inflated layout: the Builder collects text, buttons, colours and
 * optional custom views, then create(dialogId) fills the layout and hides each part left unset. A
 * button click calls its listener with the dialogId and the button constant, then dismisses the
 * dialog if it is still showing. All options must be set before create, because create reads the
 * Builder fields once and later setters do not affect a dialog already built.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;

/**
 * 自定义dialog窗口
 */
public class ConfirmDialog extends Dialog {
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 自定义窗口构建者
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveText;
		private String negativeText;
		private View customBody;
		private View customHeader;
		/**
		 * Background resource ids; 0 means keep the layout's own background.
		 */
		private int positiveBg, negativeBg;
		private DialogClickListener positiveListener;
		private DialogClickListener negativeListener;
		/**
		 * Colour values; 0 means keep the colour defined in the layout.
		 */
		private int positiveTextColor, negativeTextColor, titleColor, messageColor;
		/**
		 * Text sizes passed to setTextSize; 0 leaves the layout's size.
		 */
		private int titleSize, messageSize;
		private int theme;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setHeaderView(View header) {
			this.customHeader = header;
			return this;
		}

		public Builder setView(View body) {
			this.customBody = body;
			return this;
		}

		public Builder setPositiveButton(String text, DialogClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * 创建对话框
		 * @param dialogId 点击按钮时回传给监听器的标识
		 */
		public ConfirmDialog create(final int dialogId) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A theme of 0 means none was chosen, so the R.style.Dialog style is used.
			final ConfirmDialog dialog = new ConfirmDialog(context, (theme == 0) ? R.style.Dialog : theme);
			View layout = inflater.inflate(R.layout.dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView tvTitle = ((TextView) layout.findViewById(R.id.tv_dialog_layout_title));
			TextView tvMsg = ((TextView) layout.findViewById(R.id.tv_dialog_layout_msg));
			ImageView divider = ((ImageView) layout.findViewById(R.id.iv_dialog_layout_divider));
			Button btnPositive = ((Button) layout.findViewById(R.id.btn_dialog_layout_sure));
			Button btnNegative = ((Button) layout.findViewById(R.id.btn_dialog_layout_cancel));

			LinearLayout transparentLayout = ((LinearLayout)layout.findViewById(R.id.ll_dialog_layout));
			LinearLayout llBodyView = ((LinearLayout)layout.findViewById(R.id.ll_dialog_view));
			View titleLine = layout.findViewById(R.id.tv_dialog_layout_line);

			// The line under the title is hidden together with the title when no title text is
			// set.
			if(StringUtils.isEmpty(title)){
				titleLine.setVisibility(View.GONE);
			}

			// 设置title
			applyTitle(tvTitle);

			// 设置内容文本
			applyMessage(tvMsg);

			// 设置确定按钮
			applyPositiveButton(dialogId, dialog, btnPositive);

			// 设置取消按钮
			applyNegativeButton(dialogId, dialog, btnNegative);

			// 多个按钮时显示分割线
			if (!StringUtils.isEmpty(positiveText) && !StringUtils.isEmpty(negativeText)) {
			} else {
				// The divider between the buttons stays only when both button texts are non-empty;
				// with one button or none it is hidden.
				divider.setVisibility(View.GONE);
			}

			// 如果有自定义内容界面
			if (customBody != null) {
				// The custom body fills the body container; without one the container is hidden so
				// it takes no space.
				llBodyView.setVisibility(View.VISIBLE);
				llBodyView.addView(customBody, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}else{
				llBodyView.setVisibility(View.GONE);
			}

			if(customHeader != null ){
				// A custom header replaces everything inside the header container rather than
				// being added beside it.
				transparentLayout.removeAllViews();
				transparentLayout.addView(customHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layout);
			// Touches outside the window do not cancel the dialog.
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}


		/**
		 * 设置取消按钮
		 */
		private void applyNegativeButton(final int dialogId, final ConfirmDialog dialog, Button btnLeft) {
			// Styling is applied before the text check, so it is set even on a button that ends up
			// hidden.
			if (negativeBg != 0) {					//背景
				btnLeft.setBackgroundResource(negativeBg);
			}
			if (negativeTextColor != 0) { //字体色
				btnLeft.setTextColor(negativeTextColor);
			}

			// Null or empty text hides the button; text without a listener shows a button with no
			// click handler, which then does not dismiss the dialog.
			if (!StringUtils.isEmpty(negativeText)) {
				btnLeft.setText(negativeText);

				if (negativeListener != null) {
					btnLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The listener runs first; the isShowing check covers a listener that
							// has already dismissed the dialog itself.
							negativeListener.onNegativeClick(dialogId, dialog, Dialog.BUTTON_NEGATIVE);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			} else {
				btnLeft.setVisibility(View.GONE);
			}
		}

		/**
		 * 设置确定按钮
		 */
		private void applyPositiveButton(final int dialogId, final ConfirmDialog dialog, Button btnRight) {
			// Follows the same rules as applyNegativeButton, but reports Dialog.BUTTON_POSITIVE
			// through onPositiveClick.
			if (positiveBg != 0) { //背景
				btnRight.setBackgroundResource(positiveBg);
			}
			if (positiveTextColor != 0) { //字体色
				btnRight.setTextColor(positiveTextColor);
			}

			if (!StringUtils.isEmpty(positiveText)) {
				btnRight.setText(positiveText);

				if (positiveListener != null) {
					btnRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							positiveListener.onPositiveClick(dialogId, dialog, Dialog.BUTTON_POSITIVE);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			} else {
				btnRight.setVisibility(View.GONE);
			}
		}

		/**
		 * 设置标题
		 */
		private void applyTitle(TextView tvTitle) {
			// A missing title hides the view, but size and colour are still applied to it.
			if (!StringUtils.isEmpty(title)) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
			if (titleSize != 0) {
				tvTitle.setTextSize(titleSize);
			}
			if (titleColor != 0) {
				tvTitle.setTextColor(titleColor);
			}
		}

		/**
		 * 设置内容文本
		 */
		private void applyMessage(TextView tvMsg) {
			// Size and colour are set first; the message text alone decides whether the view is
			// shown.
			if (messageSize != 0) {
				tvMsg.setTextSize(messageSize);
			}
			if (messageColor != 0) {
				tvMsg.setTextColor(messageColor);
			}

			// 有内容文本时设置，否则隐藏
			if (!StringUtils.isEmpty(message)) {
				tvMsg.setText(message);
			} else {
				tvMsg.setVisibility(View.GONE);
			}
		}
	}
}
