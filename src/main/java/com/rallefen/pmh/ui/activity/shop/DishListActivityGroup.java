/*
 * Hosts a shop's dish-ordering screens inside one ActivityGroup and holds the state they share.
 * Child activities are opened by string key into a single content area, and a stack of keys lets
 * popActivity step back one screen. The group keeps the shop's dish data and the selected-dish
 * list, which is loaded from local storage or, in order edit mode, built once from an existing
 * order. Two popups let the user pick cooking methods or package substitutions. Each popup fills
 * the same selection fields, which are cleared on every show, save and dismiss. The first child
 * screen is opened in onResume, after onCreate has read the intent.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityGroupBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishPackageReplaceViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishInfoViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.order.SearchDishActivity;
import com.rallefen.pmh.ui.activity.order.SomePeopleEatActivity;
import com.rallefen.pmh.widget.LineLayout;
import com.rallefen.pmh.widget.MListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CookingTypeAdapter;
import unnamed.DensityUtil;
import unnamed.DishListDao;
import unnamed.DishOrderUtils;
import unnamed.DishPackageReplaceAdapter;
import unnamed.DishUtil;
import unnamed.ListUtil;
import unnamed.LogUtil;
import unnamed.SelectedDishAdapter;
import unnamed.StringUtils;

public class DishListActivityGroup extends PdwActivityGroupBase {

	/**
	 * Set in initFromIntent so hosted child activities can reach this group's shared state; it
	 * points at the most recently created group.
	 */
	public static DishListActivityGroup instance;

	/**
	 * Intent that started the group. Its extras go to every child activity, and for non-singleTask
	 * opens this same object is retargeted with setClass and started again.
	 */
	protected Intent launchIntent;
	private ActivityGroup activityGroup;
	private RelativeLayout contentLayout;

	/**
	 * Maps the keys used by openActivity to child Activity classes; keys are matched exactly,
	 * including case.
	 */
	private Map<String, Class<? extends Activity>> activityClassMap;
	/**
	 * Keys of opened child screens in opening order; popActivity reopens the second-last key and
	 * removes the last one.
	 */
	private List<String> activityStack;

	/**
	 * Selected dishes. loadDishes clears and refills this same list object rather than replacing
	 * it, so callers holding the reference see each reload.
	 */
	private List<DishViewModel> dishes;
	private List<DishViewModel> relatedDishes;
	/**
	 * Shop dish data set by setDishJson. Until it is set, loadDishes returns the list unchanged
	 * and several getters return empty or zero defaults.
	 */
	private DishJsonViewModel dishJson;
	private SelectedDishAdapter dishDataHelper;
	private String sessionId;
	private String shopId;
	private ListView dishListView;
	private OrderDetailViewModel orderDetail;
	private boolean isOrderEditMode;
	private String onlineOrderId;
	private PopupWindow editPopup;
	private View editPopupView;

	/**
	 * Cleared once a special-price dish without a promotion is selected or the over-limit toast
	 * has been shown; validateDishSelection only warns while it is true.
	 */
	private boolean specialLimitEnabled = true;
	/**
	 * Marks that a load has run, so an empty result does not send later getDishes calls back to
	 * storage.
	 */
	private boolean dishesLoaded;

	/**
	 * From here to cookingPriceDelta, the fields hold the selection of the open popup;
	 * resetSelection clears them.
	 */
	private PortionsViewModel selectedPortions;
	private List<String> selectedCookingIds;
	private List<CookingTypeModel> cookingTypes;
	private CookingTypeAdapter cookingAdapter;
	private DecimalFormat priceFormat;
	/**
	 * Quantity written to a newly added dish on save; set by setDishNumFromInput.
	 */
	private double dishNum;
	/**
	 * Extra price of the chosen cooking methods, added to the portion price in refreshTotalPrice.
	 */
	private double cookingPriceDelta;
	private PopupWindow packagePopup;
	private View packagePopupView;
	/**
	 * Sub-dishes currently chosen in the package popup; the replace adapter's listener swaps in
	 * its own list on each change.
	 */
	private List<PackageDishInfoViewModel> packageDishes = new ArrayList<PackageDishInfoViewModel>();
	private CookingPopupHolder cookingPopupHolder;
	private PackagePopupHolder packagePopupHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initFromIntent must run before initContentLayout; no child screen is opened here, only
		// in onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dish_main);
		initFromIntent();
		initContentLayout();
	}

	private void initFromIntent() {
		// The static instance and the group reference are assigned before anything else reads the
		// intent.
		instance = this;
		activityGroup = this;
		launchIntent = getIntent();

		if (launchIntent == null) {
			this.finish();
		}
		dishes = new ArrayList<DishViewModel>();
		activityStack = new ArrayList<String>();
		// Key used for every DishListDao read and write in this group.
		shopId = launchIntent.getStringExtra("jump_shop_id");
		initActivityMap();

		// Two decimals, no grouping: 1234.5 formats as "1234.50" and 0.5 as "0.50".
		priceFormat = new DecimalFormat("#0.00");
		priceFormat.setGroupingUsed(false);
		// jump type 13: editing the dishes of an existing order
		isOrderEditMode = (13 == launchIntent.getIntExtra("jump", 0));
		if (isOrderEditMode) {
			specialLimitEnabled = true;
			orderDetail = (OrderDetailViewModel) launchIntent
					.getSerializableExtra("jump_order_detail");

			if (orderDetail != null) {
				onlineOrderId = orderDetail.getOnlineOrderId();
			}

			// Deletes the locally saved selection for this shop, so in edit mode the list comes
			// from the order in loadDishes rather than from an earlier session.
			DishListDao.deleteDishes(shopId);
		}

	}

	private void initContentLayout() {
		contentLayout = (RelativeLayout) findViewById(R.id.tabcontent);
	}

	@Override
	public void onBackPressed() {
		// Back handling is delegated to the shown child activity, which decides whether to go
		// back, for example through popActivity.
		activityGroup.getLocalActivityManager().getCurrentActivity()
				.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The child's return value is returned as is, so the child decides whether the key is
		// consumed.
		return activityGroup.getLocalActivityManager().getCurrentActivity()
				.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only while no child is shown, so the dish list opens on the first resume and a
		// later resume keeps the current screen; an existing session id is kept.
		if (activityGroup.getCurrentActivity() == null) {
			openActivity("dish_list_activity", false);

			if (StringUtils.isEmpty(sessionId)) {
				sessionId = DishOrderUtils.getCurrentTimestamp();
			}
		}

	}

	/**
	 * Registers the six child screens; openActivityByKey ignores any key missing here.
	 */
	protected void initActivityMap() {
		if (activityClassMap == null) {
			activityClassMap = new HashMap<String, Class<? extends Activity>>();
		}

		activityClassMap.put("dish_list_activity",
				OrderDishesActivity.class);
		activityClassMap.put("selected_dish_activity",
				SelectedDishActivity.class);
		activityClassMap.put("SEARCH_DISH_ACTIVITY",
				SearchDishActivity.class);
		activityClassMap.put("people_eat_activity",
				SomePeopleEatActivity.class);
		activityClassMap.put("MY_HISTORY_DISH_ACTIVITY",
				MyHistoryDishList.class);
		activityClassMap.put(
				"order_hot_dishes_activity",
				OrderHotDishesActivity.class);
	}

	protected void showActivity(String activityId, Intent intent,
			boolean singleTask, boolean isBack) {
		// The previous child's view is removed, so only one child is on screen at a time.
		contentLayout.removeAllViews();
		// The local activity id is the class's short name, so opening the same class again reuses
		// that id. singleTask adds FLAG_ACTIVITY_CLEAR_TOP; otherwise FLAG_ACTIVITY_SINGLE_TOP is
		// added.
		Window w = getLocalActivityManager().startActivity(
				intent.getComponent().getShortClassName(),
				intent
						.addFlags(singleTask ? Intent.FLAG_ACTIVITY_CLEAR_TOP
								: Intent.FLAG_ACTIVITY_SINGLE_TOP));
		contentLayout.addView(w.getDecorView(), new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Back navigation does not push, because popActivity removes the top entry itself.
		if (!isBack) {
			activityStack.add(activityId);
		}
	}

	public void openActivityByKey(String activityId, boolean singleTask,
			boolean isBack) {
		// singleTask builds a fresh intent with a copy of the launch extras. Otherwise
		// launchIntent itself is retargeted and started, so it also keeps the flags showActivity
		// adds.
		Class<? extends Activity> c = activityClassMap.get(activityId);
		if (c != null) {
			if (singleTask) {
				Intent t = new Intent(this, c);
				Bundle b = launchIntent.getExtras();
				t.putExtras(b);
				showActivity(activityId, t, true, isBack);
			} else {
				launchIntent.setClass(this, c);
				showActivity(activityId, launchIntent, false, isBack);
			}
		}
	}

	public void openActivity(String activityId, boolean singleTask) {
		openActivityByKey(activityId, singleTask, false);
	}

	/**
	 * With fewer than two entries nothing happens. Example: stack [dish_list_activity,
	 * selected_dish_activity] reopens dish_list_activity as a back step and leaves
	 * [dish_list_activity].
	 */
	public void popActivity() {
		if (activityStack == null || activityStack.isEmpty()
				|| activityStack.size() < 2) {
			return;
		}

		int index = activityStack.size() - 2;
		String activityId = activityStack.get(index);
		if (!StringUtils.isEmpty(activityId)) {
			openActivityByKey(activityId, false, true);
			activityStack.remove(activityStack.size() - 1);
		}
	}

	public Intent getLaunchIntent() {
		return launchIntent;
	}

	public boolean isSpecialLimitEnabled() {
		return specialLimitEnabled;
	}

	public void setSpecialLimitEnabled(boolean specialLimitEnabled) {
		this.specialLimitEnabled = specialLimitEnabled;
	}

	public String getDishImagePrefix() {
		if (dishJson != null) {
			return dishJson.getDishImagePrefix();
		}

		return "";
	}

	/**
	 * Loads only on first use; getDishesReloaded forces a reload from storage outside edit mode.
	 */
	public List<DishViewModel> getDishes() {
		return loadDishes(false);
	}

	public List<DishViewModel> getDishesReloaded() {
		return loadDishes(true);
	}

	public void saveSelectedDish(DishViewModel dish) {
		// Stores the dish under this shop's id through DishListDao.
		DishListDao.saveDish(shopId, dish.transferToShopSelectedDishRelationDataModel(shopId));
	}

	/**
	 * Saves only when removeDishFromList reports true. A special-price portion with no promotion
	 * id then turns the special limit off, so validateDishSelection will not warn for it.
	 */
	public void onDishSelected(List<DishViewModel> dishes, DishViewModel dish) {
		if (DishOrderUtils.removeDishFromList(dishes, dish)) {
			saveSelectedDish(dish);
			PortionsViewModel portions = dish.getSelectedPortionsModel(true);
			if (portions != null
					&& portions.isSpecialPrice()
					&& StringUtils.isEmpty(dish.getPromotionDetailId())) {
				setSpecialLimitEnabled(false);
			}
		}
	}

	/** 加载菜品 */
	private List<DishViewModel> loadDishes(boolean forceLoad) {
		// Three cases: without dish data the current list is returned as is; in edit mode the list
		// is built from the order; otherwise it comes from the saved selection.
		List<DishViewModel> temp = null;
		if (dishJson == null) {
			temp = dishes;
		} else if (isOrderEditMode) {
			// In edit mode the list is built only once, and forceLoad has no effect.
			if ((dishes.size() == 0 && !dishesLoaded)) {
				temp = DishUtil.buildOrderDishes(dishJson.getDishList(),
						dishJson.getPromotionList(), orderDetail);
				// A null result leaves the previous contents in place, but dishesLoaded is still
				// set.
				if (temp != null) {
					dishes.clear();
					dishes.addAll(temp);
				}
				dishesLoaded = true;
			}
			temp = dishes;
		} else {
			// Example: if the first load returns an empty list, dishesLoaded stays true, so
			// getDishes no longer hits storage, while getDishesReloaded still does.
			if ((dishes.size() == 0 && !dishesLoaded) || forceLoad) {
				temp = DishUtil.loadSelectedDishes(shopId, dishJson.DishList);
				if (temp != null) {
					dishes.clear();
					dishes.addAll(temp);
				}
				dishesLoaded = true;
			}
			temp = dishes;
		}

		return temp;
	}

	public void setDishJson(DishJsonViewModel dishJson) {
		this.dishJson = dishJson;
	}

	public DishJsonViewModel getDishJson() {
		return dishJson;
	}

	/**
	 * Returns the same object as getDishJson.
	 */
	public DishJsonViewModel getDishJsonModel() {
		return dishJson;
	}

	public List<DishViewModel> getDishJsonDishList() {
		// Reads the DishList field directly, so setDishJson must have been called first.
		return dishJson.DishList;
	}

	public String getDiscountTips() {
		if (dishJson == null) {
			return "";
		}

		return dishJson.getDiscountTips();
	}

	public int getMaxSpecialDishNum() {
		// Gives 0 when there is no dish data or no maximum; validateDishSelection treats -1 as "no
		// warning".
		return (dishJson != null && dishJson.getMaxSepecialDishNum() != null ? dishJson
				.getMaxSepecialDishNum().intValue()
				: 0);
	}

	public void generateSessionId() {
		// Always replaces the session id, unlike onResume, which only fills an empty one.
		sessionId = DishOrderUtils.getCurrentTimestamp();
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getShopId() {
		return shopId;
	}

	public SelectedDishAdapter getDishDataHelper() {
		return dishDataHelper;
	}

	public void setDishDataHelper(SelectedDishAdapter dishDataHelper) {
		this.dishDataHelper = dishDataHelper;
	}

	public ListView getDishListView() {
		return dishListView;
	}

	public void setDishListView(ListView dishListView) {
		this.dishListView = dishListView;
	}

	/**
	 * Receives the dish once a popup or a direct save has finished with it.
	 */
	public static interface DishChosenListener {
		void onDishChosen(DishViewModel dish);
	}

	private void initEditPopup() {
		// The popup is rebuilt when the holder or window is missing, but the inflated view is kept
		// and reused.
		if (cookingPopupHolder == null || editPopup == null) {
			if (editPopupView == null) {
				editPopupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dish_edit_view, null);
				// A tap on the popup's backdrop dismisses it.
				editPopupView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (editPopup != null) {
							editPopup.dismiss();
						}
					}
				});
			}

			bindEditPopupViews(editPopupView);
			editPopup = createPopupWindow(editPopupView);
			editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Any dismissal, including by the OK button, clears the popup's selection
					// state.
					resetSelection();
				}
			});
		}
	}

	/**
	 * Binds the edit popup's views into a fresh CookingPopupHolder.
	 */
	private void bindEditPopupViews(View root) {
		if (root != null) {
			cookingPopupHolder = new CookingPopupHolder();
			cookingPopupHolder.lineLayout = (LineLayout) root
					.findViewById(R.id.lv_dish_name);
			cookingPopupHolder.cookingList = (MListView) root
					.findViewById(R.id.listview_dish_cooking);
			cookingPopupHolder.nameView = (TextView) root
					.findViewById(R.id.tv_dish_name);
			cookingPopupHolder.specialDescView = (TextView) root
					.findViewById(R.id.tv_special_desc);
			cookingPopupHolder.curPriceView = (TextView) root
					.findViewById(R.id.tv_dish_price_cur);
			cookingPopupHolder.oldPriceView = (TextView) root
					.findViewById(R.id.tv_dish_price_old);
			cookingPopupHolder.flagView = (TextView) root
					.findViewById(R.id.tv_info_flag);
			cookingPopupHolder.okButton = (Button) root
					.findViewById(R.id.btn_ok);
			cookingPopupHolder.scrollView = (ScrollView) root
					.findViewById(R.id.scrollview);
			root.findViewById(R.id.btn_pop_close).setOnClickListener(
					closeEditPopupListener);
			// Uses the editPopupView field rather than root; the two are the same view when called
			// from initEditPopup.
			editPopupView.findViewById(R.id.ll_pop_close).setOnClickListener(
					closeEditPopupListener);
		}
	}

	/**
	 * Returns true only when the popup should be shown. selectPortions must run before
	 * showCookingSelector, because the cooking price and discount read selectedPortions. When
	 * adding (isEdit false), the dish is saved at once and the popup is never shown. When editing,
	 * it is shown only if the dish has cooking methods.
	 */
	private boolean prepareEditPopup(final DishViewModel dish,
			final boolean isEdit, final DishChosenListener listener) {
		boolean result = false;
		if (editPopupView != null) {
			boolean firstShow = selectPortions(dish, isEdit);
			final boolean firstCooking = showCookingSelector(dish, isEdit);

			if (isEdit) {
				if (firstShow || firstCooking) {
					refreshTotalPrice();
					if (selectedPortions != null) {
						updatePriceView(dish, selectedPortions);
					}
					bindPopupHolder(cookingPopupHolder, dish, isEdit, listener);
					result = true;
				}
			} else {
				setDishNumFromInput(dish, isEdit);
				saveEditedDish(dish, listener, isEdit);
			}
		}

		return result;
	}

	private void setDishNumFromInput(DishViewModel dish, boolean isEdit) {
		// Runs only when adding. When editing, dishNum keeps the 0 set by resetSelection. Example:
		// a count of -3 becomes 1.
		if (dish != null && !isEdit) {
			// A dish count of 0 or less becomes 1. Otherwise the count is passed through
			// StringUtils.formatNumber and parsed back.
			dishNum = (dish.getDishNum() > 0 ? Double.valueOf(StringUtils
					.formatNumber(String.valueOf(dish.getDishNum()))) : 1);
		}
	}

	/**
	 * Recomputes the cooking surcharge from the dish's single stored cooking id, using the
	 * portion's discount or 0 when no portion is chosen; nothing changes without dish data.
	 */
	private void removePending(String cookingId) {
		if (dishJson != null) {
			cookingPriceDelta = DishUtil.calcCookingPrice(cookingId,
					cookingTypes, dishJson.isCookingDiscount(),
					selectedPortions != null ? selectedPortions.getDiscount()
							: 0, false);
		}
	}

	private void updateCookingDiscountByList(List<String> cookingList,
			DishViewModel dish) {
		if (dishJson != null) {
			// A null list means the user has not changed the selection, so the price falls back to
			// the dish's stored cooking id.
			if (cookingList == null) {
				if (dish != null) {
					removePending(dish.getCookingId());
				}
			} else {
				cookingPriceDelta = DishUtil.calcCookingPriceByIds(
						cookingList, cookingTypes, dishJson
								.isCookingDiscount(),
						selectedPortions != null ? selectedPortions
								.getDiscount() : 0, false);
			}
		}
	}

	/**
	 * Shared by both popups. The holder's type decides which save method the OK button runs and
	 * which popup it closes.
	 */
	private void bindPopupHolder(final PopupViewHolder holder,
			final DishViewModel dish, final boolean isEdit,
			final DishChosenListener listener) {
		if (dish != null) {
			holder.scrollView.smoothScrollTo(0, 0);
			holder.nameView.setText(dish.getDishName());
			refreshLineLayout(holder);
			setDishNumFromInput(dish, isEdit);

			holder.okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder instanceof CookingPopupHolder) {
						saveEditedDish(dish, listener, isEdit);
						dismissPopup(editPopup);
					} else {
						savePackageDish(dish, listener, isEdit);
						dismissPopup(packagePopup);
					}
				}
			});
		}
	}

	private void refreshLineLayout(PopupViewHolder holder) {
		if (holder.lineLayout != null) {
			holder.lineLayout.resetChildrenWidth();
		}
	}

	/**
	 * A temporary dish with a listener is only passed to the listener; its state is not changed
	 * and the selection is not reset.
	 */
	private void saveEditedDish(DishViewModel dish, DishChosenListener listener,
			boolean isEdit) {
		if (dish.isTemporary() && listener != null) {
			listener.onDishChosen(dish);
		} else {
			// Adding writes the count and portion id, with "" when no portion is chosen; editing
			// writes only the cooking ids.
			if (!isEdit) {
				dish.setDishNum(dishNum);
				if (selectedPortions != null) {
					dish.setPortionsId(selectedPortions.getPortionsId());
				} else {
					dish.setPortionsId("");
				}
			} else {
				PortionsViewModel portionsModel = dish
						.getSelectedPortionsModel(true);
				// Null means the adapter never reported a change, so the cooking id stays as it
				// was. Ids are joined with a trailing comma each, for example ["a","b"] gives
				// "a,b,"; an empty list clears it.
				if (selectedCookingIds != null) {
					if (!selectedCookingIds.isEmpty()) {
						String result = "";
						for (String cookingId : selectedCookingIds) {
							result += cookingId + ",";
						}

						// 设置结果
						dish.setCookingId(result);
						if (portionsModel != null) {
							portionsModel.setCookingId(result);
						}
					} else {
						dish.setCookingId("");
						if (portionsModel != null) {
							portionsModel.setCookingId("");
						}
					}
				}
			}

			// The popup state is cleared before the listener runs.
			resetSelection();
			if (listener != null) {
				listener.onDishChosen(dish);
			}
		}
	}

	/**
	 * Called on every show, save and dismiss. packageDishes is cleared in place instead of being
	 * replaced.
	 */
	private void resetSelection() {
		selectedCookingIds = null;
		selectedPortions = null;
		dishNum = 0;
		cookingPriceDelta = 0;
		packageDishes.clear();
		cookingTypes = null;
	}

	/**
	 * Returns true when the dish has at least one cooking type. The adapter preselects the dish's
	 * current cooking id, and each change updates the surcharge and the total price shown.
	 */
	private boolean showCookingSelector(final DishViewModel dish, boolean isEdit) {
		boolean b = false;
		if (dish != null && dishJson != null
				&& cookingPopupHolder.cookingList != null) {
			cookingTypes = dish.getCookingList(dishJson.getCookingList());
			if (cookingTypes != null && !cookingTypes.isEmpty()) {
				cookingAdapter = new CookingTypeAdapter(this, cookingTypes,
						dish.getCookingId());
				removePending(dish.getCookingId());
				refreshTotalPrice();
				cookingAdapter
						.setListener(new CookingTypeAdapter.CookingSelectionListener() {

							@Override
							public void onSelectionChanged(List<String> idList,
									List<CookingTypeModel> typeList) {
								LogUtil.logDebug("DishListActivityGroup",
										"cookingIdList" + idList);
								selectedCookingIds = idList;
								if (dishJson != null) {
									updateCookingDiscountByList(
											selectedCookingIds, dish);
									refreshTotalPrice();
								}
							}
						});
				cookingAdapter
						.setDiscountRate(selectedPortions != null ? selectedPortions
								.getDiscount()
								: 0);
				cookingAdapter.setPriceFixed(false);
				cookingPopupHolder.cookingList.setAdapter(cookingAdapter);
				cookingPopupHolder.cookingList.setVisibility(View.VISIBLE);
				b = true;
			} else {
				cookingPopupHolder.cookingList.setVisibility(View.GONE);
			}
		}

		return b;
	}

	private boolean selectPortions(DishViewModel dish, boolean isEdit) {
		if (dish != null && dish.getPortionsList() != null) {
			// Takes the dish's selected portion.
			selectedPortions = dish.getSelectedPortionsModel(true);
		}

		// Returns false in every case, so in prepareEditPopup only the cooking selector decides
		// whether the popup is shown.
		return false;
	}

	/**
	 * The struck-through old price is always filled in but shown only for special or discounted
	 * portions; the flag and the special description appear only for special prices.
	 */
	private void updatePriceView(DishViewModel dish, PortionsViewModel portion) {
		cookingPopupHolder.flagView.setVisibility(View.GONE);
		cookingPopupHolder.oldPriceView.setVisibility(View.GONE);
		String price = getString(R.string.rmb_yuan_mark)
				+ StringUtils.formatNumber(String.valueOf(priceFormat.format(portion
						.getDishPrice())));
		DensityUtil.setStrikeThrough(0, price.length(), price, cookingPopupHolder.oldPriceView);
		cookingPopupHolder.specialDescView.setVisibility(View.GONE);

		if (portion.isSpecialPrice()) {
			boolean hasSpecialDesc = !StringUtils.isEmpty(portion
					.getSpecialPriceDesc());
			if (hasSpecialDesc) {
				cookingPopupHolder.specialDescView.setText(portion
						.getSpecialPriceDesc());
				cookingPopupHolder.specialDescView.setVisibility(View.VISIBLE);
			}
			cookingPopupHolder.flagView.setText(getResources().getString(
					R.string.special_flag));
			cookingPopupHolder.flagView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.shape_te));
			cookingPopupHolder.flagView.setVisibility(View.VISIBLE);
			cookingPopupHolder.oldPriceView.setVisibility(View.VISIBLE);
		} else if (portion.isDiscount()) {
			cookingPopupHolder.flagView.setVisibility(View.GONE);
			cookingPopupHolder.oldPriceView.setVisibility(View.VISIBLE);
		}

		resetLineLayout(cookingPopupHolder);
	}

	/**
	 * Example: a portion price of 12 plus a surcharge of 3.5 formats as "15.50", goes through
	 * formatNumber, and gets the currency mark and "/" plus the portion name. Nothing changes when
	 * no portion is chosen.
	 */
	private void refreshTotalPrice() {
		if (selectedPortions != null) {
			double d = selectedPortions.getCurrentDishPrice()
					+ cookingPriceDelta;
			cookingPopupHolder.curPriceView.setText(getString(R.string.rmb_yuan_mark)
					+ StringUtils.formatNumber(priceFormat.format(d))
					+ "/"
					+ selectedPortions.getDishPortions());
		}
	}

	private void showEditPopup(DishViewModel dish, boolean isEdit,
			DishChosenListener listener) {
		// Dismissing first also triggers the dismiss listener's reset; the explicit reset covers a
		// popup that does not exist yet.
		dismissPopup(editPopup);
		resetSelection();
		initEditPopup();
		if (prepareEditPopup(dish, isEdit, listener)) {
			editPopup.update();
			// Anchored at the bottom of the current child activity's window, with a slide-in
			// animation.
			editPopup.showAtLocation(getCurrentActivity().getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			editPopupView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_buttom_in));
		}
	}

	private void showPackagePopup(DishViewModel dish, boolean isEdit,
			DishChosenListener listener) {
		dismissPopup(packagePopup);
		resetSelection();
		initPackagePopup();
		if (applyPackageSelection(dish, isEdit, listener)) {
			packagePopup.update();
			packagePopup.showAtLocation(getCurrentActivity().getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			packagePopupView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_buttom_in));
		}
	}

	/**
	 * Null dishes are ignored, temporary dishes only get a toast, packages open the package popup,
	 * and all others open the edit popup.
	 */
	public void handleDishClick(DishViewModel dish, boolean isEdit,
			DishChosenListener listener) {
		if (dish != null) {
			if (dish.isTemporary()) {
				showToast(getString(R.string.dish_selected_is_temporary, dish
						.getDishName()));
			} else if (dish.isPackage()) {
				showPackagePopup(dish, isEdit, listener);
			} else {
				showEditPopup(dish, isEdit, listener);
			}
		}
	}

	public void validateDishSelection(DishViewModel dish,
			List<DishViewModel> dishes) {
		// A local variable that shadows the selectedPortions field.
		PortionsViewModel selectedPortions = dish.getSelectedPortionsModel(true);

		// At most one toast is shown. The special-price warning needs the limit to be on, a
		// special portion with no promotion, a count from countSpecialPriceDishes of 0 or less,
		// and a maximum other than -1. Showing it turns the limit off.
		if (isSpecialLimitEnabled()
				&& selectedPortions != null
				&& selectedPortions.isSpecialPrice()
				&& StringUtils.isEmpty(dish.getPromotionDetailId())
				&& DishOrderUtils.countSpecialPriceDishes(dishes) <= 0
				&& (getMaxSpecialDishNum() != -1)) {
			showToast(getString(R.string.dish_selected_special_overnum,
					getMaxSpecialDishNum()));
			setSpecialLimitEnabled(false);
		} else if (dish.isConfirmWeight()) {
			showToast(dish.getDishName()
					+ getString(R.string.dish_selected_toast));
		} else if (dish.isRandomPrice()) {
			showToast(dish.getDishName()
					+ getString(R.string.dish_selected_ismarket_price_toast));
		}
	}

	private void resetLineLayout(PopupViewHolder holder) {
		if (holder != null && holder.lineLayout != null) {
			// Calls setLineModel(0) on the title layout after prices change.
			holder.lineLayout.setLineModel(0);
		}
	}

	private void dismissPopup(PopupWindow popup) {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Builds a full-screen, focusable popup with the alpha_black backdrop and the dish popup
	 * animation; both popups use it.
	 */
	private PopupWindow createPopupWindow(View view) {
		PopupWindow result = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		result.setBackgroundDrawable(getResources().getDrawable(
				R.color.alpha_black));
		result.setAnimationStyle(R.style.popwindow_dish_anim_style);
		result.setFocusable(true);
		result.update();
		return result;
	}

	/**
	 * Mandatory items are looked up first, because the save and the replace list both read
	 * relatedDishes. Adding a package with no replaceable mandatory item, or with no replace
	 * groups, saves it directly. Returns true only when the replace list is shown.
	 */
	private boolean applyPackageSelection(final DishViewModel dish,
			boolean isEdit, final DishChosenListener listener) {
		boolean show = false;
		if (packagePopupView != null) {
			relatedDishes = DishUtil.getMandatoryItems(dish);

			if (!isEdit && !DishUtil.hasReplaceableMust(dish)) {
				setDishNumFromInput(dish, isEdit);
				savePackageDish(dish, listener, isEdit);
			} else {
				show = fillPackageReplaceList(dish);
				if (show) {
					bindPopupHolder(packagePopupHolder, dish, isEdit, listener);
					resetLineLayout(packagePopupHolder);
					updatePackageDiscountView(dish);
				} else {
					setDishNumFromInput(dish, isEdit);
					savePackageDish(dish, listener, isEdit);
				}
			}
		}

		return show;
	}

	/**
	 * The flag is always hidden; the old price shows only for a discounted portion.
	 */
	private void updatePackageDiscountView(DishViewModel dish) {
		PortionsViewModel portions = dish.getSelectedPortionsModel();
		if (portions != null && portions.isDiscount()) {
			packagePopupHolder.flagView.setVisibility(View.GONE);
			packagePopupHolder.oldPriceView.setVisibility(View.VISIBLE);
		} else {
			packagePopupHolder.flagView.setVisibility(View.GONE);
			packagePopupHolder.oldPriceView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same lazy build as initEditPopup, for the package layout.
	 */
	private void initPackagePopup() {
		if (packagePopupHolder == null || packagePopup == null) {
			if (packagePopupView == null) {
				packagePopupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dish_package_edit_view, null);
				packagePopupView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (packagePopup != null) {
							packagePopup.dismiss();
						}
					}
				});
			}

			bindPackagePopupViews(packagePopupView);
			packagePopup = createPopupWindow(packagePopupView);
			packagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					resetSelection();
				}
			});
		}
	}

	/**
	 * Binds the package popup's views into a fresh PackagePopupHolder; specialDescView is not
	 * bound here.
	 */
	private void bindPackagePopupViews(View root) {
		if (root != null) {
			packagePopupHolder = new PackagePopupHolder();
			packagePopupHolder.curPriceView = (TextView) root
					.findViewById(R.id.tv_dish_price_cur);
			packagePopupHolder.oldPriceView = (TextView) root
					.findViewById(R.id.tv_dish_price_old);
			packagePopupHolder.lineLayout = (LineLayout) root
					.findViewById(R.id.lv_dish_name);
			packagePopupHolder.replaceList = (MListView) root
					.findViewById(R.id.listview_replace);
			packagePopupHolder.nameView = (TextView) root
					.findViewById(R.id.tv_dish_name);
			packagePopupHolder.flagView = (TextView) root
					.findViewById(R.id.tv_info_flag);
			packagePopupHolder.okButton = (Button) root
					.findViewById(R.id.btn_ok);
			packagePopupHolder.okButton = (Button) root
					.findViewById(R.id.btn_ok);
			packagePopupHolder.scrollView = (ScrollView) root
					.findViewById(R.id.scrollview);
			root.findViewById(R.id.btn_pop_close).setOnClickListener(
					closePackagePopupListener);
			root.findViewById(R.id.ll_pop_close).setOnClickListener(
					closePackagePopupListener);
		}
	}

	/**
	 * Returns true when the package has replace groups. packageDishes is filled with the
	 * non-mandatory sub-dishes before the adapter is built, so the first price shown matches the
	 * default choice.
	 */
	private boolean fillPackageReplaceList(final DishViewModel dish) {
		boolean b = false;
		if (dish == null) {
			packagePopupHolder.replaceList.setVisibility(View.GONE);
			packagePopupHolder.replaceList.setAdapter(null);
		} else if (packagePopupHolder.replaceList != null) {
			List<DishPackageReplaceViewModel> relations = DishUtil
					.getPackageReplaceGroups(dish);
			if (relations != null && !relations.isEmpty()) {
				packagePopupHolder.replaceList.setVisibility(View.VISIBLE);
				List<PackageDishInfoViewModel> dishes = collectPackageDishes(dish);
				packageDishes.addAll(dishes);
				updatePackagePrice(dish, true);
				DishPackageReplaceAdapter adapter = new DishPackageReplaceAdapter(
						this, relations, packageDishes);
				adapter
						.setListener(new DishPackageReplaceAdapter.DishReplaceListener() {

							@Override
							public void onReplaceChanged(
									List<PackageDishInfoViewModel> list) {
								// The adapter's list becomes the current selection, and the price
								// is recalculated from it.
								packageDishes = list;
								updatePackagePrice(dish, true);
							}
						});
				PortionsViewModel portions = dish.getSelectedPortionsModel();
				if (portions != null) {
					adapter.setDiscountRate(portions.getDiscount());
				}
				packagePopupHolder.replaceList.setAdapter(adapter);
				b = true;
			} else {
				packagePopupHolder.replaceList.setVisibility(View.GONE);
				packagePopupHolder.replaceList.setAdapter(null);
			}
		}

		return b;
	}

	/**
	 * Keeps sub-dishes whose id matches no mandatory item. Example: sub-dishes A, B, C with B
	 * mandatory give [A, C].
	 */
	private List<PackageDishInfoViewModel> collectPackageDishes(
			DishViewModel dish) {
		List<PackageDishInfoViewModel> result = new ArrayList<PackageDishInfoViewModel>();
		if (dish != null) {
			List<PackageDishInfoViewModel> dishes = dish.getPackageDishList();
			if (dishes != null && !dishes.isEmpty()) {
				for (PackageDishInfoViewModel d : dishes) {
					if (!isRelatedDish(d.getSubDishId())) {
						result.add(d);
					}
				}
			}
		}

		return result;
	}

	/**
	 * An empty id, or no mandatory items, gives false.
	 */
	private boolean isRelatedDish(String dishId) {
		boolean result = false;
		if (!StringUtils.isEmpty(dishId)) {
			if (relatedDishes != null && !relatedDishes.isEmpty()) {
				for (DishViewModel d : relatedDishes) {
					if (dishId.equals(d.getDishId())) {
						return true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * The second item of the returned Pair is a Double array: index 0 is the current price and
	 * index 1 is the original price. isEdit picks the live selection or the dish's stored list.
	 */
	private void updatePackagePrice(DishViewModel dish, boolean isEdit) {
		Pair priceInfo = DishUtil
				.getPackageSelection(dish,
						isEdit ? packageDishes : dish.getPackageDishList(),
						true);

		// The dish's own price is used when no price info is returned.
		double price = dish.getDishPrice();
		if (priceInfo != null) {
			price = ((Double[]) priceInfo.second)[0];
		}

		PortionsViewModel portions = dish.getSelectedPortionsModel();
		String portionsName = "";
		if (portions != null) {
			portionsName = portions.getDishPortions();
		}

		// show
		packagePopupHolder.curPriceView.setText(getString(R.string.rmb_yuan_mark)
				+ StringUtils.formatNumber(priceFormat.format(price))
				+ "/"
				+ portionsName);
		String oldPriceText = getString(R.string.rmb_yuan_mark)
				+ StringUtils.formatNumber(String.valueOf(priceFormat
						.format(((Double[]) priceInfo.second)[1])));
		DensityUtil.setStrikeThrough(0, oldPriceText.length(), oldPriceText,
				packagePopupHolder.oldPriceView);
	}

	/**
	 * The count is written only when adding. Mandatory items are added back to the selection and a
	 * deep copy is stored on the dish, so the clear in resetSelection does not touch the dish. An
	 * empty selection leaves the dish's package list unchanged.
	 */
	private void savePackageDish(final DishViewModel dish,
			final DishChosenListener listener, boolean isEdit) {
		// save dish count
		if (!isEdit) {
			dish.setDishNum(dishNum);
		}

		// save package dishes
		if (packageDishes == null) {
			packageDishes = new ArrayList<PackageDishInfoViewModel>();
		}

		if (!packageDishes.isEmpty()) {
			if (relatedDishes != null && !relatedDishes.isEmpty()) {
				for (DishViewModel d : relatedDishes) {
					PackageDishInfoViewModel newD = new PackageDishInfoViewModel();
					newD.setSubDishId(d.getDishId());
					newD.setSubDishPortions(d.getDishPortions());
					packageDishes.add(newD);
				}
			}

			dish.setPackageDishList(ListUtil.deepCopyList(packageDishes));
		}

		resetSelection();
		if (listener != null) {
			listener.onDishChosen(dish);
		}
	}

	public boolean isOrderEditModeActive() {
		return isOrderEditMode;
	}

	public String getOnlineOrderIdValue() {
		return onlineOrderId;
	}

	/**
	 * Close-button handlers; as field initializers they exist before onCreate binds any popup.
	 */
	private final View.OnClickListener closeEditPopupListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissPopup(editPopup);
		}
	};

	private final View.OnClickListener closePackagePopupListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissPopup(packagePopup);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both popups are dismissed and dropped when the group is destroyed, and each dismissal
		// also runs the selection reset.
		dismissPopup(editPopup);
		editPopup = null;
		dismissPopup(packagePopup);
		packagePopup = null;
	}

	/**
	 * Views shared by both popups, so bindPopupHolder can fill either one.
	 */
	class PopupViewHolder {
		public ScrollView scrollView;
		public TextView nameView;
		public TextView specialDescView;
		public TextView curPriceView;
		public TextView oldPriceView;
		public LineLayout lineLayout;
		public TextView flagView;
		public Button okButton;
	}

	/**
	 * Adds the cooking-method list; this type also tells the OK button to use saveEditedDish.
	 */
	class CookingPopupHolder extends PopupViewHolder {
		private MListView cookingList;
	}

	/**
	 * Adds the package replace list; this type routes the OK button to savePackageDish.
	 */
	class PackagePopupHolder extends PopupViewHolder {
		private MListView replaceList;
	}

}
