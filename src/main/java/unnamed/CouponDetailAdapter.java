/*
 * Binds a list of coupon view models to rows that show a numbered coupon code and a status label.
 * The label comes from a status-code table built once in the constructor. Rows are recycled
 * through a ViewHolder stored under the tag_first key. Each bind resets the row's click listener
 * and background, so a recycled row does not keep the previous coupon's clickability. Only rows
 * with status 5 or 6 show the arrow. Those rows become clickable, with the coupon stored under
 * tag_second, only when setActionListener has been called.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CouponDetailViewModel;

import java.util.List;

public class CouponDetailAdapter extends BaseAdapter {

	private final int itemLayoutId = R.layout.my_coupon_detail_list_item;

	private Context context;

	private LayoutInflater inflater;

	private List<CouponDetailViewModel> coupons;

	/**
	 * Maps a coupon status code to its localized label; codes not in the table give null from get,
	 * and getView then leaves the status text as it was.
	 */
	private SparseArray<String> statusLabels;

	private View.OnClickListener actionListener;

	public CouponDetailAdapter(Context context,
			List<CouponDetailViewModel> coupons) {

		this.context = context;
		this.coupons = coupons;
		inflater = LayoutInflater.from(this.context);

        this.statusLabels = new SparseArray<String>();

        // The keys are the same status codes that getView tests; of these, only 5 and 6 make a row
        // clickable.
        this.statusLabels.put(1,
        		this.context.getResources().getString(R.string.not_used_coupon));
        this.statusLabels.put(3,
        		this.context.getResources().getString(R.string.has_used_coupon));
        this.statusLabels.put(2,
        		this.context.getResources().getString(R.string.invalid_coupon));
        this.statusLabels.put(0,
        		this.context.getResources().getString(R.string.invalided_coupon));
        this.statusLabels.put(5,
        		this.context.getResources().getString(R.string.draw_backed_coupon));
        this.statusLabels.put(6,
			this.context.getResources().getString(R.string.draw_backing_coupon));

	}

	@Override
	public int getCount() {
		if (this.coupons != null) {
			return this.coupons.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		return getCoupon(i);
	}

	/**
	 * Returns null when the list is null or empty; for a non-empty list the position is passed
	 * straight to List.get.
	 */
	public CouponDetailViewModel getCoupon(int position) {

		if (this.coupons != null && !this.coupons.isEmpty()) {
			return this.coupons.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(itemLayoutId, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.arrowView = convertView.findViewById(R.id.lv_arrow);
			// Stored under a resource-id key rather than with setTag(Object), so the row can also
			// carry its coupon under tag_second.
			convertView.setTag(R.id.tag_first,holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		CouponDetailViewModel coupon = getCoupon(position);
		if (coupon != null) {
			// Numbers rows from one, so position 0 shows the coupon-code label followed by 1, a
			// full-width colon and the code.
			holder.nameText.setText(this.context.getResources().getString(R.string.coupon_code) + (position + 1) + "："+coupon.getCouponCode());

            String statusLabel = this.statusLabels.get(coupon.getCouponStatus());
            if (!StringUtils.isEmpty(statusLabel)) {
				holder.statusText.setText(statusLabel);
            }
            
            int couponStatus = coupon.getCouponStatus();
            // 5、6: refunded / refunding coupons can be opened
            if (couponStatus == 6 || couponStatus == 5) {
            	
            	holder.arrowView.setVisibility(View.VISIBLE);
            	// Without a listener the row is made non-clickable and transparent even for
            	// refundable statuses, so a listener set after rows are bound takes effect only
            	// when they are rebound.
            	if (this.actionListener != null) {
            		
                	// All rows share one listener, so the coupon is attached to the row itself and
                	// the click handler can tell which coupon was tapped.
                	convertView.setTag(R.id.tag_second,coupon);
            		convertView.setOnClickListener(this.actionListener);
                	convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listview_selector));
            	} else {
            		convertView.setOnClickListener(null);
            		convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            	}
            } else {
            	holder.arrowView.setVisibility(View.INVISIBLE);
        		convertView.setOnClickListener(null);
        		convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }

		}
		return convertView;
	}

	public void setActionListener(View.OnClickListener actionListener) {
		this.actionListener = actionListener;
	}

	public class ViewHolder {
		private TextView nameText;
		private TextView statusText;
		private View arrowView;

		protected ViewHolder() {}
	}
}
