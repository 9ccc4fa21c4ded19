/*
 * Binds coupon data models to rows with a thumbnail, a shop-and-coupon name, a quantity line and a
 * state line. The wording of the state line depends on the couponType fixed at construction.
 * getView recycles rows through a tagged ViewHolder and resets all three text colours on every
 * bind before it picks the state text. For type 1 the choice also depends on each coupon's status
 * and expiry date; types 3, 4 and 5 use fixed or status-based strings. Thumbnails are requested
 * through ImageLoader with a callback that posts to the adapter's Handler and redraws the list
 * view given at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	private final int itemLayoutId = R.layout.my_coupon_list_item;

	private Context context;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the adapter.
	 */
	private Handler handler = new Handler();
	private LayoutInflater inflater;

	private List<CouponListDataModel> coupons;

	/**
	 * Used only so that image callbacks can call invalidateViews on it.
	 */
	private AbsListView listView;

	/**
	 * Selects the state-text branch in getView; the values 1, 3, 4 and 5 are handled.
	 */
	private int couponType;

	public CouponListAdapter(Context context,
			List<CouponListDataModel> coupons, int couponType, AbsListView listView) {

		this.context = context;
		this.coupons = coupons;
		this.couponType = couponType;
		inflater = LayoutInflater.from(this.context);

		this.listView = listView;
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

	public CouponListDataModel getCoupon(int position) {

		// The size check makes an out-of-range position return null instead of throwing.
		if (this.coupons != null && !this.coupons.isEmpty()
				&& position < this.coupons.size()) {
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
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.list_item_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_coupon_name);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.tv_state_info);
			holder.quantityText = (TextView) convertView
					.findViewById(R.id.tv_quantity);
			holder.bottomLine = convertView.findViewById(R.id.bottomCouponListView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows the separator only under the last row; with 4 coupons, only position 3 gets it.
		if((coupons.size() - 1) == position){
			holder.bottomLine.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLine.setVisibility(View.GONE);
		}
		CouponListDataModel coupon = getCoupon(position);
		if (coupon != null) {
			holder.nameText.setText(coupon.getShopName() + "："
					+ coupon.getCouponName());
			holder.quantityText.setText(context.getResources().getString(
					R.string.coupon_num_info, coupon.getNumber()));
			// Colours go back to the normal input colour before the type check, so a recycled row
			// that was greyed out for a discarded coupon does not stay grey.
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
			holder.stateText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
			holder.quantityText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
			if (couponType == 3) {
				holder.stateText.setText(context.getResources().getString(
						R.string.has_used_coupon));

			} else if (couponType == 1) {// 未使用优惠券显示不一样

				int couponStatus = coupon.getCouponStatus();
				// 2、0: discarded / invalid coupons are greyed out
				if (couponStatus == 2 || couponStatus == 0) {

					holder.nameText.setTextColor(context.getResources()
							.getColor(R.color.other_item_color));
					holder.stateText.setTextColor(context.getResources()
							.getColor(R.color.other_item_color));
					holder.quantityText.setTextColor(context.getResources()
							.getColor(R.color.other_item_color));
					// Statuses 0 and 2 both grey the row but keep different labels.
					int id = couponStatus == 0 ? R.string.invalided_coupon
							: R.string.invalid_coupon;
					holder.stateText.setText(id);

				} else {
					if (StringUtils.isEmpty(coupon.getExpireDate())) {
						holder.stateText.setText(context.getResources()
								.getString(R.string.always_effective));
					} else {

						// Only the first ten characters of the expiry string are shown; a
						// non-empty string shorter than ten leaves the state text unchanged.
						if (coupon.getExpireDate() != null && coupon.getExpireDate().length() >= 10) {

							holder.stateText.setText(context.getResources()
									.getString(
											R.string.not_used_coupon_effective_date,
											coupon.getExpireDate().subSequence(0, 10)));
						}
					}

				}
			} else if (couponType == 4){
				holder.stateText.setText(R.string.need_pay_coupon);
			}else if(couponType == 5){
				
				// Status 5 shows the refunded label; any other status in this list shows the
				// refunding label.
				int stateId = coupon.getCouponStatus() == 5 ? R.string.draw_backed_coupon : R.string.draw_backing_coupon;
				holder.stateText.setText(stateId);
			}
			loadThumbnail(holder.thumbView, position, coupon);
		}
		return convertView;
	}

	private void loadThumbnail(final ImageView imageView, int position,
			CouponListDataModel model) {

		ImageLoader.getInstance(context).display(position, imageView, null,
				model.getCouponThumbnailImage(), R.drawable.tongyong_morentupian_f,
				position + "MyCouponListviewAdapter", new CachedImageLoader.ImageCallback() {
					@Override
					public void onLoaded(String key, final Bitmap bitmap) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A null bitmap means there is nothing new to draw, so the redraw
								// is skipped; otherwise every visible row is rebuilt.
								if(bitmap != null){
									listView.invalidateViews();
								}
							}
						});
					}
				});
	}

	public class ViewHolder {
		private ImageView thumbView;
		private TextView nameText;
		private TextView stateText;
		private TextView quantityText;
		private View bottomLine;

		protected ViewHolder() {}
	}
}
