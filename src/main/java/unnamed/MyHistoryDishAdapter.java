/*
 * Binds a list of dishes to list rows. Each row shows an image, the name, the order count and a
 * price with its discount, special-price or promotion tags, and package dishes also get a nested
 * list of item rows. Tapping a row's content area goes through toggleDish. Deselecting sets
 * DishNum to zero, and in both directions the change is reported to the listener given to
 * setSelectListener. Dish images load asynchronously through ImageDownloader. The image view's tag
 * holds the expected URL, so a callback only draws if the row still shows that image, and each
 * dish's state and loading flag are updated through updateState. A tap on a loaded image opens a
 * full-screen popup with the large image.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
public class MyHistoryDishAdapter extends BaseAdapter {
	private final Context context;
	private final List<DishViewModel> dishes;
	private final List<CookingTypeModel> cookingTypes;
	/**
	 * Always two decimals, e.g. 12.5 becomes 12.50, before StringUtils.formatNumber is applied.
	 */
	private final DecimalFormat priceFormat;
	/**
	 * At most one decimal, used for discounts and package item counts: 8.5 stays 8.5 and 2.0
	 * becomes 2.
	 */
	private final DecimalFormat numberFormat;
	/**
	 * Supplies the dish JSON for the price calculation and the prefix prepended to dish image
	 * paths.
	 */
	private final DishListActivityGroup activityGroup;
	private OrderDishAdapter.OnDishSelectListener listener;
	
	private Animation loadingAnimation;
	private final LinearInterpolator interpolator = new LinearInterpolator();
	/**
	 * While popupShowing is true, showImagePopup does nothing; the popup's dismiss listener sets
	 * it back to false.
	 */
	private PopupWindow popupWindow;
	private boolean popupShowing;
	
	public MyHistoryDishAdapter(Context context, List<DishViewModel> dishes, List<CookingTypeModel> cookingTypes, DishListActivityGroup activity) {
		this.dishes = dishes;
		this.context = context;
		this.cookingTypes = cookingTypes;
		this.priceFormat = new DecimalFormat("#0.00");
		this.numberFormat = new DecimalFormat("#0.#");
		this.activityGroup = activity;
	}
	
	@Override
	public int getCount() {
		return dishes == null ? 0 : dishes.size();
	}

	@Override
	public Object getItem(int position) {
		return getDish(position);
	}

	public DishViewModel getDish(int position) {
		// Positions must lie within 0..size-1, because List.get is called without a range check.
		return dishes == null ? null : dishes.get(position);
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("WrongViewCast") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DishViewHolder viewHolder;
		final DishViewModel dish = getDish(position);
		// New rows inflate the layout and cache every child in the holder; recycled rows take the
		// holder back from the tag.
		if(convertView == null) {
			viewHolder = new DishViewHolder();
			convertView = View.inflate(context,
					R.layout.ordering_dish_list_item, null);
			viewHolder.dishImage = ((RoundCornerImageView)convertView.findViewById(R.id.iv_dish_list_image));
			viewHolder.selectMark = (ImageView) convertView.findViewById(R.id.iv_icon_select_dish_mark);
			viewHolder.itemLayout = ((LinearLayout)convertView.findViewById(R.id.lv_item));
			viewHolder.nameView = ((TextView)convertView.findViewById(R.id.tv_dish_list_name));
			viewHolder.priceView = ((TextView)convertView.findViewById(R.id.tv_dish_price_cur));
			viewHolder.packageDishLayout = ((LinearLayout)convertView.findViewById(R.id.linearlayout_packge_dish_dis));
			viewHolder.packageLine = convertView.findViewById(R.id.iv_packge_line);
			viewHolder.packageLayout = (RelativeLayout)convertView.findViewById(R.id.package_layout);
			viewHolder.clickableItemLayout = (LinearLayout)convertView.findViewById(R.id.lv_item);
			viewHolder.oldPriceView = ((TextView)convertView.findViewById(R.id.tv_dish_price_old));
			viewHolder.specialPriceDesc = ((TextView)convertView.findViewById(R.id.tv_dish_special_price_des));
			viewHolder.packageTagView = ((TextView)convertView.findViewById(R.id.tv_dish_list_tao));
			viewHolder.specialTagView = ((TextView)convertView.findViewById(R.id.tv_dish_list_te));
			viewHolder.zhuTag = ((TextView)convertView.findViewById(R.id.tv_dish_list_zhu));
			viewHolder.cuTag = ((TextView)convertView.findViewById(R.id.tv_dish_list_cu));
			viewHolder.discountView = ((TextView)convertView.findViewById(R.id.tv_dish_list_zhekou));
			viewHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.rv_content);
			// Attached once per inflated row, this listener finds its dish through contentLayout's
			// tag, which is reset to the current position on every bind below.
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					toggleDish(viewHolder, v);
				}
			});
			viewHolder.orderCountView = ((TextView)convertView.findViewById(R.id.tv_dish_order_count));
			// The order count is always shown in this list, so it is made visible once at
			// inflation.
			viewHolder.orderCountView.setVisibility(View.VISIBLE);
			viewHolder.itemLayout.setBackgroundColor(this.context.getResources().getColor(R.color.transparent));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DishViewHolder) convertView.getTag();
		}
		
		// Must be refreshed on every bind so that toggleDish reads the right position after the
		// row is recycled.
		viewHolder.contentLayout.setTag(position);
		
		// A DishNum of 1 or more shows the selection mark; anything lower hides it but keeps its
		// space.
		if(dish.DishNum >= 1){
			viewHolder.selectMark.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectMark.setVisibility(View.INVISIBLE);
		}
		
		// The position goes under a separate key because the plain tag holds the expected image
		// URL.
		viewHolder.dishImage.setTag(R.id.tag_image_position, position);
		
		// Both are cleared first so that a recycled row shows nothing from its previous dish while
		// the new image loads.
		clearTexts(viewHolder);
		resetImage(viewHolder);
		
		if(null != dish){
			bindImage(viewHolder, position, dish);
			viewHolder.nameView.setText(dish.DishName);
			
			PortionsViewModel portionsModel = dish.getSelectedPortionsModel();					
			if(null != portionsModel){
				// Builds the currency mark, then the formatted current price, then "/" and the
				// portion text; bindPrice below overwrites this with the calculated price.
				String unit = "/" + portionsModel.getDishPortions();							
				viewHolder.priceView.setText(new StringBuilder(String.valueOf(context.getString(R.string.rmb_yuan_mark)))
						.append(StringUtils.formatNumber(priceFormat.format(portionsModel.getCurrentDishPrice()))).append(unit));
			}	
			
			viewHolder.orderCountView.setText(context.getString(R.string.my_history_dish_list_count, dish.getCount()));
				
			bindPackageItems(dish, viewHolder, position);	
			bindPrice(viewHolder, dish, portionsModel);	
			
			// Rows whose dish has no package items get the item layout disabled.
			// clickableItemLayout is the same lv_item view as itemLayout, and its listener toggles
			// through the rv_content view inside it.
			int packageSize = dish.getPackageItemDishList().size();
			viewHolder.clickableItemLayout.setEnabled(packageSize == 0 ? false : true);
			viewHolder.clickableItemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View contentView = v.findViewById(R.id.rv_content);
					toggleDish(viewHolder, contentView);
				}
				
			});
		}
		
		return convertView;
	}

	/**
	 * Looks up the dish from v's position tag. For a selected dish (DishNum of 1 or more) it hides
	 * the mark, sets DishNum to 0 and tells the listener false. For an unselected dish it only
	 * tells the listener true and changes neither DishNum nor the mark itself.
	 */
	private void toggleDish(DishViewHolder viewHolder, View v) {
		DishViewModel dish = getDish((Integer)v.getTag());
		if(dish.DishNum >= 1){
			viewHolder.selectMark.setVisibility(View.INVISIBLE);
			dish.DishNum = 0.0;
			if(this.listener != null){
				listener.onSelectChanged(false, dish);
			}
		}else if(this.listener != null){
			listener.onSelectChanged(true, dish);
		}
	}
	
	/**
	 * Shows or hides the package item list and its divider line together.
	 */
	private void setPackageVisible(DishViewHolder viewHolder, int i, boolean isVisible){
		if(isVisible){
			viewHolder.packageDishLayout.setVisibility(View.VISIBLE);
			viewHolder.packageLine.setVisibility(View.VISIBLE);
		}else{
			viewHolder.packageDishLayout.setVisibility(View.GONE);
			viewHolder.packageLine.setVisibility(View.GONE);
		}
		
	}
	
	public void setSelectListener(OrderDishAdapter.OnDishSelectListener lis){
		this.listener = lis;
	}
	
	/**
	 * Removes any background and shows a transparent image, so a recycled row loses its previous
	 * dish picture.
	 */
	private void resetImage(DishViewHolder viewHolder){
		viewHolder.dishImage.setBackgroundDrawable(null);		
		viewHolder.dishImage.setImageResource(android.R.color.transparent);		
	}
	
	private void clearTexts(DishViewHolder viewHolder){
		viewHolder.priceView.setText("");
		viewHolder.nameView.setText("");
	}
	
	/**
	 * Sets the price text, a struck-through original price and the visibility of the tags. The
	 * price shown comes from DishUtil.calcDishPrice over the dish JSON and the cooking types, not
	 * from the portion's current price.
	 */
	private void bindPrice(DishViewHolder viewHolder, DishViewModel dish, PortionsViewModel model){
		String mark = context.getString(R.string.rmb_yuan_mark);
		if(model != null){
			String unit = "/" + model.getDishPortions();
			double price = DishUtil.calcDishPrice(this.activityGroup.getDishJson(),dish,this.cookingTypes);
			viewHolder.priceView.setText(new StringBuilder(String.valueOf(mark))
					.append(StringUtils.formatNumber(priceFormat.format(price))).append(unit));
			
			
			// Plain-price case: the current price equals the list price, there is no special
			// price, and no promotion is selected for this portion while the dish is ordered. In
			// this case every discount tag and the old price are hidden.
			if(model.getCurrentDishPrice() == model.getDishPrice() && !model.isSpecialPrice() && !(dish.DishNum > 0 && !StringUtils.isEmpty(dish.getSelectPromotionList().get(model.getPortionsId())))){
				viewHolder.cuTag.setVisibility(View.GONE);
				viewHolder.specialTagView.setVisibility(View.GONE);
				viewHolder.discountView.setVisibility(View.GONE);
				viewHolder.specialPriceDesc.setVisibility(View.INVISIBLE);
				viewHolder.oldPriceView.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.oldPriceView.setVisibility(View.VISIBLE);
				SpannableString oldPrice = new SpannableString(new StringBuilder(String.valueOf(mark))
						.append(StringUtils.formatNumber(priceFormat.format(model.getDishPrice()))).toString());
				StrikethroughSpan strikeSpan = new StrikethroughSpan();
				// The strike-through spans the whole old price string, from index 0 to its length.
				oldPrice.setSpan(strikeSpan, 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.oldPriceView.setText(oldPrice);
				
				if(!model.isSpecialPrice()){
					String discountUnit = context.getString(R.string.zhe);
					viewHolder.specialTagView.setVisibility(View.GONE);
					viewHolder.specialPriceDesc.setVisibility(View.INVISIBLE);
					viewHolder.discountView.setVisibility(View.VISIBLE);
					// The discount is divided by 10 for display, so 85 shows as 8.5 and 90 as 9,
					// each followed by the unit string.
					viewHolder.discountView.setText(new StringBuilder(String.valueOf(numberFormat.format(model.getDiscount()/10.0))).append(discountUnit).toString());
					viewHolder.cuTag.setVisibility(View.GONE);
				}else{
					viewHolder.specialPriceDesc.setVisibility(View.VISIBLE);
					viewHolder.specialPriceDesc.setText(model.getSpecialPriceDesc());
					viewHolder.specialTagView.setVisibility(View.VISIBLE);
					viewHolder.discountView.setVisibility(View.GONE);
					viewHolder.cuTag.setVisibility(View.GONE);
				}
				
				// A promotion selected for this portion while DishNum > 0 overrides the special or
				// discount display. Only the promotion tag stays, and the old price is hidden.
				if(!StringUtils.isEmpty(dish.getSelectPromotionList().get(model.getPortionsId())) && dish.DishNum > 0 ){
					viewHolder.specialTagView.setVisibility(View.GONE);
					viewHolder.discountView.setVisibility(View.GONE);
					viewHolder.cuTag.setVisibility(View.VISIBLE);
					viewHolder.specialPriceDesc.setVisibility(View.INVISIBLE);
					viewHolder.oldPriceView.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.cuTag.setVisibility(View.GONE);
				}
				
			}	
			
		}else{
			// With no selected portion, every price extra is hidden and the price text is cleared.
			viewHolder.cuTag.setVisibility(View.GONE);
			viewHolder.specialTagView.setVisibility(View.GONE);
			viewHolder.discountView.setVisibility(View.GONE);
			viewHolder.specialPriceDesc.setVisibility(View.INVISIBLE);
			viewHolder.oldPriceView.setVisibility(View.INVISIBLE);
			viewHolder.priceView.setText("");
		}
		
		// The package tag takes priority. The other tag shows only for a non-package dish that has
		// a cooking id and a DishNum above 0.
		if(dish.isPackage()){
			viewHolder.packageTagView.setVisibility(View.VISIBLE);
			viewHolder.zhuTag.setVisibility(View.GONE);
		}else{
			if(!dish.isPackage() && !StringUtils.isEmpty(dish.getCookingId()) && dish.DishNum > 0){
				viewHolder.zhuTag.setVisibility(View.VISIBLE);
				viewHolder.packageTagView.setVisibility(View.GONE);
			}else{
				viewHolder.packageTagView.setVisibility(View.GONE);
				viewHolder.zhuTag.setVisibility(View.GONE);
			}	
		}

	}
	
	/**
	 * Matches packageDishLayout's children to the package item list: existing children are reused
	 * by index, missing ones are inflated, and leftover ones are removed from the end.
	 */
	private void bindPackageItems(DishViewModel dish, 
			DishViewHolder viewHolder, 
			int position){
		if(dish.isPackage() && dish.PackageItemDishList != null && dish.PackageItemDishList.size() != 0){			
			viewHolder.packageLayout.setVisibility(View.VISIBLE);
			setPackageVisible(viewHolder, position, true);
			
			View v;
			TextView nameView;
			TextView numView;

			boolean isNew;
			int size = dish.getPackageItemDishList().size();
			int childCount = viewHolder.packageDishLayout.getChildCount();
									
			for(int i = 0; i < size; i ++){
				PackageItemViewHolder pvhList = new PackageItemViewHolder();
				v = null;				
				// Children below the old count are reused together with the holder in their tag,
				// which replaces the fresh holder created above.
				if(i < childCount){
					v = viewHolder.packageDishLayout.getChildAt(i);		
					pvhList = (PackageItemViewHolder)v.getTag();
					LogUtil.logDebug("MyHistoryDishAdapter", "cache view --" + position + "    " + i);
				}
				
				if(v == null){
					v = LayoutInflater.from(context).inflate(
							R.layout.ordering_dish_package_item,null);
					nameView = (TextView)v.findViewById(R.id.tv_dish_package_name);
					numView = (TextView)v.findViewById(R.id.tv_dish_package_num);
					pvhList.packageName = nameView;
					pvhList.packageNum = numView;
					v.setTag(pvhList);
					isNew = true;
				}else{
					isNew = false;
				}
				
				DishViewModel item = (DishViewModel)dish.getPackageItemDishList().get(i);
				if(item != null){					
					pvhList.packageName.setText(item.DishName);
					pvhList.packageNum.setText(new StringBuilder(String.valueOf(numberFormat.format(item.getDishNum()))).append(item.getDishPortions()).toString());
					
					// Only newly inflated rows are appended; reused children already sit at index
					// i.
					if(isNew || childCount == 0 || i > childCount){	
						LogUtil.logDebug("MyHistoryDishAdapter", "add view --" + position + "    " + i);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						viewHolder.packageDishLayout.addView(v, params);
					}
				}
								
			}	
			
			// Removes trailing children left over from a dish with more items; e.g. 5 children and
			// 3 items removes 2 views starting at index 3.
			if(childCount > size){
				int toRemoveCount = childCount - size;
				LogUtil.logDebug("MyHistoryDishAdapter", "remove view --" + size + "    " + toRemoveCount);
				viewHolder.packageDishLayout.removeViews(size, toRemoveCount);
			}
			
			
		}else{
			// Non-package dishes and packages without items hide the whole package area.
			viewHolder.packageLayout.setVisibility(View.GONE);			
			viewHolder.packageLine.setVisibility(View.GONE);
			setPackageVisible(viewHolder, position, false);
		}
	}
	
	/**
	 * Opens a full-screen popup showing the anchor's current drawing, then swaps in the image from
	 * url once it is downloaded. Nothing happens while a popup is already showing, or when the
	 * anchor has no drawing cache.
	 */
	private void showImagePopup(View anchor, String url){

		if(!popupShowing){
		
			loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_loading);
			loadingAnimation.setInterpolator(interpolator);
			
			View pop = LayoutInflater.from(context).inflate(R.layout.img_pop,null);	
			// The image takes the screen width, and its height is that width divided by 1.3; e.g.
			// 1080 wide gives 1080 / 1.3 = 830.7, truncated to 830.
			int displayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
			final ImageView bigImage = (ImageView) pop.findViewById(R.id.img_big_pop);
			bigImage.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, (int) (displayWidth/1.3)));
			popupWindow = new PopupWindow(pop,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);		
			popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.color.alpha_black));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);

			// The anchor's cached drawing is shown first, so the popup has content before the
			// download finishes.
			anchor.setDrawingCacheEnabled(true);  		
			if(anchor != null &&anchor.getDrawingCache() != null){
				Bitmap dignoseImg =Bitmap.createBitmap(anchor.getDrawingCache());
				anchor.setDrawingCacheEnabled(false);
				bigImage.setImageBitmap(dignoseImg);

				// Any touch on the popup content dismisses it; returning false leaves the event to
				// other handlers.
				pop.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						popupWindow.dismiss();
						return false;
					}
				});

				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						popupShowing = false;
						LogUtil.logDebug("MyHistoryDishAdapter", "onDismiss:" + popupShowing);
					}
				});

				popupWindow.showAtLocation(anchor,Gravity.CENTER, 0, 0);	

				bigImage.setTag(url);
				ImageDownloader.getInstance().display(0,
						url, bigImage, "/paidui", (Activity) context, new ImageDownloader.ImageCallback() {

							@Override
							public void onImageLoaded(
									ImageView imageView,
									Bitmap imageBitmap,
									String imageUrl,
									int position) {
								setFitScale(imageView);
								imageView.setImageBitmap(imageBitmap);
							}

							@Override
							public void onBitmapReady(
									ImageView imageView,
									Bitmap imageBitmap,
									String imageUrl,
									int position) {
								setFitScale(bigImage);
								imageView.setImageBitmap(imageBitmap);
								
							}

							@Override
							public void onImageFailed(
									ImageView imageView,
									String imageUrl,
									int position,
									int errorCode) {
								setCenterScale(bigImage);
								bigImage.setBackgroundColor(context.getResources().getColor(R.color.dish_img_loading_color));
								bigImage.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
							}
						}, true);
						
				// Set only after the popup is shown; if the anchor had no drawing cache the flag
				// stays false and no popup opens.
				popupShowing = true;
			}
		}
		
		}
	
	/**
	 * Binds the thumbnail and its click. The tag holds the full expected URL (prefix plus the
	 * normal image path), so a download callback only draws if the view still expects that URL. On
	 * a match the callback clears the tag, and it records state 2 on success or 3 on failure
	 * through updateState.
	 */
	private void bindImage(final DishViewHolder viewHolder, final Integer position, final DishViewModel dish){
		viewHolder.dishImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// state 2: the dish image has been loaded
				if(dish.getCurrentState() == 2) {
					showImagePopup(v, dish.getDishBigImage());
				} else {
					// Until the image has loaded, a tap runs the bind again, which starts a new
					// download unless the dish is still marked loading.
					bindImage(viewHolder, position, dish);
				}
				
			}
		});
		viewHolder.dishImage.setBackgroundColor(this.context.getResources().getColor(R.color.dish_img_loading_color));
		// With no image path, the default picture is shown, clicks are turned off and the tag is
		// emptied, so no callback can match.
		if(StringUtils.isEmpty(dish.getDishNormalImage())){
			setFitScale(viewHolder.dishImage);
			viewHolder.dishImage.setImageResource(R.drawable.diancai_morendatu);
			viewHolder.dishImage.setClickable(false);			
			viewHolder.dishImage.setTag("");
		}else{
			viewHolder.dishImage.setClickable(true);
			viewHolder.dishImage.setTag(new StringBuilder(String.valueOf(activityGroup.getDishImagePrefix())).append(dish.getDishNormalImage()).toString());
			
			// While the dish is marked loading, only the loading color is set and no new download
			// starts.
			if (dish.isLoading()) {
				viewHolder.dishImage.setBackgroundColor(this.context.getResources().getColor(R.color.dish_img_loading_color));
				return;
			}
			
			ImageDownloader.getInstance().display(
					position, 
					new StringBuilder(String.valueOf(activityGroup.getDishImagePrefix())).append(dish.getDishNormalImage()).toString(),
					viewHolder.dishImage, 
					"/paidui", 
					(Activity) context,
					new ImageDownloader.ImageCallback() {

						public void onImageLoaded(ImageView imageView,
								Bitmap imageBitmap, String imageUrl,
								int position) {
							LogUtil.logDebug("MyHistoryDishAdapter", "onDownloadSucc:" + imageView.toString());
							// If the row was rebound to another URL in the meantime, nothing is
							// drawn, but the dish's state is still updated.
							if(imageUrl != null && imageView != null && imageUrl.equals(imageView.getTag())){
								setFitScale(imageView);
								imageView.setImageBitmap(imageBitmap);
								imageView.setTag("");
							}
							updateState(position, 2);
						}

						public void onBitmapReady(ImageView imageView,
								Bitmap imageBitmap, String imageUrl,
								int position) {
							if(imageView.getTag() != null && imageUrl != null && imageView.getTag().equals(imageUrl)){
								imageView.setImageBitmap(imageBitmap);
								setFitScale(imageView);
								imageView.setTag("");
							}
							updateState(position, 2);
						}

						public void onImageFailed(ImageView imageView,
								String imageUrl, int position, int errorCode) {
							LogUtil.logDebug("MyHistoryDishAdapter", "onDownLoadFail:" + imageView.toString());
							getDish(position).setLoading(false);
							
							if (imageUrl != null && imageView != null && imageUrl.equals(imageView.getTag())) {
								setCenterScale(imageView);
								imageView.setBackgroundColor(context.getResources().getColor(R.color.dish_img_loading_color));
								imageView.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
								imageView.setTag("");
								// A failed image stays clickable, and because its state is 3
								// rather than 2, a tap retries the download through bindImage.
								imageView.setClickable(true);
							}
							updateState(position, 3);
						}
					},
					true);
			
		}
	}
	
	private void setCenterScale(ImageView view){
		view.setScaleType(ImageView.ScaleType.CENTER);
	}
	
	private void setFitScale(ImageView view){
		view.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	
	/**
	 * The position is the one passed to ImageDownloader.display, so this updates the dish that was
	 * bound when the download started.
	 */
	private void updateState(int position, int state){
		getDish(position).setCurrentState(state);
		getDish(position).setLoading(false);
	}
	
	/**
	 * One dish row's child views, stored as the row view's tag.
	 */
	class DishViewHolder {		
		RoundCornerImageView dishImage;
		ImageView selectMark;
		TextView nameView;
		TextView priceView;
		TextView orderCountView;
		RelativeLayout contentLayout;
		LinearLayout itemLayout;
		LinearLayout packageDishLayout;
		View packageLine;
		RelativeLayout packageLayout;
		LinearLayout clickableItemLayout;
		
		TextView zhuTag;//主打标签
		TextView cuTag;//促销tag
		TextView discountView;//的折扣
		TextView specialTagView;//特价tag
		TextView packageTagView;//套餐的tag
		TextView specialPriceDesc;//特价描述的文本
		TextView oldPriceView;//未优惠的价钱
	}
	
	/**
	 * One package item row's views, stored as that child view's tag so bindPackageItems can reuse
	 * it.
	 */
	class PackageItemViewHolder{
		TextView packageName;
		TextView packageNum;
	}
	
}
