/*
 * Binds the cart of selected dishes: name, quantity, price per portion, special-price note,
 * cooking or package note, package sub-rows, and the plus and minus buttons. getView resets the
 * name layout, fills the text, builds the package rows in bindPackageItems, and picks a line model
 * for the name area depending on whether both note lines show; then bindQuantityControls wires the
 * buttons. Prices come from DishUtil, using the activity's dish JSON and the cooking types. A
 * button click changes the DishViewModel's quantity directly, stores the dish and the new number
 * in the button's tags, and calls changeListener with that button.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishPackageReplaceViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.widget.LineLayout;

import java.text.DecimalFormat;
import java.util.List;

public class SelectedDishAdapter extends BaseAdapter {
    /**
     * Used both in the price calculation and to turn a dish's cooking choices into text.
     */
    private final List<CookingTypeModel> cookingTypes;
    private final Context context;
    /**
     * Receives the clicked plus or minus button. It reads the dish from tag R.id.tag_first and the
     * new quantity, a Double, from R.id.tag_second on that view.
     */
    private View.OnClickListener changeListener;
    private List<DishViewModel> dishes;
    /**
     * Supplies getDishJson for DishUtil.calcDishPrice.
     */
    private final DishListActivityGroup activity;
    private final DecimalFormat priceFormat;

    public SelectedDishAdapter(Context context, List<DishViewModel> dishes, List<CookingTypeModel> cookingTypes, DishListActivityGroup activity) {
        this.context = context;
        this.dishes = dishes;
        this.cookingTypes = cookingTypes;
        // "#0.00" always gives two decimals and at least one integer digit: 5 → "5.00", 0.5 →
        // "0.50".
        this.priceFormat = new DecimalFormat("#0.00");
        // Turns off separators, so 1234.5 → "1234.50" rather than a grouped form.
        this.priceFormat.setGroupingUsed(false);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        int count;
        // A null list and an empty list both give 0.
        if(this.dishes != null && !this.dishes.isEmpty()) {
            count = this.dishes.size();
        } else {
            count = 0;
        }

        return count;
    }

    /**
     * Returns null when the list is null or the position is at or past its end.
     */
    public DishViewModel getDish(int position) {
        DishViewModel dish;
        if(this.dishes != null && position < this.dishes.size()) {
            dish = this.dishes.get(position);
        } else {
            dish = null;
        }

        return dish;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.getDish(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // When this is null, only the divider below is updated for the row.
        DishViewModel dish = this.getDish(position);

        final SelectedDishAdapter.DishViewHolder holder;
        if(convertView == null) {
            holder = new SelectedDishAdapter.DishViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.selected_dish_list_item, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_dish_list_name);
            holder.nameLayout = (LineLayout)convertView.findViewById(R.id.lv_dish_name);
            holder.priceText = (TextView)convertView.findViewById(R.id.tv_dish_price_cur);
            holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.lv_item);
            holder.packageContainer = (LinearLayout)convertView.findViewById(R.id.linearlayout_packge_dish_dis);
            holder.reduceButton = (Button)convertView.findViewById(R.id.btn_dish_num_reduce);
            holder.addButton = (Button)convertView.findViewById(R.id.btn_dish_num_add);
            holder.numText = (TextView)convertView.findViewById(R.id.tv_dish_num_dis);
            holder.specialInfoText = (TextView)convertView.findViewById(R.id.tv_special_info);
            holder.cookingText = (TextView)convertView.findViewById(R.id.tv_dish_cooking);
            holder.packageLine = convertView.findViewById(R.id.iv_packge_line);
            holder.divider = convertView.findViewById(R.id.item_divider);
            holder.specialFlag = (TextView)convertView.findViewById(R.id.tv_special_flag);
            holder.packageLayout = (RelativeLayout)convertView.findViewById(R.id.package_layout);
            convertView.setTag(holder);
        } else {
            holder = (DishViewHolder)convertView.getTag();
        }

        // Runs on every bind, new or recycled, before any text is set.
        this.resetLineLayout(holder);
        boolean showSpecialInfo;
        if(dish != null) {
            holder.nameText.setText(dish.DishName);
            if(dish.isConfirmWeight()) {
                holder.numText.setText("1");
            } else {
                holder.numText.setText(StringUtils.formatNumber(String.valueOf(dish.getDishNum())));
            }

            PortionsViewModel portions = dish.getSelectedPortionsModel();
            // Flag, price and info text are reset first, so a recycled row shows none of them
            // unless this dish's portion sets them again.
            holder.specialFlag.setVisibility(View.GONE);
            holder.priceText.setText("");
            holder.specialInfoText.setVisibility(View.GONE);
            if(portions != null) {
                // The price is formatted to two decimals (12.5 → "12.50"), passed through
                // StringUtils.formatNumber, prefixed with the currency mark string, and followed
                // by "/" and the portion name.
                String portionSuffix = "/" + portions.getDishPortions();
                double price = DishUtil.calcDishPrice(this.activity.getDishJson(), dish, this.cookingTypes);
                holder.priceText.setText(this.context.getString(R.string.rmb_yuan_mark) + StringUtils.formatNumber(this.priceFormat.format(price)) + portionSuffix);
                boolean hasPromotion;
                // A promotion counts as present when the dish has a non-empty promotion detail id.
                if(!StringUtils.isEmpty(dish.getPromotionDetailId())) {
                    hasPromotion = true;
                } else {
                    hasPromotion = false;
                }

                // Ends true only for a special-price portion with a non-empty description and no
                // promotion.
                showSpecialInfo = false;
                if(portions.isSpecialPrice()) {
                    // The flag shows for any special-price portion, even when its description
                    // stays hidden.
                    holder.specialFlag.setVisibility(View.VISIBLE);
                    String specialPriceDesc = portions.getSpecialPriceDesc();
                    boolean showDesc;
                    // The special price text is only shown when no promotion applies
                    if(!StringUtils.isEmpty(specialPriceDesc) && !hasPromotion) {
                        showDesc = true;
                    } else {
                        showDesc = false;
                    }

                    showSpecialInfo = showDesc;
                    if(showDesc) {
                        holder.specialInfoText.setText(specialPriceDesc);
                        holder.specialInfoText.setVisibility(View.VISIBLE);
                    } else {
                        holder.specialInfoText.setVisibility(View.GONE);
                    }
                }
            } else {
                showSpecialInfo = false;
            }

            // For package dishes this overwrites the price text set above with the package total.
            this.bindPackageItems(dish, portions, holder, position);
            if(dish.isPackage()) {
                // Package dishes show the package-info title only when they have replace groups;
                // their cooking choices are not shown.
                List<DishPackageReplaceViewModel> replaceGroups = DishUtil.getPackageReplaceGroups(dish);
                if(replaceGroups != null && !replaceGroups.isEmpty()) {
                    holder.cookingText.setText(this.context.getString(R.string.title_packgae_info));
                    holder.cookingText.setVisibility(View.VISIBLE);
                } else {
                    holder.cookingText.setVisibility(View.GONE);
                }
            } else if(StringUtils.isEmpty(dish.getDishCooking())) {
                holder.cookingText.setVisibility(View.GONE);
            } else {
                holder.cookingText.setVisibility(View.VISIBLE);
                String cookingStr = dish.getDishCookingStr(this.cookingTypes);
                boolean hasCookingStr;
                if(!StringUtils.isEmpty(cookingStr)) {
                    hasCookingStr = true;
                } else {
                    hasCookingStr = false;
                }

                if(hasCookingStr) {
                    holder.cookingText.setText(cookingStr);
                } else {
                    holder.cookingText.setText(this.context.getString(R.string.title_cooking));
                }
            }

            boolean showBoth;
            // True only when the special-price line and the cooking line are both visible.
            if(showSpecialInfo && holder.cookingText.getVisibility() == View.VISIBLE) {
                showBoth = true;
            } else {
                showBoth = false;
            }

            this.updateLineModel(showBoth, holder);
            this.bindQuantityControls(holder, dish);
        }

        // The divider is hidden on the first row, so dividers appear only between rows.
        if(position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void resetLineLayout(SelectedDishAdapter.DishViewHolder holder) {
        if(holder.nameLayout != null) {
            holder.nameLayout.resetChildrenWidth();
        }

    }

    /**
     * Line model 0 is used when both note lines show, 1 otherwise.
     */
    private void updateLineModel(boolean showBoth, SelectedDishAdapter.DishViewHolder holder) {
        if(holder != null && holder.nameLayout != null) {
            if(showBoth) {
                holder.nameLayout.setLineModel(0);
            } else {
                holder.nameLayout.setLineModel(1);
            }
        }

    }

    /**
     * Non-package dishes hide the package section. For a package, the Pair's first value is the
     * list of chosen DishViewModels and its second is a Double[] whose element 0 is the package
     * price. Rows already in the container are rebound before any new ones are inflated.
     */
    private void bindPackageItems(DishViewModel dish, PortionsViewModel portions, SelectedDishAdapter.DishViewHolder holder, int position) {
        if(!dish.isPackage()) {
            holder.packageLayout.setVisibility(View.GONE);
        } else {
            Pair selectPackage = dish.getSelectPackageList();
            // The raw Pair is cast here and at the price line below, so values of other types
            // throw ClassCastException.
            List packageDishes = (List)selectPackage.first;
            String portionName;
            if(portions != null) {
                portionName = portions.getDishPortions();
            } else {
                // Null portions give a suffix of just "/".
                portionName = "";
            }

            String portionSuffix = "/" + portionName;
            holder.priceText.setText(this.context.getString(R.string.rmb_yuan_mark) + StringUtils.formatNumber(this.priceFormat.format(((Double[])selectPackage.second)[0])) + portionSuffix);
            int packageCount;
            // An empty package list hides the section but leaves any earlier rows in the
            // container.
            if((packageCount = packageDishes.size()) > 0) {
                holder.packageLayout.setVisibility(View.VISIBLE);
                // Taken before rows are added, so new rows count neither for reuse nor for
                // trimming.
                int childCount = holder.packageContainer.getChildCount();

                // Reuse the package rows already in the container, inflate the missing ones
                for(int index = 0; index < packageCount; ++index) {
                    boolean inflated = false;
                    SelectedDishAdapter.PackageViewHolder packageHolder;
                    View itemView;
                    // An index below childCount rebinds the existing child through the
                    // PackageViewHolder in its tag.
                    if(index < childCount) {
                        itemView = holder.packageContainer.getChildAt(index);
                        packageHolder = (SelectedDishAdapter.PackageViewHolder)itemView.getTag();
                        LogUtil.logDebug("SelectedDishAdapter", "cache view --" + position + "    " + index);
                    } else {
                        packageHolder = new SelectedDishAdapter.PackageViewHolder();
                        itemView = null;
                    }

                    if(itemView == null) {
                        itemView = LayoutInflater.from(this.context).inflate(R.layout.ordering_dish_package_item, null);
                        packageHolder.packageNameText = (TextView)itemView.findViewById(R.id.tv_dish_package_name);
                        packageHolder.packageNumText = (TextView)itemView.findViewById(R.id.tv_dish_package_num);
                        itemView.setTag(packageHolder);
                        inflated = true;
                    }

                    DishViewModel packageDish;
                    // A null entry binds no text and adds no row.
                    if((packageDish = (DishViewModel)packageDishes.get(index)) != null) {
                        TextView textView = packageHolder.packageNameText;
                        textView.setText(packageDish.DishName);
                        textView = packageHolder.packageNumText;
                        // The text is the formatted number immediately followed by the portion
                        // name, with no separator.
                        StringBuilder numBuilder = (new StringBuilder()).append(StringUtils.formatNumber(String.valueOf(packageDish.getDishNum())));
                        textView.setText(numBuilder.append(packageDish.getDishPortions()).toString());
                        // Only freshly inflated rows are added, appended in index order; reused
                        // rows are already children.
                        if(inflated || childCount == 0 || index > childCount) {
                            LogUtil.logDebug("SelectedDishAdapter", "add view --" + position + "    " + index);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            holder.packageContainer.addView(itemView, params);
                        }
                    }
                }

                int removeCount;
                // Trims surplus rows: a container with 5 rows and a package with 3 dishes removes
                // 2 rows, starting at index 3.
                if(childCount > packageCount) {
                    removeCount = childCount - packageCount;
                    LogUtil.logDebug("SelectedDishAdapter", "remove view --" + packageCount + "    " + removeCount);
                    holder.packageContainer.removeViews(packageCount, removeCount);
                }
            } else {
                holder.packageLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Makes new listeners on every bind, capturing this holder and dish, so a recycled row acts on
     * the dish it now shows.
     */
    private void bindQuantityControls(final SelectedDishAdapter.DishViewHolder holder, final DishViewModel dish) {
        if(dish != null) {
            holder.numText.setText(StringUtils.formatNumber(String.valueOf(dish.getDishNum())));
            holder.addButton.setVisibility(View.VISIBLE);
            this.updateButtonStates(holder, dish);
            holder.reduceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double dishNum = dish.getDishNum();
                    // At zero, a tap does nothing and the listener is not called.
                    if(dishNum > 0.0D) {
                        double newNum = dishNum - 1.0D;
                        // Going from 1 to 0, the model and the text keep 1, but the listener is
                        // still called with 0 in tag_second.
                        if(newNum > 0.0D) {
                            holder.numText.setText(StringUtils.formatNumber(String.valueOf(newNum)));
                            dish.setDishNum(newNum);
                            SelectedDishAdapter.this.updateButtonStates(holder, dish);
                        }

                        if(SelectedDishAdapter.this.changeListener != null) {
                            // The tags are set before onClick, so the listener reads them from the
                            // view it receives.
                            holder.reduceButton.setTag(R.id.tag_first, dish);
                            holder.reduceButton.setTag(R.id.tag_second, newNum);
                            SelectedDishAdapter.this.changeListener.onClick(view);
                        }
                    }

                }
            });
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double dishNum = dish.getDishNum();
                    // Capped at 99: 98 becomes 99, and then updateButtonStates disables the plus
                    // button.
                    if(dishNum < 99.0D) {
                        double newNum = dishNum + 1.0D;
                        holder.numText.setText(StringUtils.formatNumber(String.valueOf(newNum)));
                        dish.setDishNum(newNum);
                        SelectedDishAdapter.this.updateButtonStates(holder, dish);
                        if(SelectedDishAdapter.this.changeListener != null) {
                            holder.addButton.setTag(R.id.tag_second, newNum);
                            holder.addButton.setTag(R.id.tag_first, dish);
                            SelectedDishAdapter.this.changeListener.onClick(view);
                        }
                    }

                }
            });
        }

    }

    /**
     * Branch order matters: exactly 0 and exactly 99 are checked before weighed dishes. A weighed
     * dish with any positive amount, such as 0.5, gets minus on and plus off. All other amounts
     * enable both buttons.
     */
    private void updateButtonStates(SelectedDishAdapter.DishViewHolder holder, DishViewModel dish) {
        if(dish != null) {
            double dishNum = dish.getDishNum();
            if(dishNum == 0.0D) {
                holder.reduceButton.setEnabled(false);
                holder.addButton.setEnabled(true);
            } else if(dishNum == 99.0D) {
                holder.reduceButton.setEnabled(true);
                holder.addButton.setEnabled(false);
            } else if(dish.isConfirmWeight() && dishNum > 0.0D) {
                holder.reduceButton.setEnabled(true);
                holder.addButton.setEnabled(false);
            } else {
                holder.reduceButton.setEnabled(true);
                holder.addButton.setEnabled(true);
            }
        }

    }

    /**
     * Read at click time; a null listener means quantity changes are not reported.
     */
    public void setChangeListener(View.OnClickListener listener) {
        this.changeListener = listener;
    }


    /**
     * Holds one package sub-row's name and amount views, kept in that row's tag.
     */
    class PackageViewHolder {

        TextView packageNameText;
        TextView packageNumText;
    }

    /**
     * Caches the child views of one selected-dish row, kept in the row's tag.
     */
    class DishViewHolder {

        Button addButton;
        LinearLayout itemLayout;
        TextView nameText;
        TextView numText;
        TextView priceText;
        TextView specialInfoText;
        TextView specialFlag;
        Button reduceButton;
        RelativeLayout packageLayout;
        LinearLayout packageContainer;
        TextView cookingText;
        View divider;
        LineLayout nameLayout;
        View packageLine;
    }
}
