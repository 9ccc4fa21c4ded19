/*
 * Binds order records to list rows that show shop name, order number, a time string and a status
 * label. getView stores the order it is binding in the currentItem field, and updateStatus reads
 * the status from that field, so updateStatus relies on getView having set it first. The top
 * divider is hidden on the first row and the bottom divider is shown only on the last.
 * OrderProperty picks the time: arrival time for 1, creation time for 4, and none for other
 * values.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {

	
	/**
	 * 列表项布局id
	 */
	private final int layoutResId;
	/**
	 * Built once from the constructor's context and reused for every inflation.
	 */
	private LayoutInflater inflater; //用于加载布局资源
	private Context context;	//当前所处的运行环境
	/**
	 * A null list gives zero rows in getCount.
	 */
	private List<OrderInfoDataModel> orders;	//订单列表
	
	
	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}
	
	public MyOrderListAdapter(Context context, List<OrderInfoDataModel> orders, AbsListView listView) {
		layoutResId=R.layout.my_order_list_item;
		this.context = context;
		this.orders = orders;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	/**
	 * 获取指定顺序的订单对象
	 * @param position number in the order list
	 * @return the order entity, or null
	 */
	public OrderInfoDataModel getOrder(int position) {
		OrderInfoDataModel result;
		if(currentItem!=null&&orders.size()>0){
			result=orders.get(position);
		}else{
			LogUtil.logDebug("MyOrderListAdapter", "pri adapter getItem:"+position);
			result=null;
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shared between getView and updateStatus; it holds the order most recently passed to getView.
	 */
	private OrderInfoDataModel currentItem;
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderItemHolder holder = null;
		// View lookups run only for a newly inflated row; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_order_list_item, null);
			holder = new OrderItemHolder();
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_my_order_list_item_order_status);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_my_order_list_item_order_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_my_draw_order_list_item_order_time);
			holder.idView = (TextView) convertView
					.findViewById(R.id.tv_my_order_list_item_order_id);
			holder.lineView = convertView.findViewById(R.id.v_line);
			holder.bottomLineView = convertView.findViewById(R.id.v_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (OrderItemHolder) convertView.getTag();
		}

		// Read directly from the list rather than through getOrder, so the position must be inside
		// the list.
		currentItem = orders.get(position);
		// Only position 0 hides the top line.
		if(position==0){
			holder.lineView.setVisibility(View.GONE);
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		
		// With 5 orders, only position 4 shows the bottom line.
		if(position==getCount()-1){
			holder.bottomLineView.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLineView.setVisibility(View.GONE);
		}

		// A null entry skips all the binding below.
		if (currentItem != null) {
			int orderProperty = currentItem.OrderProperty;
			updateStatus(holder, orderProperty);
			String orderName = currentItem.ShopName;
			holder.nameView.setText(orderName);
			// Cleared first, so a recycled row shows no time when the property is neither 1 nor 4
			// or the formatted text is 19 characters or shorter.
			holder.timeView.setText("");
			if (orderProperty == 1) {
				String orderTime = OrderUtils.formatWithSuffix(context, currentItem.ArriveTime);
				// The time is shown only when the formatted text is longer than 19 characters, and
				// then without its seconds (the last 3 characters); text of 19 or fewer characters
				// is not set.
				if (orderTime != null && orderTime.length() > 19) {
					String time = orderTime.substring(0, orderTime.length() - 3);
					holder.timeView.setText(time);
				}
			} else if (orderProperty == 4) {
				// Creation time follows the same length rule as the arrival time above.
				String createOnTime = OrderUtils.formatWithSuffix(context, currentItem.CreatedOn);
				if (createOnTime != null && createOnTime.length() > 19) {
					createOnTime = createOnTime.substring(0, createOnTime.length() - 3);
					holder.timeView.setText(createOnTime);
				}
			}
			String orderNo = currentItem.OrderNum;
			holder.idView.setText(orderNo);
		}

		return convertView;
	}

	/**
	 * One holder per inflated row, kept in the row tag.
	 */
	public class OrderItemHolder {
		private TextView statusView;	//订单状态
		private TextView nameView;		//订单名称
		private TextView timeView;		//订单时间
		private TextView idView;		//订单号
		private View lineView; //分割线
		private View bottomLineView; //底部分割线

		protected OrderItemHolder() {}
	}
	
	/**
	 * 更新状态
	 * @param holder
	 * @param orderPropertyIn
	 */
	private void updateStatus(OrderItemHolder holder, int orderPropertyIn) {
		// An empty status leaves the status view blank. A non-numeric status makes
		// Integer.parseInt throw NumberFormatException. Codes not listed fall through to default
		// and leave the status blank.
		String status = currentItem.OrderStatus;
		// Both are reset before the switch so a recycled row does not keep the previous order's
		// label or hidden order number.
		holder.statusView.setText("");
		holder.idView.setVisibility(View.VISIBLE);
		if (!StringUtils.isEmpty(status)) {
			switch (Integer.parseInt(status)) {
			case 1:
				// With status 1 and a property other than 1 or 4, the text stays blank and only the
				// colour and the order number visibility are updated.
				if (orderPropertyIn == 1) {
					// 预订成功
					holder.statusView.setText(R.string.order_list_success);
				} else if (orderPropertyIn == 4) {
					// 下单成功
					holder.statusView.setText(R.string.submit_order_list_status_success);
				}
				// Among the listed codes only 1 keeps the order number visible. Codes that are not
				// listed also leave it visible because of the reset above.
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.VISIBLE);
				break;
			case 2:
				// 已订座
				holder.statusView.setText(R.string.order_list_has_seat);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
			// Codes 6 and 99 both use status colour 1.
			case 6:
				// 已取消
				holder.statusView.setText(R.string.order_list_has_cancel);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_1));
				holder.idView.setVisibility(View.GONE);
				break;
			// Shares colour 1 with code 6 but has its own text.
			case 99:
				holder.statusView.setText(R.string.order_list_has_over);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_1));
				holder.idView.setVisibility(View.GONE);
				break;
			case 11:
				holder.statusView.setText(R.string.order_list_verify);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_3));
				holder.idView.setVisibility(View.GONE);
				break;
			case 12:
				holder.statusView.setText(R.string.order_list_error);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
			case 7:
				holder.statusView
						.setText(R.string.order_detail_status_ordered);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.text_input_color));
				holder.idView.setVisibility(View.GONE);
				break;
			case 30:
				holder.statusView.setText(R.string.order_list_no_pay);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
			case 38:
				holder.statusView
						.setText(R.string.order_list_exiting_pay);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
			case 35:
				holder.statusView.setText(R.string.order_list_has_pay);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
			case 32:
				holder.statusView
						.setText(R.string.order_list_paying_verify);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
			// Codes 20 and 41 show the same cancelled text as 6 but in colour 2 instead of colour
			// 1.
			case 20:
			case 41:
				holder.statusView.setText(R.string.order_list_has_cancel);
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.my_order_status_color_2));
				holder.idView.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
	}

	

	
}
