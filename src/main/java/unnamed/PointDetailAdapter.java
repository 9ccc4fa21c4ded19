/*
 * Shows point change records as rows of name, signed point amount and change time. getView builds
 * a holder through createHolder for a new row, which caches the three text views in the row tag,
 * and reads that holder back for recycled rows. Amounts that start with a minus keep their text
 * and use the input colour; others get a plus sign and the point colour.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.PointDetailModel;

import java.util.List;

public class PointDetailAdapter extends BaseAdapter {

	
	/**
	 * 列表项布局id
	 */
	private final int layoutResId;
	private LayoutInflater inflater; //用于加载布局资源
	private Context context;	//当前所处的运行环境
	private List<PointDetailModel> points;	//积分明细列表
	
	
	@Override
	public Object getItem(int position) {
		return getPointDetail(position);
	}
	
	public PointDetailAdapter(Context context, List<PointDetailModel> points) {
		layoutResId=R.layout.my_point_list_item_view;
		this.context = context;
		this.points = points;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return points != null ? points.size() : 0;
	}

	/**
	 * 获取指定顺序的明细对象
	 * @param position index in the point list
	 * @return a PointDetail entity
	 */
	public PointDetailModel getPointDetail(int position) {
		// Returns null for a null or empty list or for a position at or past the end, and getView
		// then skips binding. A negative position still throws from get.
		return points != null && !points.isEmpty() && position < points.size() ? points.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the holder so a null record can skip the binding below.
		PointDetailModel currentItem = getPointDetail(position);
		PointItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_point_list_item_view, null);
			// createHolder also stores the holder in the tag, which the recycled branch relies on.
			holder = createHolder(convertView);
		} else {
			holder = (PointItemHolder) convertView.getTag();
		}
		
		if (currentItem != null) {
			holder.nameView.setText(currentItem.getName());
			String dishPoint = currentItem.getPoint();
			if (!StringUtils.isEmpty(dishPoint)) {
				// Negative amounts already carry their sign and use the input colour. Other
				// amounts get a plus sign, so "20" is shown as "+20". An empty point clears
				// pointView.
				if(dishPoint.startsWith("-")) {
					holder.pointView.setTextColor(context.getResources().getColor(
							R.color.text_input_color));
					holder.pointView.setText(dishPoint);
				} else {
					holder.pointView.setTextColor(context.getResources().getColor(
							R.color.point_color));
					holder.pointView.setText("+" + dishPoint);
				}
				
			} else {
				holder.pointView.setText("");
			}
			// The change time is shown exactly as the model returns it.
			holder.operTimeView.setText(currentItem.getOperTime());
		}
		
		return convertView;
	}

	/**
	 * Meant for a freshly inflated row: it looks up all three views and replaces the row's tag
	 * with the new holder.
	 */
	private PointItemHolder createHolder(View view) {
		PointItemHolder holder = new PointItemHolder();
		holder.nameView = (TextView) view
				.findViewById(R.id.tv_name);
		holder.pointView = (TextView) view
				.findViewById(R.id.tv_point);
		holder.operTimeView = (TextView) view.findViewById(R.id.tv_oper_time);
		view.setTag(holder);
		return holder;
	}
	
	/**
	 * One holder per inflated row, reached through the row tag.
	 */
	public class PointItemHolder {
		private TextView nameView;		//名称
		private TextView pointView;		//积分
		private TextView operTimeView;	//变更时间

		protected PointItemHolder() {}
	}
}
