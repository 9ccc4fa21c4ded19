/*
 * Lists shop opening time slots, each row showing the slot's time and a flag view that is visible
 * only when the slot has a non-empty name. setSelectedTime records one time string, and getView
 * gives every row whose time equals it the pressed-gray background; other rows get the default
 * background. A new selection reaches visible rows only when they are bound again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeViewModel;

import java.util.List;

public class OpenTimeAdapter extends BaseAdapter {

	
	/**
	 * 列表项布局id
	 */
	private final int layoutResId;
	private LayoutInflater inflater; //用于加载布局资源
	private Context context;	//当前所处的运行环境
	private List<ShopOpenTimeViewModel> openTimes;	//营业时间段列表
	
	/**
	 * Compared with equals against each slot's time; null or empty means no row is highlighted.
	 */
	private String selectedTime;
	
	@Override
	public Object getItem(int position) {
		return getOpenTime(position);
	}
	
	public OpenTimeAdapter(Context context, List<ShopOpenTimeViewModel> openTimes) {
		layoutResId=R.layout.book_open_time_list_item;
		this.context = context;
		this.openTimes = openTimes;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return openTimes != null ? openTimes.size() : 0;
	}

	/**
	 * 获取指定时间段对象
	 * @param position number in the time list
	 * @return a time entity
	 */
	public ShopOpenTimeViewModel getOpenTime(int position) {
		// Returns null for a null or empty list; a position past the end of a non-empty list still
		// throws from get.
		return openTimes != null && !openTimes.isEmpty() ? openTimes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenTimeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_open_time_list_item, null);
			holder = new OpenTimeHolder();
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.flagView = (TextView) convertView
					.findViewById(R.id.tv_flag);
			convertView.setTag(holder);
		} else {
			holder = (OpenTimeHolder) convertView.getTag();
		}
				
		ShopOpenTimeViewModel currentItem =  getOpenTime(position);
		// A null slot leaves the flag visibility and time text of the recycled row as they were.
		if (currentItem != null) {
			if (!StringUtils.isEmpty(currentItem.getName())) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.GONE);
			}
			
			holder.timeView.setText(currentItem.getTime());
		}
		
		// The background is set in both branches because recycled rows keep the previous slot's
		// background.
		if(!StringUtils.isEmpty(selectedTime) && selectedTime.equals(currentItem.getTime())){
			holder.timeView.setBackgroundResource(R.color.item_pressed_gray);
		} else {
			holder.timeView.setBackgroundResource(R.drawable.open_time_list_item_bg);
		}
		
		return convertView;
	}

	public class OpenTimeHolder {
		private TextView timeView;	//时间
		private TextView flagView;	//时间标示

		protected OpenTimeHolder() {}
	}
	
	/**
	 * Only stores the value; rows pick it up the next time getView binds them.
	 */
	public void setSelectedTime (String time) {
		this.selectedTime = time;
	}
}
