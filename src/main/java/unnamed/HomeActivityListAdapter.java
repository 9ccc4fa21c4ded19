/*
 * Adapts a list of scheme items into list rows of up to three images each, or one full-width image
 * when an item has no row items. getView picks how many image slots and dividers to show and a
 * placeholder size from the item count, then passes each slot to loadItemImage. loadItemImage
 * starts an asynchronous thumbnail load and redraws the list once a bitmap arrives. Image heights
 * come from the screen width read in the constructor, and taps go to one shared listener that
 * reads the bound model from each image's tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.HomeActivitySchemeItemsViewModel;
import com.rallefen.pmh.model.viewmodel.HomeActivityViewModel;

import java.util.List;

public class HomeActivityListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HomeActivitySchemeItemsViewModel> items;
	private final Handler handler;
	private final AbsListView listView;
	private int screenWidth;
	private final int itemLayoutId = R.layout.activity_main_list_item;
	private View.OnClickListener clickListener;
	/**
	 * Height-to-width ratio for the first image: a 1080 pixel screen width gives 337.5, which is
	 * truncated to 337.
	 */
	private float imageHeightRatio = 20f / 64;

	public HomeActivityListAdapter(Context context,
			List<HomeActivitySchemeItemsViewModel> items, AbsListView listView) {
		this.context = context;
		this.items = items;
		this.handler = new Handler();
		this.listView = listView;
		inflater = LayoutInflater.from(this.context);
		// The context must be an Activity or this cast fails; only the width part of the returned
		// pair is used.
		screenWidth = DensityUtil.getScreenSize((Activity) context).first;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public HomeActivitySchemeItemsViewModel getItemAt(int position) {
		// A missing or empty list gives null, but a position outside a non-empty list still throws
		// from List.get.
		if (items == null || items.isEmpty()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call, so the holder read in the else branch is the
		// one createViewHolder has just stored as this view's tag.
		convertView = inflater.inflate(itemLayoutId, null);
		createViewHolder(convertView);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutId, null);
			holder = createViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeActivitySchemeItemsViewModel item = getItemAt(position);
		if (item == null) {
			return convertView;
		}
		List<HomeActivityViewModel> rowItems = item.getRowItems();
		int rowItemsCount = rowItems != null ? rowItems.size() : 0;
		// With no row items the row shows only the first image, loaded from the item's own model
		// at the big size with id position * 10.
		if (rowItems == null || rowItems.isEmpty()) {
			holder.thirdImage.setVisibility(View.GONE);
			holder.thirdLine.setVisibility(View.GONE);
			holder.secondImage.setVisibility(View.GONE);
			holder.secondLine.setVisibility(View.GONE);
			HomeActivityViewModel itemData = item.getHomeActivityViewModel();
			if (itemData != null) {
				loadItemImage(position * 10, itemData, holder.firstImage,
						ItemSize.BIG);
				bindClickTag(holder.firstImage, itemData);
			}
			return convertView;
		}

		LinearLayout.LayoutParams secondLineLp = (LinearLayout.LayoutParams) holder.secondLine
				.getLayoutParams();
		LinearLayout.LayoutParams thirdLineLp = (LinearLayout.LayoutParams) holder.thirdLine
				.getLayoutParams();
		// Margins are in pixels: 15 above and below each divider when the third slot shows, and
		// zero otherwise.
		if (rowItemsCount < 3) {
			holder.thirdImage.setVisibility(View.GONE);
			holder.thirdLine.setVisibility(View.GONE);
			secondLineLp.setMargins(0, 0, 0, 0);
			thirdLineLp.setMargins(0, 0, 0, 0);
		} else {
			holder.thirdImage.setVisibility(View.VISIBLE);
			holder.thirdLine.setVisibility(View.VISIBLE);
			secondLineLp.setMargins(0, 15, 0, 15);
			thirdLineLp.setMargins(0, 15, 0, 15);
		}
		if (rowItemsCount < 2) {
			holder.secondImage.setVisibility(View.GONE);
			holder.secondLine.setVisibility(View.GONE);
		} else {
			holder.secondImage.setVisibility(View.VISIBLE);
			holder.secondLine.setVisibility(View.VISIBLE);
		}
		// One item uses the big placeholder, two use the mid one, and three or more use the small
		// one; the loop below shows no item past the third.
		ItemSize sizeType = rowItemsCount == 1 ? ItemSize.BIG
				: (rowItemsCount == 2 ? ItemSize.MID : ItemSize.SMALL);
		int maxCount = 3;
		for (int i = 0; i < rowItemsCount && i < maxCount; i++) {
			ImageView image = null;
			switch (i) {
			case 1:
				image = holder.secondImage;
				break;
			case 2:
				image = holder.thirdImage;
				break;
			default:
				image = holder.firstImage;
			}
			// For example, row 4, column 2 gets id 42; because i stays below 3, no two slots share
			// an id.
			HomeActivityViewModel rowItem = rowItems.get(i);
			if (rowItem != null) {
				// image id combines the row position and the column index
				loadItemImage(position * 10 + i, rowItem, image, sizeType);
				bindClickTag(image, rowItem);
			}
		}

		return convertView;
	}

	/**
	 * Finds the three image slots and two dividers, fixes the first image's height from the screen
	 * width, and stores the holder as the row view's tag.
	 */
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.firstImage = (ImageView) convertView
				.findViewById(R.id.iv_item1);
		holder.secondImage = (ImageView) convertView
				.findViewById(R.id.iv_item2);
		holder.thirdImage = (ImageView) convertView
				.findViewById(R.id.iv_item3);
		holder.secondLine = convertView.findViewById(R.id.v_line2);
		holder.thirdLine = convertView.findViewById(R.id.v_line3);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.firstImage
				.getLayoutParams();
		lp.height = (int) (screenWidth * imageHeightRatio);
		convertView.setTag(holder);
		return holder;
	}

	public class ViewHolder {
		private ImageView firstImage;
		private ImageView secondImage;
		private ImageView thirdImage;
		private View secondLine;
		private View thirdLine;

		protected ViewHolder() {
		}
	}

	private void bindClickTag(View view, HomeActivityViewModel entity) {
		// Until setClickListener supplies a listener, images get neither a tag nor a listener;
		// after that, each image is tagged with its own model so the shared listener can tell
		// which item was tapped.
		if (clickListener == null) {
			return;
		}
		view.setTag(entity);
		view.setOnClickListener(clickListener);
	}

	private void loadItemImage(int id, HomeActivityViewModel item,
			ImageView image, ItemSize size) {
		// The big placeholder is the default and covers BIG.
		int resId = R.drawable.morentu_big;
		switch (size) {
		case SMALL:
			resId = R.drawable.morentu_small;
			break;
		case MID:
			resId = R.drawable.morentu_mid;
			break;
		}
		image.setBackgroundResource(resId);
		ImageLoader.getInstance(context).displayThumb(id, image, null,
				item.getImageUrl(), 0,
				"HomeActivityListAdapter" + id,
				new CachedImageLoader.ImageCallback() {
					@Override
					public void onLoaded(String imageId, final Bitmap value) {
						// The redraw is posted through the handler created with the adapter, and a
						// null bitmap causes no redraw.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (value != null) {
									// Invalidating all visible rows makes the list call getView
									// for them again.
									listView.invalidateViews();
								}
							}
						});
					}
				});
	}

	enum ItemSize {
		SMALL, MID, BIG
	}

	/**
	 * Only rows bound after this call get the listener and model tags.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
