/*
 * Binds a list of PreferentialInfoDataModel entries to rows of the shop_detail_activity_point_item
 * layout and reuses rows through a cached view holder. getView sets the separator lines from the
 * row position and chooses, from canObtain, whether to show the arrow, price and quanIcon and how
 * far to indent the top line. It then passes the title, valid date, image and both descriptions to
 * the bind helpers. Images load through ImageDownloader, whose callbacks stretch the ImageView to
 * screen width with the bitmap's aspect ratio kept, or hide it when no bitmap arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.PreferentialInfoDataModel;

import java.util.List;

public class PreferentialInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	private List<PreferentialInfoDataModel> items;

	/**
	 * Layout inflated for each new row in getView.
	 */
	private final int itemLayoutId = R.layout.shop_detail_activity_point_item;

	public PreferentialInfoAdapter(Context context, List<PreferentialInfoDataModel> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return this.items != null ? this.items.size() : 0;

	}

	/**
	 * Returns null when the list is null or empty; getView then skips all binding.
	 */
	public Object getItem(int position) {
		return (this.items != null && this.items.size() > 0) ? this.items
				.get(position) : null;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		PreferentialViewHolder holder = null;
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(
					itemLayoutId, null);
			holder = new PreferentialViewHolder();

			holder.quanIcon = (TextView) view
					.findViewById(R.id.tv_preferential_icon_quan);
			// 标题
			holder.titleText = (TextView) view
					.findViewById(R.id.preferential_title);
			// 价格
			holder.priceText = (TextView) view
					.findViewById(R.id.tv_coupon_price);
			// 有效期
			holder.dateText = (TextView) view.findViewById(R.id.preferential_date);

			holder.arrowIcon = (ImageView) view
					.findViewById(R.id.iv_preferential_right_arrow);

			holder.descText = (TextView) view.findViewById(R.id.preferential_Desc);
			
			holder.otherDescText = (TextView) view.findViewById(R.id.preferential_otherDesc);

			// 优惠券图片
			holder.couponImage = (ImageView) view.findViewById(R.id.iv_coupon_imageview);
			
			// The two separator views have their visibility set per row from the position in
			// getView.
			holder.topLine = view.findViewById(R.id.v_line);
			
			holder.bottomLine = view.findViewById(R.id.v_bottom_line);
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (PreferentialViewHolder) view.getTag();
		}

		PreferentialInfoDataModel model = (PreferentialInfoDataModel) this.getItem(position);
		// Every bind step below runs only when an entry exists at this position.
		if (model != null) {
			// Only the first row hides its top line. For example, with three entries row 0 hides
			// it and rows 1 and 2 show it.
			if(position == 0){
				holder.topLine.setVisibility(View.GONE);
			}else{
				holder.topLine.setVisibility(View.VISIBLE);
			}
			
			// Only the last row shows a bottom line. With three entries getCount() - 1 is 2, so
			// rows 0 and 1 get INVISIBLE, which keeps the line's space without drawing it.
			if(position == getCount() - 1){
				holder.bottomLine.setVisibility(View.VISIBLE);
			}else{
				holder.bottomLine.setVisibility(View.INVISIBLE);
			}
			
			// The top line's params are changed in place below, and the cast needs the line's
			// parent to be a LinearLayout. Obtainable entries get a left margin from
			// DensityUtil.dip2px(context, 30) and all other entries get 0.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.topLine.getLayoutParams();
			
			if (model.canObtain()) {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				// Among obtainable entries only row 0 shows quanIcon; later rows use INVISIBLE,
				// which keeps its space.
				if(position == 0){
					holder.quanIcon.setVisibility(View.VISIBLE);
				}else{
					holder.quanIcon.setVisibility(View.INVISIBLE);
				}
				params.leftMargin = DensityUtil.dip2px(context, 30.0F);
				holder.priceText.setVisibility(View.VISIBLE);
				// An empty price is shown as "¥0"; a price of "15" is shown as "¥15".
				String price = StringUtils.isEmpty(model.getPrice()) ? "0"
						: model.getPrice();
				holder.priceText.setText(new StringBuilder().append("¥").append(price).toString());
			} else {
				// Entries that cannot be obtained drop the arrow, price and quanIcon entirely with
				// GONE and indent the top line by 0.
				holder.arrowIcon.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.GONE);
				holder.quanIcon.setVisibility(View.GONE);
				params.leftMargin = 0;
			}

			bindTitle(holder, model);

			bindValidDate(holder, model);

			bindImage(position, holder, model);

			bindDesc(holder, model);
		}

		return view;
	}

	/**
	 * Sets descText to the description or to "" so that a reused row loses its old text. descText
	 * is hidden only when the description is empty and the entry can be obtained; an entry that
	 * cannot be obtained keeps descText visible even when it is empty.
	 */
	private void bindDesc(PreferentialViewHolder holder,
			PreferentialInfoDataModel model) {
		if (StringUtils.isEmpty(model.getDesc())) {
			holder.descText.setText("");
		} else {
			holder.descText.setText(model.getDesc());
		}
		if (StringUtils.isEmpty(model.getDesc()) && model.canObtain()) {
			holder.descText.setVisibility(View.GONE);
		} else {
			holder.descText.setVisibility(View.VISIBLE);
		}
		
		// otherDescText is hidden whenever its text is empty and receives new text only when it is
		// shown.
		if (StringUtils.isEmpty(model.getOtherDesc())) {
			holder.otherDescText.setVisibility(View.GONE);
		} else {
			holder.otherDescText.setVisibility(View.VISIBLE);
			holder.otherDescText.setText(model.getOtherDesc());
		}
	}

	/**
	 * An empty URL hides the image without starting a download. Otherwise the view is shown first,
	 * and the download callbacks may hide it again.
	 */
	private void bindImage(int position, PreferentialViewHolder holder,
			PreferentialInfoDataModel model) {
		if (StringUtils.isEmpty(model.getImageUrl())) {
			holder.couponImage.setVisibility(View.GONE);
		} else {
			holder.couponImage.setVisibility(View.VISIBLE);
			loadImage(holder.couponImage, position, model);
		}
	}

	/**
	 * Writing "" for an empty date clears any text a reused row still shows.
	 */
	private void bindValidDate(PreferentialViewHolder holder,
			PreferentialInfoDataModel model) {
		if (StringUtils.isEmpty(model.getValidDateDesc())) {
			holder.dateText.setText("");
		} else {
			holder.dateText.setText(model.getValidDateDesc());
		}

	}

	/**
	 * Writing "" for an empty title clears any text a reused row still shows.
	 */
	private void bindTitle(PreferentialViewHolder holder,
			PreferentialInfoDataModel model) {
		if (StringUtils.isEmpty(model.getTitle())) {
			holder.titleText.setText("");
		} else {
			holder.titleText.setText(model.getTitle());
		}

	}

	/**
	 * The callbacks act on the imageView captured here, not on the view argument they receive.
	 */
	private void loadImage(final ImageView imageView, int position,
			PreferentialInfoDataModel entity) {
		ImageDownloader imageDownloader = ImageDownloader.getInstance();
		ImageDownloader.ImageCallback callback = new ImageDownloader.ImageCallback() {
			@Override
			public void onImageLoaded(ImageView view, Bitmap bitmap,
					String imageUrl, int position) {
				if (bitmap != null) {
					int bwidth = bitmap.getWidth();
					int bheight = bitmap.getHeight();
					int screenWidth = ((WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getWidth();
					// The scale is screen width divided by bitmap width. For example, a 1080-pixel
					// screen and a 540x200 bitmap give 2.0, so the height becomes 400 pixels.
					double radio = (double) screenWidth / bwidth;
					double productHeight = radio * bheight;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					// The scaled height is truncated to an int pixel count.
					params.height = (int) productHeight;
					imageView.setLayoutParams(params);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}

			// Handles a ready bitmap exactly as onImageLoaded does: sized to screen width, or
			// hidden when null.
			@Override
			public void onBitmapReady(ImageView view, Bitmap bitmap,
					String imageUrl, int position) {
				if (bitmap != null) {
					int bwidth = bitmap.getWidth();
					int bheight = bitmap.getHeight();
					int screenWidth = ((WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getWidth();
					double radio = (double) screenWidth / bwidth;
					double productHeight = radio * bheight;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					params.height = (int) productHeight;
					imageView.setLayoutParams(params);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onImageFailed(ImageView view, String imageUrl,
					int position, int error) {
				// A failed download hides the image.
				imageView.setVisibility(View.GONE);
			}
		};
		// The context is cast to Activity here, so the adapter throws ClassCastException if it was
		// built with any other kind of Context.
		imageDownloader.display(position, entity.getImageUrl(), imageView,
				"/paidui", (Activity) context,
				callback, true);
	}

	/**
	 * Child views looked up once when a row is inflated in getView and reused for every later bind
	 * of that row.
	 */
	public class PreferentialViewHolder {
		private TextView titleText;
		private TextView priceText;
		private TextView dateText;
		private TextView otherDescText;
		private ImageView couponImage;
		private TextView descText;
		private TextView quanIcon;
		private ImageView arrowIcon;
		private View topLine;
		private View bottomLine;

		protected PreferentialViewHolder() {
		}
	}
}
