/*
 * A layout with an edit field and a toggle area; tapping the toggle opens a popup list of strings
 * below the field. Picking a row fills the field. Deleting a row removes it from the list. One
 * list object is shared by this view and its adapter, so setList and the delete buttons both
 * change what the popup shows. popupWindow being null means the list is closed: the dismiss
 * listener clears it, and it also puts focus, caret and soft keyboard back on the field. Style
 * setters only take effect if they are called before the list view or its rows are first built.
 */
package com.rallefen.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImeUtil;
import unnamed.LogUtil;
import unnamed.StringUtils;

/**
 * 带下拉选项的EditText弹出下拉选项布局
 */
public class DropDownEditView extends RelativeLayout {
	
	private EditText editText;
	private RelativeLayout showLayout;
	private ImageButton showButton;
	private ListView listView;
	private Context context;
	private List<String> dataList;
	private DropDownAdapter adapter;
	private PopupWindow popupWindow;
	
	/**
	 * A color resource id, used only while dropDownBackgroundDrawable stays -1.
	 */
	private int dropDownBackgroundColor = R.color.listview_footer_background; // 下拉列表背景颜色
	private int dropDownBackgroundDrawable = -1; // 下拉列表背景
	/**
	 * -1 means keep the row layout's own color or size. Either value is applied only when a row
	 * view is first inflated, so recycled rows keep the old style.
	 */
	private int itemTextColorId = -1; // 下拉列表item字体颜色
	private int itemTextSize = -1; // 下拉列表item字体大小
	private View.OnClickListener onItemClickListener; // 下拉列表item点击事件
	private View.OnClickListener onDelClickListener;
	
