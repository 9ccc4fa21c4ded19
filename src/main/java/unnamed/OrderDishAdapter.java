/*
 * Turns a flat list of dishes, in which null entries mark category breaks, into list rows for an
 * ordering screen. Each row shows a dish's name, image, prices, package contents and portion
 * choices. buildDisplayList fills displayModels once, and getView then sends each display model to
 * either a split-header row or a dish row, reusing a recycled view only when its tagged row type
 * matches. A tap on a dish row or on one of its portion rows flips the selection count, tells the
 * OnDishSelectListener and rebinds. Tapping a dish image opens a full-screen popup whose
 * ViewPager, backed by ImagePagerAdapter, pages through a filtered copy of the dishes over a
 * blurred capture of the window.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDishDisplayAdapterModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.widget.LineLayout;
import com.rallefen.pmh.widget.MTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDishAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Source list as passed in; the constructor stores the reference, and null entries become
	 * split rows only when dishTypes is set. Changes to it reach the rows only after
	 * resetData(true), since the display list is built once.
	 */
	private List<DishViewModel> dishes;
	/**
	 * Filtered subset of dishes paged by the image popup; built lazily on the first popup and
	 * dropped by resetData(true) so the next popup rebuilds it.
	 */
	private List<DishViewModel> previewDishes;
	private List<DishTypeViewModel> dishTypes;
	/**
	 * One entry per list row, built from dishes by buildDisplayList; never null after init and
	 * refilled only after it has been cleared.
	 */
	private List<OrderDishDisplayAdapterModel> displayModels;
	private List<CookingTypeModel> cookingTypes;
	private AbsListView listView;
	private LoadingDialog loadingHelper;
	private ViewPager imagePager;
	private Handler mainHandler;
	private DecimalFormat priceFormat;
	private DecimalFormat shortPriceFormat;
	private ImageDownloader imageLoader;
	private int screenWidth;
	private int popupWidth;
	private int popupImageHeight;
	/**
	 * Split rows whose index in dishes is below this value, and whose next dish is of hot type,
	 * get the hot-dish title; it starts at 0, so no split row gets that title until
	 * setHotDishLimit sets a positive value.
	 */
	private int hotDishLimit;
	private View leftArrow;
	private View rightArrow;
	/**
	 * While true, showImagePopup does nothing.
	 */
	private boolean popupBusy;
	/**
	 * Read only when a dish row is inflated, so setShowBackground affects rows inflated after the
	 * call, not recycled rows already built.
	 */
	private boolean showBackground = true;
	private PopupWindow imagePopup;
	/**
	 * Blurred window capture used as the popup background; the dismiss listener drops this
	 * reference when the popup closes.
	 */
	private Bitmap blurredScreenshot;
	private Bitmap screenshot;

	private final DishListActivityGroup activityGroup;
	private OnDishSelectListener selectListener;

	/**
	 * Leaves dishTypes null, so buildDisplayList does not turn null entries in dishes into split
	 * rows.
	 */
	public OrderDishAdapter(Context context, AbsListView listView, List<DishViewModel> dishes,
			List<CookingTypeModel> cookingTypeList, DishListActivityGroup activityGroup) {
		this.context = context;
		this.listView = listView;
		this.dishes = dishes;
		this.cookingTypes = cookingTypeList;
		this.activityGroup = activityGroup;
		init();
	}

	/**
	 * With dishTypes supplied, each null entry in dishes becomes a split header named after the
	 * type of the dish that follows it.
	 */
	public OrderDishAdapter(Context context, AbsListView listView, List<DishViewModel> dishes,
			List<DishTypeViewModel> dishTypes, List<CookingTypeModel> cookingTypeList,
			DishListActivityGroup activityGroup) {
		this.context = context;
		this.listView = listView;
		this.dishes = dishes;
		this.dishTypes = dishTypes;
		this.cookingTypes = cookingTypeList;
		this.activityGroup = activityGroup;
		init();
	}

	/**
	 * The context must be an Activity, because the screen width is read from its window manager;
	 * the width is read once here and later sizes the image popup.
	 */
	private void init() {
		displayModels = new ArrayList<OrderDishDisplayAdapterModel>();
		// Runs before the price formats exist, which is fine because building the display list
		// does no formatting.
		buildDisplayList();
		// "#0.##" keeps up to two decimals and drops trailing zeros: 12.0 prints "12", 9.5 prints
		// "9.5", 3.456 prints "3.46" under DecimalFormat's default half-even rounding.
		priceFormat = new DecimalFormat("#0.##");
		shortPriceFormat = new DecimalFormat("#0.#");
		imageLoader = ImageDownloader.getInstance();
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * buildDisplayList is a no-op while displayModels has entries, so this redraws the existing
	 * rows with their models' current state; it does not pick up dishes added to or removed from
	 * the list.
	 */
	@Override
	public void notifyDataSetChanged() {
		buildDisplayList();
		super.notifyDataSetChanged();
	}

	/**
	 * With resetAll true, the rows and the popup's filtered list are discarded and rebuilt from
	 * dishes; with false it behaves like notifyDataSetChanged.
	 */
	public void resetData(boolean resetAll) {
		if (resetAll) {
			displayModels.clear();
			previewDishes = null;
		}
		buildDisplayList();
		// super is called directly so the overridden notifyDataSetChanged does not run the build a
		// second time.
		super.notifyDataSetChanged();
	}

	/**
	 * Builds rows in one pass over dishes. Example with dishTypes set: [null, A (show type 2, type
	 * X), B (type X), C] gives a split row named after type X, one row holding A and B, and a row
	 * for C. The skipMerge flag makes the loop pass over B's index, since B is already the second
	 * dish of the merged row.
	 */
	private void buildDisplayList() {
		// The list is filled only when empty, so repeated calls add no duplicate rows; a null
		// dishes list leaves it empty.
		if (displayModels.size() != 0 || dishes == null) {
			return;
		}
		int index = 0;
		boolean skipMerge = false;
		OrderDishDisplayAdapterModel adapterModel;
		DishViewModel dish;
		for (; index < dishes.size(); index++) {
			if (skipMerge) {
				skipMerge = false;
				continue;
			}
			adapterModel = new OrderDishDisplayAdapterModel();
			dish = dishes.get(index);
			if (dish == null && dishTypes != null) {
				adapterModel.setShowType(OrderDishDisplayAdapterModel.SHOW_TYPE_SPLIT);
				// A null entry at the end of dishes still yields a split row, but with no type
				// name, because no dish follows it.
				if (index < dishes.size() - 1) {
					DishViewModel nextDish = dishes.get(index + 1);
					// index counts positions in dishes, null markers included, not display rows.
					if (index < hotDishLimit && nextDish.isHotType()) {
						adapterModel.setDishTypeName(context.getString(R.string.hot_dish_title));
					} else {
						// Takes the name of the first type whose id equals the next dish's type
						// id; with no match the split row has no name.
						for (DishTypeViewModel dishType : dishTypes) {
							if (dishType.DishTypeId.equals(nextDish.DishTypeId)) {
								adapterModel.setDishTypeName(dishType.DishTypeName);
								break;
							}
						}
					}
				}
			} else if (dish.getShowType().intValue() == 2) {
				// Show type 2 dishes are drawn without an image and may share a row with the next
				// dish. That dish is merged only when it is non-null and has the same type id.
				adapterModel.setShowType(OrderDishDisplayAdapterModel.SHOW_TYPE_WITHOUT_IMG);
				adapterModel.setFirstDishViewModel(dish);
				if (index < dishes.size() - 1) {
					DishViewModel nextDish = dishes.get(index + 1);
					if (nextDish != null && nextDish.getDishTypeId().equals(dish.getDishTypeId())) {
						adapterModel.setSeconDishViewModel(nextDish);
						skipMerge = true;
					}
				}
			} else {
				// Every other dish gets a row of its own with the dish's own show type.
				adapterModel.setShowType(dish.getShowType());
				adapterModel.setFirstDishViewModel(dish);
			}
			displayModels.add(adapterModel);
		}
	}

	@Override
	public int getCount() {
		return (displayModels == null || displayModels.isEmpty()) ? 0 : displayModels.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getDisplayModel(position);
	}

	public OrderDishDisplayAdapterModel getDisplayModel(int position) {
		return displayModels != null ? displayModels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id changes whenever its row moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.bindRowView(position, convertView, parent);
	}

	/**
	 * Every show type other than split is bound as a dish row, including merged show type 2 rows,
	 * of which bindDishRow binds only the first dish.
	 */
	private View bindRowView(int position, View convertView, ViewGroup parent) {
		OrderDishDisplayAdapterModel dishModel = getDisplayModel(position);
		View rowView = null;

		switch (dishModel.getShowType()) {
		case OrderDishDisplayAdapterModel.SHOW_TYPE_SPLIT:
			rowView = bindSplitRow(position, convertView, dishModel);
			break;
		default:
			rowView = bindDishRow(position, convertView, dishModel, parent);
			break;
		}

		// Runs after binding because it needs the final row view, whichever kind was created.
		setDividerVisibility(position, rowView, dishModel);
		return rowView;
	}

	/**
	 * Shows a dish row's short divider only when another row follows and that row has no type
	 * name. It is hidden before a named split header and on the last row. Split rows are left
	 * untouched.
	 */
	private void setDividerVisibility(int position, View rowView, OrderDishDisplayAdapterModel dishModel) {
		if (dishModel.getShowType() != OrderDishDisplayAdapterModel.SHOW_TYPE_SPLIT) {
			View dividerView = rowView.findViewById(R.id.item_short_divider);
			if (position < this.getCount() - 1) {
				OrderDishDisplayAdapterModel dishModel1 = getDisplayModel(position + 1);
				// Dish rows built by buildDisplayList never get a type name, so a following dish
				// row, or an unnamed split row, keeps the divider visible.
				if (StringUtils.isEmpty(dishModel1.getDishTypeName())) {
					dividerView.setVisibility(View.VISIBLE);
				} else {
					dividerView.setVisibility(View.GONE);
				}
			} else {
				dividerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A recycled view is reused only when its type tag says split; otherwise a new split view is
	 * inflated, so a dish-row holder is never cast to SplitItemHolder.
	 */
	private View bindSplitRow(int position, View convertView, OrderDishDisplayAdapterModel dishModel) {
		SplitItemHolder splitHolder;
		if (!isRowType(convertView, OrderDishDisplayAdapterModel.SHOW_TYPE_SPLIT)) {
			splitHolder = new SplitItemHolder();
			convertView = inflateSplitRow(splitHolder);
		} else {
			splitHolder = (SplitItemHolder) convertView.getTag(R.id.tag_view_holder);
		}
		// Null and empty names both become "", so a recycled header never keeps the previous name.
		String dishTypeName = "";
		if (!StringUtils.isEmpty(dishModel.getDishTypeName())) {
			dishTypeName = dishModel.getDishTypeName();
		}
		splitHolder.nameText.setText(dishTypeName);
		return convertView;
	}

	/**
	 * Both tags are needed: isRowType reads the show-type tag and bindSplitRow reads the holder
	 * tag on reuse.
	 */
	private View inflateSplitRow(SplitItemHolder holder) {
		View inflatedView = View.inflate(context, R.layout.ordering_dish_list_split_item, null);
		holder.nameText = (TextView) inflatedView.findViewById(R.id.tv_dish_type_name);
		inflatedView.setTag(R.id.tag_convert_view_show_type, Integer.valueOf(OrderDishDisplayAdapterModel.SHOW_TYPE_SPLIT));
		inflatedView.setTag(R.id.tag_view_holder, holder);
		return inflatedView;
	}

	/**
	 * Views shared by the dish row layouts; nameLine and specialPriceText are null-checked before
	 * use in resetNameLayout and setNameLineModel.
	 */
	class BaseDishHolder {
		ImageView dishImage;
		ImageView selectMark;
		MTextView nameView;
		TextView nameAltView;
		TextView priceText;
		TextView oldPriceText;
		TextView specialPriceText;
		TextView teText;
		RelativeLayout contentLayout;
		LineLayout nameLine;
	}

	private void resetNameLayout(BaseDishHolder holder) {
		if (holder.nameLine != null) {
			holder.nameLine.resetChildrenWidth();
		}
	}

	/**
	 * Line model 0 is used when a special price description is shown and 2 otherwise, and the
	 * description view is shown or hidden to match.
	 */
	private void setNameLineModel(boolean hasSpecialPrice, BaseDishHolder baseDishHolder) {
		if (baseDishHolder != null && baseDishHolder.nameLine != null) {
			if (hasSpecialPrice) {
				baseDishHolder.nameLine.setLineModel(0);
				if (baseDishHolder.specialPriceText != null) {
					baseDishHolder.specialPriceText.setVisibility(View.VISIBLE);
				}
			} else {
				baseDishHolder.nameLine.setLineModel(2);
				if (baseDishHolder.specialPriceText != null) {
					baseDishHolder.specialPriceText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fills the price views for the dish's selected portion. Packages read current and old prices
	 * from the second element of getSelectPackageList, a Double array with the current price at
	 * index 0 and the old price at 1. Other dishes compute the current price with
	 * DishUtil.calcDishPrice and use the portion's list price as the old price. With current 18,
	 * old 22 and portion "Large", the price reads ¥, the formatted 18 and "/Large", and a
	 * struck-through ¥22 appears when the portion is discounted or special.
	 */
	private void bindPrice(BaseDishHolder holder, DishViewModel dish, PortionsViewModel currentDishPortions) {
		boolean hasSpecialPrice = false;
		if (currentDishPortions != null) {
			String portionsDisplay = "/" + currentDishPortions.getDishPortions();
			double currentPrice;
			double oldPrice;

			if (dish.isPackage()) {
				currentPrice = ((Double[]) dish.getSelectPackageList().second)[0].doubleValue();
				oldPrice = ((Double[]) dish.getSelectPackageList().second)[1].doubleValue();
			} else {
				currentPrice = DishUtil.calcDishPrice(activityGroup.getDishJson(), dish, cookingTypes);
				oldPrice = currentDishPortions.getDishPrice();
			}

			holder.priceText.setTextColor(context.getResources().getColor(R.color.item_search_type_text_color1));
			holder.priceText.setText("¥" + StringUtils.formatNumber(priceFormat.format(currentPrice)) + portionsDisplay);

			SpannableString crossedText = new SpannableString("¥"
					+ StringUtils.formatNumber(priceFormat.format(oldPrice)));
			// The old price is always set and struck through; the visibility set below decides
			// whether it shows.
			crossedText.setSpan(new StrikethroughSpan(), 0, crossedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.oldPriceText.setText(crossedText);

			if (currentDishPortions.isDiscount() || currentDishPortions.isSpecialPrice()) {
				holder.oldPriceText.setVisibility(View.VISIBLE);
				if (currentDishPortions.isSpecialPrice()) {
					String specialPriceDesc = currentDishPortions.getSpecialPriceDesc();
					// Only a non-empty description switches the name line to the special-price
					// model.
					hasSpecialPrice = !StringUtils.isEmpty(specialPriceDesc);
					holder.specialPriceText.setText(specialPriceDesc);
					// With a discount but no special price, teText keeps the GONE state set
					// earlier by resetDishRow.
					holder.teText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.teText.setVisibility(View.GONE);
				holder.oldPriceText.setVisibility(View.GONE);
			}
		} else {
			// With no selected portion the row shows no price.
			holder.teText.setVisibility(View.GONE);
			holder.oldPriceText.setVisibility(View.GONE);
			holder.priceText.setText("");
		}
		setNameLineModel(hasSpecialPrice, holder);
	}

	/**
	 * Binds one dish row in this order: reuse or inflate, clear leftovers from the previous dish,
	 * then image, package items, name, price and portions. bindPortions must run after bindPrice
	 * because, for dishes with several portions, it overwrites the price text with a "from" price
	 * and hides the old-price and te views.
	 */
	private View bindDishRow(int position, View convertView, OrderDishDisplayAdapterModel dishModel, final ViewGroup parent) {
		final DishViewModel dish = dishModel.getFirstDishViewModel();
		final PortionsViewModel displayedPortion = dish.getSelectedPortionsModel();
		DishItemHolder holder;
		// inflateDishRow tags every dish row with type 0, whatever the model's show type.
		if (!isRowType(convertView, 0)) {
			holder = new DishItemHolder();
			convertView = inflateDishRow(holder);
		} else {
			holder = (DishItemHolder) convertView.getTag(R.id.tag_view_holder);
			// A view tagged type 0 but holding no holder cannot be bound, so a fresh row is
			// inflated instead.
			if (holder == null) {
				holder = new DishItemHolder();
				convertView = inflateDishRow(holder);
			}
		}
		// The content layout carries the row position as its plain tag.
		holder.contentLayout.setTag(Integer.valueOf(position));
		this.resetNameLayout(holder);
		// Clearing first keeps text from the dish that last used this recycled view from showing
		// when a bind step leaves a field unset, including when dish is null.
		this.resetDishRow(holder);
		if (dish != null) {
			bindDishImage(holder, Integer.valueOf(position), dish, parent);
			bindPackageItems(dish, holder);
			holder.nameView.setText(dish.getDishName());
			bindPrice(holder, dish, displayedPortion);
			bindPortions(dish, holder);
		}
		return convertView;
	}

	/**
	 * Views specific to the full dish row; itemLayout and itemContainer are looked up by the same
	 * id, so both refer to one view.
	 */
	class DishItemHolder extends BaseDishHolder {
		LinearLayout itemLayout;
		LinearLayout packageDishLayout;
		View packageLine;
		RelativeLayout packageLayout;
		LinearLayout itemContainer;
		LinearLayout portionsLayout;
	}

	/**
	 * True only when convertView is non-null and its show-type tag equals type; a view without the
	 * tag is treated as type -1.
	 */
	private boolean isRowType(View convertView, int type) {
		boolean valid = false;
		if (convertView != null) {
			Integer convertViewType = (Integer) convertView.getTag(R.id.tag_convert_view_show_type);
			if (convertViewType == null) {
				convertViewType = -1;
			}
			if (type == convertViewType.intValue()) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Inflates a dish row, caches its child views in holder and tags the view with the holder and
	 * type 0, so that isRowType and bindDishRow recognise it on reuse.
	 */
	@SuppressLint("CutPasteId")
	private View inflateDishRow(DishItemHolder holder) {
		View inflatedView = LayoutInflater.from(context).inflate(R.layout.ordering_dish_list_item, null);
		holder.dishImage = (ImageView) inflatedView.findViewById(R.id.iv_dish_list_image);
		holder.selectMark = (ImageView) inflatedView.findViewById(R.id.iv_icon_select_dish_mark);
		holder.itemLayout = (LinearLayout) inflatedView.findViewById(R.id.lv_item);
		holder.nameView = (MTextView) inflatedView.findViewById(R.id.tv_dish_list_name);
		holder.nameAltView = (TextView) inflatedView.findViewById(R.id.tv_dish_list_name_1);
		holder.nameLine = (LineLayout) inflatedView.findViewById(R.id.ll_dish_list_name);
		holder.priceText = (TextView) inflatedView.findViewById(R.id.tv_dish_price_cur);
		holder.oldPriceText = (TextView) inflatedView.findViewById(R.id.tv_dish_price_old);
		holder.specialPriceText = (TextView) inflatedView.findViewById(R.id.tv_dish_special_price_des);
		holder.packageDishLayout = (LinearLayout) inflatedView.findViewById(R.id.linearlayout_packge_dish_dis);
		holder.packageLine = inflatedView.findViewById(R.id.iv_packge_line);
		holder.teText = (TextView) inflatedView.findViewById(R.id.tv_dish_list_te);
		holder.packageLayout = (RelativeLayout) inflatedView.findViewById(R.id.package_layout);
		holder.itemContainer = (LinearLayout) inflatedView.findViewById(R.id.lv_item);
		holder.portionsLayout = (LinearLayout) inflatedView.findViewById(R.id.lv_portions);
		holder.contentLayout = (RelativeLayout) inflatedView.findViewById(R.id.rv_content);
		// Background transparency is decided at inflation time only.
		if (!showBackground) {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		// Inflating a dish row also makes the list visible if it was hidden.
		if (listView != null && listView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		inflatedView.setTag(R.id.tag_view_holder, holder);
		inflatedView.setTag(R.id.tag_convert_view_show_type, Integer.valueOf(0));
		return inflatedView;
	}

	/**
	 * Called after each selection toggle, with whether the dish or portion is now selected.
	 */
	public interface OnDishSelectListener {
		void onSelectChanged(boolean isSelected, DishViewModel dish);
	}

	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}

	public void setSelectListener(OnDishSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	class SplitItemHolder {
		TextView nameText;
	}

	/**
	 * Takes effect on the next build of the display list, since split names are set only in
	 * buildDisplayList.
	 */
	public void setHotDishLimit(int hotDishLimit) {
		this.hotDishLimit = hotDishLimit;
	}

	/**
	 * Handles taps on a whole dish row (isPortions false) or on one portion row (isPortions true).
	 * The tapped view carries the dish in tag_second and, for portion rows, the portion in
	 * tag_third. Selection toggles between counts 0 and 1: a count of 1 or more goes to 0,
	 * anything less goes to 1, and the new state is passed to the listener.
	 */
	private void onDishSelected(DishItemHolder baseDishHolder, View convertview, boolean isPortions) {
		DishViewModel selectedDish = null;
		boolean txtStatus = false;
		if (convertview != null) {
			selectedDish = (DishViewModel) convertview.getTag(R.id.tag_second);
			if (isPortions) {
				// Rows with several portions show selection per portion, so the row-level mark
				// stays hidden.
				baseDishHolder.selectMark.setVisibility(View.INVISIBLE);
				PortionsViewModel portions = (PortionsViewModel) convertview.getTag(R.id.tag_third);
				if (portions != null) {
					if (portions.getDishNum() >= 1.0) {
						portions.setDishNum(0.0);
						selectedDish.setDishNum(0.0);
						// On deselect the portion id is still recorded, but the cooking id is left
						// as it was.
						selectedDish.setPortionsId(portions.getPortionsId());
					} else {
						portions.setDishNum(1.0);
						txtStatus = true;
						selectedDish.setDishNum(1.0);
						selectedDish.setCookingId(portions.getCookingId());
						selectedDish.setPortionsId(portions.getPortionsId());
					}
					if (selectListener != null) {
						selectListener.onSelectChanged(txtStatus, selectedDish);
					}
					// Hot-type dishes redraw every visible row; other dishes rebind only the
					// portion rows of the tapped row.
					if (selectedDish.isHotType()){
						notifyDataSetChanged();
					}else{
						bindPortions(selectedDish, baseDishHolder);
					}
				}
			} else {
				// A whole-row tap on a dish with several portions toggles its first portion; a
				// null first portion ends the tap with no change and no callback.
				if (selectedDish.getPortionsList() != null && selectedDish.getPortionsList().size() > 1) {
					List<PortionsViewModel> portionsViewModels = selectedDish.getPortionsList();
					PortionsViewModel portions = portionsViewModels.get(0);
					if (portions == null) {
						return;
					} else if (portions.getDishNum() >= 1.0) {
						portions.setDishNum(0.0);
						selectedDish.setDishNum(0.0);
						selectedDish.setPortionsId(portions.getPortionsId());
					} else {
						portions.setDishNum(1.0);
						txtStatus = true;
						selectedDish.setDishNum(1.0);
						selectedDish.setCookingId(portions.getCookingId());
						selectedDish.setPortionsId(portions.getPortionsId());
					}
				} else {
					// Single-portion dish: deselecting hides the mark and clears DishNum;
					// selecting shows the mark and reports true to the listener.
					if (selectedDish.DishNum >= 1.0) {
						baseDishHolder.selectMark.setVisibility(View.INVISIBLE);
						selectedDish.DishNum = 0.0;
					} else {
						baseDishHolder.selectMark.setVisibility(View.VISIBLE);
						txtStatus = true;
					}
				}
				if (selectListener != null) {
					selectListener.onSelectChanged(txtStatus, selectedDish);
				}
				// The full redraw rebinds prices and marks from the updated counts; it does not
				// rebuild the row list.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Tags the image view with the dish and row position for the click handler. It then asks
	 * ImageLoader for the dish's normal image, passing a placeholder drawable and a key built from
	 * the position.
	 */
	private void bindDishImage(final BaseDishHolder holder, final Integer position, DishViewModel dishViewModel, ViewGroup viewGroup) {
		if (dishViewModel != null) {
			// Created lazily on the first bind. getView runs on the UI thread, so the Handler is
			// tied to the main looper, and the load callback posts its view update there.
			if (mainHandler == null) {
				mainHandler = new Handler();
			}
			holder.dishImage.setTag(R.id.tag_first, dishViewModel);
			holder.dishImage.setTag(R.id.tag_second, position);
			holder.dishImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DishViewModel dish = (DishViewModel) v.getTag(R.id.tag_first);
					// Only dishes with a show image open the popup; the row position from the tag
					// is passed on, and showImagePopup maps it to a pager page.
					if (dish != null && !StringUtils.isEmpty(dish.getDishShowImage())) {
						OrderDishAdapter.this.showImagePopup(((Integer) v.getTag(R.id.tag_second)).intValue());
					}
				}
			});
			// The image address is the activity group's prefix followed by the dish's normal image
			// name.
			String imageKey = activityGroup.getDishImagePrefix() + dishViewModel.getDishNormalImage();
			ImageLoader.getInstance(context).display(position.intValue(), holder.dishImage, null, imageKey,
					R.drawable.diancai_morentu, "OrderingDishAdapter" + position, new CachedImageLoader.ImageCallback() {
						@Override
						public void onLoaded(String url, final Bitmap bitmap) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// A null bitmap leaves the placeholder; otherwise the list is
									// invalidated so the new bitmap is drawn.
									if (bitmap != null) {
										holder.dishImage.setImageBitmap(bitmap);
										OrderDishAdapter.this.listView.invalidate();
									}
								}
							});
						}
					});
		}
	}

	/**
	 * Clears name and price texts and hides the te mark; old-price and portion visibility are left
	 * to bindPrice and bindPortions.
	 */
	private void resetDishRow(DishItemHolder holder) {
		holder.priceText.setText("");
		holder.oldPriceText.setText("");
		holder.nameView.setText("");
		holder.nameAltView.setText("");
		holder.teText.setVisibility(View.GONE);
	}

	/**
	 * Shows the package's chosen items, reusing child views already in packageDishLayout; the
	 * first element of getSelectPackageList is the list of item dishes. With 3 existing children
	 * and 2 items, children 0 and 1 are rebound and the third is removed. With 2 children and 4
	 * items, children 0 and 1 are rebound and items 2 and 3 get new views appended.
	 */
	private void bindPackageItems(DishViewModel dish, DishItemHolder baseDishHolder) {
		if (dish.isPackage() && dish.isSelectPackageItem()) {
			baseDishHolder.packageLayout.setVisibility(View.VISIBLE);
			setPackageVisible(baseDishHolder, true);
			Pair packagePairs = dish.getSelectPackageList();
			int dishNum = ((List) packagePairs.first).size();
			int conunt = baseDishHolder.packageDishLayout.getChildCount();
			for (int i = 0; i < dishNum; i++) {
				boolean isAdd = false;
				PortionItemHolder holder = new PortionItemHolder();
				View inflatedView = null;
				if (i < conunt) {
					inflatedView = baseDishHolder.packageDishLayout.getChildAt(i);
					// Reused children carry their PortionItemHolder as the plain tag set when they
					// were inflated.
					holder = (PortionItemHolder) inflatedView.getTag();
				}
				if (inflatedView == null) {
					inflatedView = LayoutInflater.from(context).inflate(R.layout.ordering_dish_package_item, null);
					holder.packageNameText = (TextView) inflatedView.findViewById(R.id.tv_dish_package_name);
					holder.packageNumText = (TextView) inflatedView.findViewById(R.id.tv_dish_package_num);
					inflatedView.setTag(holder);
					isAdd = true;
				}
				DishViewModel packageItem = (DishViewModel) ((List) packagePairs.first).get(i);
				if (packageItem != null) {
					holder.packageNameText.setText(packageItem.DishName);
					// Quantity formatted with priceFormat, followed directly by the portion text;
					// a quantity of 2.0 prints as 2.
					holder.packageNumText.setText(priceFormat.format(packageItem.getDishNum())
							+ packageItem.getDishPortions());
					// Only newly inflated views are added, because reused children are already in
					// the layout.
					if (isAdd || conunt == 0 || i > conunt) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						baseDishHolder.packageDishLayout.addView(inflatedView, lp);
					}
				}

			}
			// Removes children left over from a package with more items.
			if (conunt > dishNum) {
				baseDishHolder.packageDishLayout.removeViews(dishNum, conunt - dishNum);
			}
		} else {
			baseDishHolder.packageLayout.setVisibility(View.GONE);
			baseDishHolder.packageLine.setVisibility(View.GONE);
			setPackageVisible(baseDishHolder, false);
		}
	}

	private void setPackageVisible(DishItemHolder baseDishHolder, boolean isShow) {
		if (isShow) {
			baseDishHolder.packageDishLayout.setVisibility(View.VISIBLE);
			baseDishHolder.packageLine.setVisibility(View.VISIBLE);
		} else {
			baseDishHolder.packageDishLayout.setVisibility(View.GONE);
			baseDishHolder.packageLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Holder for package item rows and portion rows; package rows use only the first two fields,
	 * and portion rows also put the portion name in packageNameText.
	 */
	class PortionItemHolder {
		TextView packageNameText;
		TextView packageNumText;
		ImageView selectIcon;
		TextView priceInfoText;
		TextView teText;
		LineLayout portionNameLine;
		LineLayout priceLine;
	}

	/**
	 * Makes the whole item container toggle the dish on tap. With more than one portion, a child
	 * row is shown for each portion with its price and selection icon, and the row's main price
	 * becomes the lowest portion price followed by the price_from text. With one portion or none,
	 * the portions block is hidden and the row's select mark follows DishNum.
	 */
	private void bindPortions(DishViewModel dish, DishItemHolder holder) {
		holder.itemContainer.setTag(R.id.tag_second, dish);
		holder.itemContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDishSelected(holder, v, false);
			}
		});
		double priceFrom = 0;
		boolean isSpecialPrice = false;
		if (dish != null) {
			List<PortionsViewModel> portionsList = dish.getPortionsList();
			// The size check alone decides the branch; the null check keeps size() from being
			// called on null.
			if (portionsList != null && !portionsList.isEmpty() && portionsList.size() > 1) {
				int portionsViewCount = portionsList.size();
				int viewCount = 0;
				holder.selectMark.setVisibility(View.INVISIBLE);
				holder.portionsLayout.setVisibility(View.VISIBLE);
				boolean isAdd = false;
				viewCount = holder.portionsLayout.getChildCount();
				for (int i = 0; i < portionsViewCount; i++) {
					isAdd = false;
					PortionItemHolder portionsHolder = new PortionItemHolder();
					View inflatedView = null;
					if (i < viewCount) {
						inflatedView = holder.portionsLayout.getChildAt(i);
						portionsHolder = (PortionItemHolder) inflatedView.getTag(R.id.tag_first);
						// Tags from the previous bind are cleared, so a reused row whose new
						// portion is null does not toggle the old dish.
						inflatedView.setTag(R.id.tag_second, null);
						inflatedView.setTag(R.id.tag_third, null);
					}
					if (inflatedView == null) {
						inflatedView = LayoutInflater.from(context).inflate(R.layout.ordering_dish_portions_item, null);
						portionsHolder.priceInfoText = (TextView) inflatedView.findViewById(R.id.tv_price_info);
						portionsHolder.teText = (TextView) inflatedView.findViewById(R.id.tv_te);
						portionsHolder.selectIcon = (ImageView) inflatedView.findViewById(R.id.iv_icon_select);
						portionsHolder.portionNameLine = (LineLayout) inflatedView.findViewById(R.id.ll_portion_name);
						portionsHolder.priceLine = (LineLayout) inflatedView.findViewById(R.id.ll_price);
						portionsHolder.packageNameText = (TextView) inflatedView.findViewById(R.id.tv_name_info);
						inflatedView.setTag(R.id.tag_first, portionsHolder);
						isAdd = true;
					}
					PortionsViewModel currentDishPortion = portionsList.get(i);
					if (currentDishPortion != null) {
						inflatedView.setTag(R.id.tag_second, dish);
						inflatedView.setTag(R.id.tag_third, currentDishPortion);
						inflatedView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								onDishSelected(holder, v, true);
							}
						});
						// Both line layouts are reset before new text is set, since the view may
						// have been sized for another portion.
						portionsHolder.portionNameLine.setLineModel(0);
						portionsHolder.portionNameLine.resetChildrenWidth();
						portionsHolder.priceLine.setLineModel(0);
						portionsHolder.priceLine.resetChildrenWidth();
						// An empty portion name leaves the text from the last bind of this view.
						if (!StringUtils.isEmpty(currentDishPortion.getDishPortions())) {
							portionsHolder.packageNameText.setText(currentDishPortion.getDishPortions());
						}
						double portionsPrice = currentDishPortion.getCurrentDishPrice();
						double currentPrice = portionsPrice;
						// priceFrom tracks the lowest getCurrentDishPrice; for prices 12, 9.5 and
						// 15 it goes 12, 9.5, 9.5, and the row shows 9.5 with the price_from text.
						if (i == 0) {
							priceFrom = portionsPrice;
						}
						if (portionsPrice < priceFrom) {
							priceFrom = portionsPrice;
						}
						if (currentDishPortion.isSpecialPrice()) {
							portionsHolder.teText.setVisibility(View.VISIBLE);
						} else {
							portionsHolder.teText.setVisibility(View.GONE);
						}

						// Only selected portions get the price recalculated by
						// DishUtil.calcPortionPrice and can set the row's special price
						// description; unselected ones show getCurrentDishPrice.
						if (currentDishPortion.getDishNum() > 0) {
							portionsHolder.selectIcon.setVisibility(View.VISIBLE);
							if (currentDishPortion.isSpecialPrice()) {
								String specialPriceDesc = currentDishPortion.getSpecialPriceDesc();
								if (!StringUtils.isEmpty(specialPriceDesc)){
									holder.specialPriceText.setText(specialPriceDesc);
									isSpecialPrice = true;
								}
							}
							currentPrice = DishUtil.calcPortionPrice(dish.getDishId(), currentDishPortion,
									activityGroup.getDishJson(), cookingTypes);
						} else {
							portionsHolder.selectIcon.setVisibility(View.INVISIBLE);
						}
						// For a discounted or special portion this gives text of the form
						// "¥12/Large  ¥15". The whole text gets the first color, then the trailing
						// old-price part gets the second color and a strikethrough.
						String fullContent = "¥" + StringUtils.formatNumber(priceFormat.format(currentPrice)) + "/" + currentDishPortion.getDishPortions();
						String deleteContent = "";
						if (currentDishPortion.isDiscount() || currentDishPortion.isSpecialPrice()) {
							deleteContent += "¥" + StringUtils.formatNumber(priceFormat.format(currentDishPortion.getDishPrice()));
						}
						if (!StringUtils.isEmpty(deleteContent)){
							fullContent += "  " + deleteContent;
						}
						SpannableStringBuilder style = new SpannableStringBuilder(fullContent);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#ee6e3f")), 0, fullContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (!StringUtils.isEmpty(deleteContent)){
							style.setSpan(new ForegroundColorSpan(Color.parseColor("#d9d9d9")),
									fullContent.length() - deleteContent.length(), fullContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							style.setSpan(new StrikethroughSpan(), fullContent.length() - deleteContent.length(), fullContent.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						portionsHolder.priceInfoText.setText(style);
						// Appends only newly inflated rows; reused ones are already children.
						if (isAdd || viewCount == 0 || i > viewCount) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							holder.portionsLayout.addView(inflatedView, lp);
						}
					}
				}
				// The special-price name layout is chosen once, after every portion has been
				// checked.
				setNameLineModel(isSpecialPrice, holder);
				holder.priceText.setText(StringUtils.formatNumber(priceFormat.format(priceFrom))
						+ context.getResources().getString(R.string.price_from));
				holder.priceText.setTextColor(context.getResources().getColor(R.color.other_item_color));
				holder.oldPriceText.setVisibility(View.GONE);
				holder.teText.setVisibility(View.GONE);
				// Removes rows left over from a dish with more portions.
				if (viewCount > portionsViewCount) {
					holder.portionsLayout.removeViews(portionsViewCount, viewCount - portionsViewCount);
				}
			} else {// only one
				holder.portionsLayout.setVisibility(View.GONE);
				// Temporary dishes never show the mark, whatever their count.
				if (!dish.isTemporary() && dish.DishNum >= 1.0) {
					holder.selectMark.setVisibility(View.VISIBLE);
				} else {
					holder.selectMark.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the shared loading dialog, or refreshes it if it is already showing; showImagePopup
	 * dismisses it at its end, and pages dismiss it from their image callbacks.
	 */
	private void toggleLoading() {
		if (loadingHelper == null) {
			loadingHelper = new LoadingDialog((Activity) this.context);
		}
		if (loadingHelper.isShowing()) {
			loadingHelper.refresh();
		} else {
			loadingHelper.show();
		}
	}

	/**
	 * Pager adapter for the image popup; page views are created up front, one per dish, and bound
	 * each time the pager instantiates a page.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return this.createPage(container, position);
		}

		public ImagePagerAdapter(List<DishViewModel> dishList) {
			loadImages(dishList);
		}

		/**
		 * A null or empty list leaves the previous pages as they are.
		 */
		public void loadImages(List<DishViewModel> dishList) {
			if (dishList != null && !dishList.isEmpty()) {
				if (pageViews == null) {
					pageViews = new ArrayList<View>();
				} else {
					pageViews.clear();
				}
				View pageView;
				for (DishViewModel dish : dishList) {
					pageView = this.createPageView(dish);
					pageViews.add(pageView);
				}
			}
		}

		private View createPageView(DishViewModel dish) {
			PopImageHolder viewHolder = new PopImageHolder();
			View inflatedView = ((Activity) context).getLayoutInflater().inflate(R.layout.img_pop, null);
			viewHolder.image = (ImageView) inflatedView.findViewById(R.id.img_big_pop);
			viewHolder.image.setLayoutParams(new LinearLayout.LayoutParams(popupWidth, popupImageHeight));
			viewHolder.nameText = (TextView) inflatedView.findViewById(R.id.tv_dish_name);
			viewHolder.priceText = (TextView) inflatedView.findViewById(R.id.tv_dish_price);
			viewHolder.oldPriceText = (TextView) inflatedView.findViewById(R.id.tv_dish_old_price);
			viewHolder.teView = inflatedView.findViewById(R.id.tv_dish_te);
			inflatedView.setTag(R.id.tag_first, viewHolder);
			inflatedView.setTag(R.id.tag_second, dish);
			return inflatedView;
		}

		/**
		 * Rebuilds every page and notifies the pager; because getItemPosition returns
		 * POSITION_NONE, all current pages are dropped and instantiated again.
		 */
		public void reloadImages(List<DishViewModel> dishList) {
			this.loadImages(dishList);
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (pageViews == null || pageViews.isEmpty()) ? 0 : pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Binds the page for position and attaches it. Packages use the package price pair, and
		 * dishes with several portions show the lowest portion price with the price_from text.
		 * Other dishes show the current price per portion, plus a struck-through old price when
		 * discounted or special.
		 */
		public View createPage(ViewGroup container, int position) {
			View pageView = this.getPageView(position);
			PopImageHolder viewHolder = (PopImageHolder) pageView.getTag(R.id.tag_first);
			DishViewModel dish = (DishViewModel) pageView.getTag(R.id.tag_second);
			double oldPrice;
			double currentPrice;
			if (viewHolder != null && dish != null) {
				// The loading dialog stays up until one of the image callbacks below dismisses it.
				toggleLoading();
				viewHolder.nameText.setText("");
				viewHolder.priceText.setText("");
				viewHolder.oldPriceText.setText("");
				viewHolder.nameText.setText(dish.getDishName());
				PortionsViewModel currentPortion = dish.getSelectedPortionsModel();
				boolean multiPortions = false;
				List<PortionsViewModel> portionsViewModels = null;
				if (dish.isPackage()) {
					currentPrice = ((Double[]) dish.getSelectPackageList().second)[0].doubleValue();
					oldPrice = ((Double[]) dish.getSelectPackageList().second)[1].doubleValue();
				} else {
					portionsViewModels = dish.getPortionsList();
					if (portionsViewModels != null && portionsViewModels.size() > 1) {
						multiPortions = true;
						currentPrice = oldPrice = 0.0;
					} else {
						currentPrice = DishUtil.calcDishPrice(activityGroup.getDishJson(), dish, cookingTypes);
						oldPrice = currentPortion.getDishPrice();
					}
				}
				if (multiPortions) {
					DishUtil.calcDishPrice(activityGroup.getDishJson(), dish, cookingTypes);
					currentPrice = DishUtil.getMinPortionPrice(portionsViewModels);
					viewHolder.priceText.setText(StringUtils.formatNumber(priceFormat.format(currentPrice))
							+ context.getResources().getString(R.string.price_from));
					viewHolder.teView.setVisibility(View.GONE);
					viewHolder.oldPriceText.setVisibility(View.GONE);
				} else {
					viewHolder.priceText.setText("¥" + StringUtils.formatNumber(priceFormat.format(currentPrice)) + "/"
							+ currentPortion.getDishPortions());
					SpannableString crossedText = new SpannableString("¥"
							+ StringUtils.formatNumber(priceFormat.format(oldPrice)));
					crossedText.setSpan(new StrikethroughSpan(), 0, crossedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.oldPriceText.setText(crossedText);
					if (currentPortion.isDiscount() || currentPortion.isSpecialPrice()) {
						viewHolder.oldPriceText.setVisibility(View.VISIBLE);
						if (currentPortion.isSpecialPrice()) {
							viewHolder.teView.setVisibility(View.VISIBLE);
						} else {
							viewHolder.teView.setVisibility(View.GONE);
						}
					} else {
						viewHolder.teView.setVisibility(View.GONE);
						viewHolder.oldPriceText.setVisibility(View.GONE);
					}
				}

				String imgUrl = new StringBuilder().append(OrderDishAdapter.this.activityGroup.getDishImagePrefix())
						.append(dish.getDishShowImage()).toString();
				viewHolder.image.setTag(imgUrl);
				// The image view is tagged with its address before loading. On success the bitmap
				// is stretched to the fixed image size; on failure a fallback drawable is centered
				// on a loading-color background.
				OrderDishAdapter.this.imageLoader.display(0, imgUrl, viewHolder.image, "/paidui",
						(Activity) OrderDishAdapter.this.context, new ImageDownloader.ImageCallback() {
							@Override
							public void onImageLoaded(final ImageView imageView, final Bitmap bitmap, String imageUrl, int loadedImage) {
								fitImage(imageView);
								imageView.setImageBitmap(bitmap);
								loadingHelper.dismiss();
							}

							@Override
							public void onBitmapReady(final ImageView imageView, final Bitmap bitmap, String imageUrl, int requestType) {
								fitImage(imageView);
								imageView.setImageBitmap(bitmap);
								loadingHelper.dismiss();
							}

							@Override
							public void onImageFailed(ImageView imageView, String imageUrl, int msgWhat, int msgArg1) {
								centerImage(imageView);
								viewHolder.image.setBackgroundColor(OrderDishAdapter.this.context.getResources()
										.getColor(R.color.dish_img_loading_color));
								viewHolder.image.setImageResource(R.drawable.zhaopaicai_jiazaishibai);
								loadingHelper.dismiss();
							}
						}, true);
			}
			// The same page view is returned as the pager key, and isViewFromObject compares it by
			// identity.
			try {
				container.addView(pageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			} catch (Exception e) {
				// the page may already be attached
			}
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView((View) object);
			} catch (Exception e) {
				// the page may not be attached
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returns null for a position past the end or when no pages exist.
		 */
		public View getPageView(int position) {
			return (pageViews != null && !pageViews.isEmpty() && position < pageViews.size()) ? pageViews
					.get(position) : null;
		}

		class PopImageHolder {
			private ImageView image;
			private TextView nameText;
			private TextView priceText;
			private TextView oldPriceText;
			private View teView;
		}
	}

	/**
	 * Stretches the bitmap to the image view's fixed popup size.
	 */
	private void fitImage(ImageView image) {
		image.setScaleType(ScaleType.FIT_XY);
	}

	private void centerImage(ImageView image) {
		image.setScaleType(ScaleType.CENTER);
	}

	/**
	 * hide image popup
	 */
	public void dismissImagePopup() {
		if (imagePopup != null) {
			imagePopup.dismiss();
		}
	}

	/**
	 * Opens the image popup at the page of the tapped row. On first use it inflates the popup,
	 * sizes the pager and wires the arrows, outside taps and dismiss; later calls reuse that
	 * popup. Each call takes a fresh blurred background, moves the pager, updates the arrows and
	 * shows the popup centered over the list.
	 */
	private void showImagePopup(int position) {
		if (!popupBusy) {
			toggleLoading();
			// After resetData(true) the filtered list is rebuilt here, and an existing pager is
			// reloaded with it so its pages match.
			if (previewDishes == null) {
				previewDishes = DishUtil.filterDisplayableDishes(dishes);
				if (imagePager != null && imagePager.getAdapter() != null) {
					((ImagePagerAdapter) imagePager.getAdapter()).reloadImages(previewDishes);
				}
			}
			if (imagePopup == null || imagePager == null) {
				View imagePopView = LayoutInflater.from(context).inflate(R.layout.img_pop_view, null);
				leftArrow = imagePopView.findViewById(R.id.lv_to_left);
				rightArrow = imagePopView.findViewById(R.id.lv_to_right);
				imagePopup = new PopupWindow(imagePopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				imagePopView.setBackgroundDrawable(context.getResources().getDrawable(R.color.alpha_black));
				imagePopup.setOutsideTouchable(true);
				imagePopup.setAnimationStyle(R.style.popwindow_anim_style);
				imagePopup.update();
				imagePopup.setTouchable(true);
				imagePopup.setFocusable(true);
				imagePager = (ViewPager) imagePopView.findViewById(R.id.viewpager);
				// Pager width is the screen width minus 96 pixels, and image height is that width
				// divided by 1.3 and truncated; a 1080-pixel screen gives 984 and 756. The pager
				// height adds two 28dp amounts to the image height.
				popupWidth = screenWidth - 48 - 48;
				popupImageHeight = (int) (popupWidth / 1.3);
				imagePager.setLayoutParams(new LinearLayout.LayoutParams(popupWidth, popupImageHeight + DensityUtil.dip2px(context, 28.0F) + DensityUtil.dip2px(context, 28.0F)));
				ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(previewDishes);
				imagePager.setAdapter(pagerAdapter);
				imagePager.setOnPageChangeListener(pageChangeListener);
				// A tap anywhere on the popup's root view closes it.
				imagePopView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (imagePopup != null && imagePopup.isShowing()) {
							imagePopup.dismiss();
						}
					}
				});
				leftArrow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Arrows move one page and stop at the ends; the right arrow reads
						// previewDishes at tap time, so it follows a rebuilt list.
						int curPos = imagePager.getCurrentItem() - 1;
						if (curPos >= 0) {
							imagePager.setCurrentItem(curPos, true);
						}
					}
				});
				rightArrow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int curPos = imagePager.getCurrentItem() + 1;
						if (curPos < previewDishes.size()) {
							imagePager.setCurrentItem(curPos, true);
						}
					}
				});
				imagePopup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						// Only the field is cleared; the popup background still holds the drawable
						// until the next capture replaces it.
						if (blurredScreenshot != null) {
							blurredScreenshot = null;
						}
					}
				});
			}
			captureBackground();
			// The dish of the tapped row is looked up in the filtered previewDishes before
			// the pager is moved.
			int itemPosition = DishUtil.findDishPosition(previewDishes, dishes.indexOf(getDisplayModel(position).getFirstDishViewModel()));
			imagePager.setCurrentItem(itemPosition);
			updatePageArrows(itemPosition);
			// Shown in the list view's window, centered with no offset; the loading dialog is
			// dismissed right after, while pages still dismiss it again from their own callbacks.
			imagePopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
			loadingHelper.dismiss();
		}
	}

	/**
	 * Keeps the arrows in step when the user swipes between pages.
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updatePageArrows(position);
		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Captures the whole window, blurs it and sets it as the popup background; if blurring gives
	 * null, the alpha_black color resource is used instead. The unblurred capture is recycled at
	 * once, so only the blurred bitmap is kept.
	 */
	private void captureBackground() {
		screenshot = ImageUtil.captureView(((Activity) context).getWindow().getDecorView());
		blurredScreenshot = ImageUtil.blurBitmap(context, screenshot, 13);
		if (screenshot != null) {
			screenshot.recycle();
			screenshot = null;
		}
		if (blurredScreenshot != null) {
			imagePopup.setBackgroundDrawable(new BitmapDrawable(blurredScreenshot));
			imagePopup.update();
		} else {
			imagePopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.alpha_black));
		}
	}

	/**
	 * With one page both arrows are hidden. Otherwise the left arrow is hidden on the first page
	 * and the right arrow on the last; with count 3, page 0 shows only the right arrow, page 1
	 * both and page 2 only the left. With no preview dishes the arrows are left as they are.
	 */
	private void updatePageArrows(int position) {
		if (previewDishes != null && !previewDishes.isEmpty()) {
			int count = previewDishes.size();
			if (count == 1) {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				if (position == 0) {
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				} else if (position == count - 1) {
					rightArrow.setVisibility(View.INVISIBLE);
					leftArrow.setVisibility(View.VISIBLE);
				} else if (position > 0 && position < count - 1) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
