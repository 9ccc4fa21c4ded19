/*
 * Binds a list of dishes to reusable row views on an ordering screen, showing each dish's image,
 * name, per-portion price, discount, special-price and promotion tags, and the items inside a
 * package dish. getView builds or reuses a DishViewHolder, then calls bindImage, bindPackageItems
 * and bindPrices in turn. Row taps go through toggleDishCount, which reports selection changes to
 * the registered listener. Image downloads go through ImageDownloader, and their callbacks write
 * each dish's state (2 on success, 3 on failure) and loading flag back into the shared list. A tap
 * on a loaded image opens a full-screen popup, and popupShowing keeps it to one popup at a time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.widget.RoundCornerImageView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("WrongViewCast")
public class SomePeopleEatAdapter extends BaseAdapter {

	/**
	 * Holds the most recently built image popup; the popup's touch listener dismisses whatever
	 * this field refers to when the touch happens.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set once the popup is shown and cleared by its dismiss listener; while it is true,
	 * showImagePopup does nothing.
	 */
	private boolean popupShowing;
	private final LinearInterpolator interpolator = new LinearInterpolator();
	/**
	 * Reloaded each time a popup is built.
	 */
	private Animation loadingAnimation;
	/**
	 * The caller's list, used as given; the adapter writes DishNum, current state and loading
	 * flags into its items.
	 */
	private final List<DishViewModel> dishList;
	private final Context context;
	private final List<CookingTypeModel> cookingTypes;
	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 12.50 gives "12.5" and 8.0 gives "8".
	 */
	private final DecimalFormat priceFormat;
	/**
	 * One decimal at most, e.g. 2.0 gives "2", and a discount of 85 divided by 10 gives "8.5".
	 */
	private final DecimalFormat countFormat;
	/**
	 * May be null; selection changes are reported only when it is set.
	 */
	private OrderDishAdapter.OnDishSelectListener listener;
	/**
	 * Supplies the dish JSON used for price calculation and the prefix joined to image file names
	 * to form URLs.
	 */
	private final DishListActivityGroup activityGroup;

	@Override
	public Object getItem(int position) {
		// Delegates to getDish, so a null list gives null here too.
		return getDish(position);
	}

	public SomePeopleEatAdapter(Context context, List<DishViewModel> dishList,
			List<CookingTypeModel> cookingTypes,
			DishListActivityGroup activityGroup) {
		this.dishList = dishList;
		this.context = context;
		this.cookingTypes = cookingTypes;
		priceFormat = new DecimalFormat("#0.##");
		countFormat = new DecimalFormat("#0.#");
		this.activityGroup = activityGroup;
	}

	@Override
	public int getCount() {
		return dishList == null ? 0 : dishList.size();
	}

	public DishViewModel getDish(int position) {
		// Returns null for a null list; otherwise List.get throws for a position out of range.
		return dishList == null ? null : dishList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DishViewModel dish = getDish(position);
		DishViewHolder holder = null;
		// Views are looked up only for a freshly inflated row; a recycled row reuses the holder
		// stored under tag_view_holder.
		if (convertView == null) {
			holder = new DishViewHolder();
			convertView = View.inflate(context,
					R.layout.ordering_dish_list_item, null);
			holder.image = (RoundCornerImageView) convertView
					.findViewById(R.id.iv_dish_list_image);
			holder.selectMark = (ImageView) convertView
					.findViewById(R.id.iv_icon_select_dish_mark);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.lv_item);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_dish_list_name);
			holder.priceCurView = (TextView) convertView
					.findViewById(R.id.tv_dish_price_cur);
			holder.packageDishContainer = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_packge_dish_dis);
			holder.packageLine = convertView
					.findViewById(R.id.iv_packge_line);
			holder.packageLayout = (RelativeLayout) convertView
					.findViewById(R.id.package_layout);
			// Looked up by the same id as itemLayout, so both fields refer to one LinearLayout.
			holder.clickArea = (LinearLayout) convertView
					.findViewById(R.id.lv_item);
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.rv_content);
			holder.oldPriceView = (TextView) convertView
					.findViewById(R.id.tv_dish_price_old);
			holder.specialPriceDesc = (TextView) convertView
					.findViewById(R.id.tv_dish_special_price_des);

			holder.packageTag = (TextView) convertView
					.findViewById(R.id.tv_dish_list_tao);
			holder.specialTag = (TextView) convertView
					.findViewById(R.id.tv_dish_list_te);
			holder.mainTag = (TextView) convertView
					.findViewById(R.id.tv_dish_list_zhu);
			holder.promoTag = (TextView) convertView
					.findViewById(R.id.tv_dish_list_cu);
			holder.discountText = (TextView) convertView
					.findViewById(R.id.tv_dish_list_zhekou);

			// This listener is attached once per inflated view and reads the position from the
			// view's tag at click time, so it stays correct after the row is recycled.
			final DishViewHolder cacheHolder = holder;

			holder.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					toggleDishCount(cacheHolder, v);
				}
			});
			// The order count view is hidden and the row background cleared once, at inflation.
			TextView countView = (TextView) convertView
					.findViewById(R.id.tv_dish_order_count);
			countView.setVisibility(View.GONE);
			holder.itemLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.transparent));

			convertView.setTag(R.id.tag_view_holder, holder);
		} else {
			holder = (DishViewHolder) convertView.getTag(R.id.tag_view_holder);
		}
		// Positions are re-tagged on every bind because toggleDishCount reads the position from
		// these tags, not from a captured value.
		holder.clickArea.setTag(Integer.valueOf(position));
		holder.contentLayout.setTag(Integer.valueOf(position));

		if (dish.DishNum >= 1)
			holder.selectMark.setVisibility(View.VISIBLE);
		else
			holder.selectMark.setVisibility(View.INVISIBLE);

		holder.image.setTag(R.id.tag_image_position, Integer.valueOf(position));
		// Old text and image are cleared first so a recycled row never shows the previous dish
		// while the new one is bound.
		clearTexts(holder);
		clearImage(holder);

		if (dish != null) {
			PortionsViewModel portions = dish.getSelectedPortionsModel();

			bindImage(holder, Integer.valueOf(position), dish);
			holder.nameView.setText(dish.DishName);
			if (portions != null) {
				// Text is the currency mark, the formatted current portion price, then "/" and the
				// portion name; bindPrices replaces it with the calculated price a few lines
				// later.
				String portionsName = "/" + portions.getDishPortions();
				holder.priceCurView.setText(context
						.getString(R.string.rmb_yuan_mark)
						+ StringUtils.formatNumber(priceFormat.format(portions
								.getCurrentDishPrice())) + portionsName);
			}
			bindPackageItems(dish, holder, position);
			bindPrices(holder, dish, portions);

			// The click area is enabled only when the dish has package items;
			// getPackageItemDishList() must not return null here.
			int dishNumInPackage = dish.getPackageItemDishList().size();
			holder.clickArea.setEnabled(dishNumInPackage != 0);
			final DishViewHolder holder2 = holder;
			holder.clickArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked area contains rv_content, whose tag holds the position
					// toggleDishCount needs.
					View view = v.findViewById(R.id.rv_content);
					toggleDishCount(holder2, view);
				}
			});
		}
		return convertView;
	}

	/**
	 * A dish with DishNum of 1 or more is deselected here: its mark is hidden, DishNum is reset to
	 * 0 and false is reported. Otherwise true is reported and DishNum and the mark stay unchanged,
	 * so the row shows as selected only after it is rebound with DishNum at least 1.
	 */
	private void toggleDishCount(DishViewHolder holder, View view) {
		int pos = ((Integer) view.getTag()).intValue();
		DishViewModel dish = getDish(pos);
		if (dish.DishNum >= 1) {
			holder.selectMark.setVisibility(View.INVISIBLE);
			dish.DishNum = 0;
			if (listener != null)
				listener.onSelectChanged(false, dish);
		} else {
			if (listener != null)
				listener.onSelectChanged(true, dish);
		}
	}

	/**
	 * The package container and its divider line are always shown or hidden together.
	 */
	private void setPackageVisible(DishViewHolder holder, int position,
			boolean show) {
		if (show) {
			holder.packageDishContainer.setVisibility(View.VISIBLE);
			holder.packageLine.setVisibility(View.VISIBLE);
		} else {
			holder.packageDishContainer.setVisibility(View.GONE);
			holder.packageLine.setVisibility(View.GONE);
		}
	}

	public void setSelectListener(OrderDishAdapter.OnDishSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * The background and image are both reset so no earlier drawable or loading colour survives
	 * into the next bind.
	 */
	private void clearImage(DishViewHolder holder) {
		holder.image.setBackgroundDrawable(null);
		holder.image.setImageResource(android.R.color.transparent);
	}

	private void clearTexts(DishViewHolder holder) {
		holder.priceCurView.setText("");
		holder.nameView.setText("");
	}

	private void bindPrices(DishViewHolder holder, DishViewModel origindish,
			PortionsViewModel portions) {
		String mark = context.getString(R.string.rmb_yuan_mark);
		if (portions != null) {
			String portionsName = "/" + portions.getDishPortions();
			// The shown price comes from DishUtil.calcDishPrice with the dish JSON and cooking
			// types, not from the portion's stored current price.
			double realPrice = DishUtil
					.calcDishPrice(activityGroup.getDishJson(), origindish,
							cookingTypes);
			holder.priceCurView.setText(mark
					+ StringUtils.formatNumber(priceFormat.format(realPrice))
					+ portionsName);
			// 该规格既没有折扣也不是特价，且未选中或没有参加促销
			if (portions.getCurrentDishPrice() == portions.getDishPrice()
					&& !portions.isSpecialPrice()
					&& (!(origindish.DishNum > 0)
					|| StringUtils.isEmpty(origindish.getSelectPromotionList()
							.get(portions.getPortionsId())))) {
				holder.promoTag.setVisibility(View.GONE);
				holder.specialTag.setVisibility(View.GONE);
				holder.discountText.setVisibility(View.GONE);
				holder.specialPriceDesc.setVisibility(View.INVISIBLE);
				holder.oldPriceView.setVisibility(View.INVISIBLE);
			} else {
				// The undiscounted price is shown struck through, e.g. a dish price of 20 shows
				// the mark followed by "20" with a strikethrough span over the whole text.
				holder.oldPriceView.setVisibility(View.VISIBLE);
				SpannableString span = new SpannableString(
						mark
								+ StringUtils.formatNumber(priceFormat.format(portions
										.getDishPrice())));
				span.setSpan(new StrikethroughSpan(), 0, span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.oldPriceView.setText(span);
				// Discount case: getDiscount() is divided by 10 and followed by the zhe string,
				// e.g. 85 gives "8.5" and 80 gives "8".
				if (!portions.isSpecialPrice()) {
					String zhe = context.getString(R.string.zhe);
					holder.specialTag.setVisibility(View.GONE);
					holder.specialPriceDesc.setVisibility(View.INVISIBLE);
					holder.discountText.setVisibility(View.VISIBLE);
					holder.discountText.setText(countFormat.format(portions
							.getDiscount() / 10d) + zhe);
					holder.promoTag.setVisibility(View.GONE);
				} else {
					// Special-price case: the special tag and description are shown instead of a
					// discount figure.
					holder.specialPriceDesc.setVisibility(View.VISIBLE);
					holder.specialPriceDesc.setText(portions
							.getSpecialPriceDesc());
					holder.specialTag.setVisibility(View.VISIBLE);
					holder.discountText.setVisibility(View.GONE);
					holder.promoTag.setVisibility(View.GONE);
				}
				// A promotion selected for this portion id on a dish with DishNum above 0
				// overrides both cases above: only the promotion tag stays, and the old price and
				// description are hidden. getSelectPromotionList() must not return null.
				if (!StringUtils.isEmpty(origindish.getSelectPromotionList()
						.get(portions.getPortionsId()))
						&& origindish.DishNum > 0) {
					holder.specialTag.setVisibility(View.GONE);
					holder.discountText.setVisibility(View.GONE);
					holder.promoTag.setVisibility(View.VISIBLE);
					holder.specialPriceDesc.setVisibility(View.INVISIBLE);
					holder.oldPriceView.setVisibility(View.INVISIBLE);
				} else {
					holder.promoTag.setVisibility(View.GONE);
				}
			}
		} else {
			// With no selected portion, every tag is hidden and the price text is cleared.
			holder.promoTag.setVisibility(View.GONE);
			holder.specialTag.setVisibility(View.GONE);
			holder.discountText.setVisibility(View.GONE);
			holder.specialPriceDesc.setVisibility(View.INVISIBLE);
			holder.oldPriceView.setVisibility(View.INVISIBLE);
			holder.priceCurView.setText("");
		}
		// The package tag takes precedence; the main tag appears only for a non-package dish with
		// a cooking id and DishNum above 0.
		if (origindish.isPackage()) {
			holder.packageTag.setVisibility(View.VISIBLE);
			holder.mainTag.setVisibility(View.GONE);
		} else if (!origindish.isPackage()
				&& !StringUtils.isEmpty(origindish.getCookingId())
				&& origindish.DishNum > 0) {
			holder.mainTag.setVisibility(View.VISIBLE);
			holder.packageTag.setVisibility(View.GONE);
		} else {
			holder.packageTag.setVisibility(View.GONE);
			holder.mainTag.setVisibility(View.GONE);
		}
	}

	/**
	 * Existing child views of the package container are reused by index, extra ones are inflated
	 * and appended, and surplus ones are removed. With 3 children and 2 items, children 0 and 1
	 * are rebound and removeViews(2, 1) drops the third; with 1 child and 3 items, child 0 is
	 * rebound and two new views are appended.
	 */
	private void bindPackageItems(DishViewModel model, DishViewHolder holder,
			int position) {
		if (!model.isPackage() || model.PackageItemDishList == null
				|| model.PackageItemDishList.size() == 0) {
			holder.packageLayout.setVisibility(View.GONE);
			holder.packageLine.setVisibility(View.GONE);
			setPackageVisible(holder, position, false);
			return;
		} else {
			holder.packageLayout.setVisibility(View.VISIBLE);
			setPackageVisible(holder, position, true);
		}
		List<DishViewModel> packageDishes = model.getPackageItemDishList();
		int curDishNum = packageDishes.size();
		int childCount = holder.packageDishContainer.getChildCount();
		for (int i = 0; i < curDishNum; i++) {
			PackageItemHolder dishHolder = new PackageItemHolder();
			View dishView = null;
			// A reused child keeps its own PackageItemHolder from its tag, and the holder created
			// above is discarded.
			if (i < childCount) {
				dishView = holder.packageDishContainer.getChildAt(i);
				dishHolder = (PackageItemHolder) dishView.getTag();
				LogUtil.logDebug("SomePeopleEatAdapter", "cache view --"
						+ position + "    " + i);
			}
			boolean added = false;
			if (dishView == null) {
				dishView = LayoutInflater.from(context).inflate(
						R.layout.ordering_dish_package_item, null);
				dishHolder.nameView = (TextView) dishView
						.findViewById(R.id.tv_dish_package_name);
				dishHolder.numView = (TextView) dishView
						.findViewById(R.id.tv_dish_package_num);
				dishView.setTag(dishHolder);
				added = true;
			}

			DishViewModel dish = packageDishes.get(i);

			// A null package entry is neither bound nor added to the container.
			if (dish != null) {
				PortionsViewModel pm = dish.getSelectedPortionsModel();
				dishHolder.nameView.setText(dish.DishName);
				// The count is shown only when the package item has a selected portion.
				if (pm != null)
					dishHolder.numView.setText(countFormat.format(dish
							.getDishNum()));
				else
					dishHolder.numView.setText("");

				if ((added || (childCount == 0 || i > childCount))) {
					LogUtil.logDebug("SomePeopleEatAdapter", "add view --"
							+ position + "    " + i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.packageDishContainer.addView(dishView, params);
				}
			}
		}
		// Trailing children beyond the current item count are removed in one call.
		if (childCount > curDishNum) {
			int remaintCount = childCount - curDishNum;
			LogUtil.logDebug("SomePeopleEatAdapter", "remove view --"
					+ curDishNum + "    " + remaintCount);
			holder.packageDishContainer.removeViews(curDishNum, remaintCount);
		}
	}

	/**
	 * Shows a full-screen popup holding a copy of the clicked view's drawing as a placeholder,
	 * then loads the large image into it.
	 */
	private void showImagePopup(View view, String url) {
		if (!popupShowing) {
			loadingAnimation = AnimationUtils.loadAnimation(context,
					R.anim.popup_loading);
			loadingAnimation.setInterpolator(interpolator);
			View popView = LayoutInflater.from(context).inflate(R.layout.img_pop, null);
			// Context must be an Activity. The image is screen-width wide and width/1.3 high, e.g.
			// a width of 1080 gives 1080/1.3 = 830.77, truncated to 830.
			int screenWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			final ImageView imageView = (ImageView) popView
					.findViewById(R.id.img_big_pop);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					screenWidth, (int) (screenWidth / 1.3)));
			popupWindow = new PopupWindow(popView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			popupWindow.setBackgroundDrawable(context.getResources()
					.getDrawable(R.color.alpha_black));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);

			view.setDrawingCacheEnabled(true);
			// The popup is shown and the flag set only when a drawing cache is available;
			// otherwise nothing appears and a later tap tries again.
			if (view != null && view.getDrawingCache() != null) {
				Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);

				imageView.setImageBitmap(bmp);
				// Any touch on the popup dismisses it; returning false leaves the event
				// unconsumed.
				popView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.dismiss();
						return false;
					}
				});

				popupWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						popupShowing = false;
						LogUtil.logDebug("SomePeopleEatAdapter", "onDismiss:"
								+ popupShowing);
					}
				});

				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				imageView.setTag(url);
				// Position 0 is passed because this load is not tied to a list row.
				ImageDownloader.getInstance().display(0, url, imageView,
						"/paidui", (Activity) context, new ImageDownloader.ImageCallback() {
							@Override
							public void onImageLoaded(ImageView imageView, Bitmap bitmap, String imageUrl, int position) {
								setFitXYScale(imageView);
								imageView.setImageBitmap(bitmap);	
							}
							
							@Override
							public void onBitmapReady(ImageView target, Bitmap bitmap, String imageUrl, int position) {
								setFitXYScale(imageView);
								target.setImageBitmap(bitmap);
							}
							
							@Override
							public void onImageFailed(ImageView target, String imageUrl, int position, int errorType) {
								setCenterScale(imageView);
								imageView.setBackgroundColor(context.getResources().getColor(R.color.dish_img_loading_color));
								imageView.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
							}
				}, true);
				// The flag is set only after the popup is shown; the dismiss listener clears it
				// again.
				popupShowing = true;
			}
		}
	}

	/**
	 * Clicking the image opens the popup with the large image once state is 2 (loaded); in any
	 * other state it rebinds, which starts the download again.
	 */
	private void bindImage(final DishViewHolder holder,
			final Integer position, final DishViewModel model) {
		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (model.getCurrentState() == 2)
					showImagePopup(v, model.getDishBigImage());
				else
					bindImage(holder, position, model);
			}
		});
		holder.image.setBackgroundColor(context.getResources().getColor(
				R.color.dish_img_loading_color));

		// Without a normal image name, a default picture is shown, the image is not clickable, and
		// the tag is emptied so no download callback matches it.
		if (StringUtils.isEmpty(model.getDishNormalImage())) {
			setFitXYScale(holder.image);
			holder.image.setImageResource(R.drawable.diancai_morendatu);
			holder.image.setClickable(false);
			holder.image.setTag("");
		} else {
			holder.image.setClickable(true);
			// The tag holds the full URL. Callbacks draw only while the tag still equals their
			// URL, so a recycled row now showing another dish ignores stale results, and the tag
			// is set to "" once drawn.
			holder.image.setTag(activityGroup.getDishImagePrefix()
					+ model.getDishNormalImage());
			// While the dish is marked as loading, no second download is started; only the loading
			// colour is shown.
			if (model.isLoading()) {
				holder.image.setBackgroundColor(context.getResources().getColor(
						R.color.dish_img_loading_color));
			} else {
				ImageDownloader.getInstance().display(position.intValue(),
						activityGroup.getDishImagePrefix()
						+ model.getDishNormalImage(),
						holder.image, "/paidui", (Activity)context, new ImageDownloader.ImageCallback() {
							@Override
							public void onImageLoaded(ImageView imageView, Bitmap bitmap, String imageUrl, int position) {
								LogUtil.logDebug("SomePeopleEatAdapter",
										"onDownloadSucc:" + imageView.toString());
								if (imageUrl != null && imageView != null
										&& imageUrl.equals(imageView.getTag())) {
									setFitXYScale(imageView);
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
								// The state is recorded for the callback's position even when the
								// view has moved on to another dish.
								updateState(position, 2);
							}

							@Override
							public void onBitmapReady(ImageView imageView, Bitmap bitmap, String imageUrl, int position) {
								if (imageView.getTag() != null && imageUrl != null
										&& imageView.getTag().equals(imageUrl)) {
									imageView.setImageBitmap(bitmap);
									setFitXYScale(imageView);
									imageView.setTag("");
								}
								updateState(position, 2);
							}

							@Override
							public void onImageFailed(ImageView imageView, String imageUrl, int position, int errorType) {
								LogUtil.logDebug("SomePeopleEatAdapter",
										"onDownLoadFail:" + imageView.toString());
								// On failure the loading flag is cleared, a failure image is
								// shown, the state becomes 3 and the image stays clickable, so a
								// tap retries through bindImage.
								getDish(position).setLoading(false);
								if (imageUrl != null && imageView != null
										&& imageUrl.equals(imageView.getTag())) {
									setCenterScale(imageView);
									imageView
											.setBackgroundColor(context
													.getResources()
													.getColor(
															R.color.dish_img_loading_color));
									imageView
											.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
									imageView.setTag("");
									imageView.setClickable(true);
								}
								updateState(position, 3);
							}
				}, true);
			}
		}
	}
	
	private void setCenterScale(ImageView imageView) {
		imageView.setScaleType(ScaleType.CENTER);
	}
	
	private void setFitXYScale(ImageView imageView) {
		imageView.setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Records the image state and clears the loading flag for a dish; the position must be within
	 * the list.
	 */
	private void updateState(int position, int state) {
		getDish(position).setCurrentState(state);
		getDish(position).setLoading(false);
	}

	/**
	 * Caches one row's views; it is stored on the row view under tag_view_holder.
	 */
	class DishViewHolder {
		RoundCornerImageView image;
		ImageView selectMark;
		TextView nameView;
		TextView priceCurView;
		RelativeLayout contentLayout;
		LinearLayout itemLayout;
		LinearLayout packageDishContainer;
		View packageLine;
		RelativeLayout packageLayout;
		LinearLayout clickArea;

		TextView mainTag;
		TextView promoTag;
		TextView discountText;
		TextView specialTag;
		TextView packageTag;
		TextView specialPriceDesc;
		TextView oldPriceView;
	}

	/**
	 * Stored as the plain tag of each package item view and read back when that view is reused.
	 */
	class PackageItemHolder {
		TextView nameView;
		TextView numView;
	}

}