	// PopupWindow 的消失事件
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (editText != null) {
				// Puts the caret at the end: for the text "abc", setSelection(3).
				int pos = editText.getText().toString().length();
				editText.requestFocus();
				editText.setSelection(pos);
				
				// 重新去显示软键盘
				try {
					// The cast needs the context to be an Activity; if it or the call fails, the
					// exception is logged instead of thrown.
					ImeUtil.showSoftInput((Activity)context);
				} catch (Exception ex) {
					LogUtil.logWarnThrowable("DropDownEditView", ex);
				}
			}
			// Marks the list as closed, so the next tap on the toggle builds a new popup instead
			// of dismissing one.
			popupWindow = null;
		}
	};
	
	/**
	 * Copies into the existing list instead of replacing it, because the adapter holds the same
	 * list object. The button is shown here but never hidden.
	 */
	public void setList(List<String> list) {
		dataList.clear();
		dataList.addAll(list);
		if (dataList != null && !dataList.isEmpty() && showButton != null) {
			showButton.setVisibility(VISIBLE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public DropDownEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Created here so setList works even before inflation has finished.
		this.dataList = new ArrayList<String>();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with this view as root attaches the layout's children directly to it.
		View view = inflater.inflate(R.layout.drop_down_view, this);
		
		editText = (EditText) view.findViewById(R.id.et_text);
		
		// 下拉显示按钮
		showButton = (ImageButton) findViewById(R.id.btn_show);
		showLayout = (RelativeLayout) findViewById(R.id.rv_show);
		showLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null) {
					// The adapter and list view are built only on the first open and reused
					// afterwards. Background and color settings changed after that do not reach
					// the list view.
					if (adapter == null) {
						adapter = new DropDownAdapter(dataList);
						
						// 设置下拉列表
						listView = new ListView(context);
						listView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
						listView.setDivider(context.getResources().getDrawable(android.R.color.white));
						listView.setDividerHeight(1);
						listView.setAdapter(adapter);
						listView.setSelector(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
						
						if(dropDownBackgroundDrawable == -1) {
							listView.setBackgroundColor(context.getResources().getColor(dropDownBackgroundColor));
						} else {
							listView.setBackgroundDrawable(context.getResources().getDrawable(dropDownBackgroundDrawable));
						}
					} else {
						adapter.notifyDataSetChanged();
						popupWindow = new PopupWindow(listView, ((View) editText.getParent()).getWidth(), LayoutParams.WRAP_CONTENT);
					}
					
					// The popup is as wide as the field's parent, so the list lines up with the
					// row that holds the field.
					popupWindow = new PopupWindow(listView, ((View) editText.getParent()).getWidth(), LayoutParams.WRAP_CONTENT);
					popupWindow.setOnDismissListener(onDismissListener);
					// A focusable popup with a background and outside touch allowed closes when
					// the user taps outside it.
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAsDropDown(editText);
				} else {
					// Tapping the toggle while the list is open closes it; the dismiss listener
					// then resets the state.
					popupWindow.dismiss();
				}
			}
		});
	}

	// 绑定数据适配器
	class DropDownAdapter extends BaseAdapter {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		private List<String> items;

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		public DropDownAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items != null ? items.size() : 0;
		}

		public String getItemText(int position) {
			// A position past the end yields null instead of an exception.
			return (items != null && items.size() > position) ? items
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up once per inflated row and kept in the tag for recycled
			// rows.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.drop_down_item, null);
				holder = new ViewHolder();
				holder.infoText = (TextView) convertView
						.findViewById(R.id.tv_info);
				holder.delText = (TextView) convertView
						.findViewById(R.id.tv_del);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.lv_item);
				
				if(itemTextColorId != -1) {
					holder.infoText.setTextColor(context.getResources().getColor(itemTextColorId));
				}
				
				if(itemTextSize != -1) {
					holder.infoText.setTextSize(itemTextSize);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				final String item = getItemText(position);
				// Rows for null or empty strings get no text and no click handlers.
				if (!StringUtils.isEmpty(item)) {
					convertView.setId(position);
					holder.infoText.setText(item);
					bindItemClick(holder.infoText, position);
					// The item's string rides in the tag. The outer listener runs before removal,
					// so it can still read both the tag and the list.
					holder.delText.setTag(item);
					holder.delText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(onDelClickListener != null) {
								onDelClickListener.onClick(v);
							}
							// remove(Object) drops the first equal entry, so with duplicates the
							// earliest copy goes. Because the list is shared, dataList shrinks as
							// well.
							items.remove((String)v.getTag());
							if(showButton != null) {
								if(!items.isEmpty()) {
									showButton.setVisibility(VISIBLE);
								} else {
									showButton.setVisibility(GONE);
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView infoText;
			TextView delText;
			LinearLayout itemLayout;
		}

		/**
		 * 绑定列表的点击事件，点击选项将对应内容显示到EditText中
		 */
		private void bindItemClick(final View itemView, final int position) {
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the last bind, and the text is read from the list
					// again at click time.
					itemView.requestFocus();
					editText.setText(items.get(position));
					
					int pos = editText.getText().toString().length();
					editText.requestFocus();
					editText.setSelection(pos);
					
					// Dismissing fires onDismissListener, which again focuses the field and
					// reopens the keyboard.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					if(onItemClickListener != null) {
						onItemClickListener.onClick(v);
					}
				}
			});
		}
	}
	
	public EditText getEditText() {
		return editText;
	}

	public void setDropDownBackgroundColor(int dropDownBackgroundColor) {
		this.dropDownBackgroundColor = dropDownBackgroundColor;
	}
	
	/**
	 * Expects a color resource id, passed to getColor when rows are created.
	 */
	public void setItemTextColorIdColor(int itemTextColorId) {
		this.itemTextColorId = itemTextColorId;
	}
	
	public void setItemTextSize(int itemTextSize) {
		// Passed to TextView.setTextSize(float), which reads the value as scaled pixels.
		this.itemTextSize = itemTextSize;
	}

	public void setDropDownBackgroundDrawable(int dropDownBackgroundDrawable) {
		this.dropDownBackgroundDrawable = dropDownBackgroundDrawable;
	}
	
	public void setOnItemClickListener(View.OnClickListener listener) {
		this.onItemClickListener = listener;
	}
	
	public void setOnDelClickListener(View.OnClickListener listener) {
		this.onDelClickListener = listener;
	}
}
