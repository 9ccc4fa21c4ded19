/*
 * Binds ordered dishes to detail rows showing name with taste, quantity, price, cooking note,
 * special-price note and flag, plus a nested list of contained dishes for package dishes. getView
 * takes the holder from the row tag, sets the simple texts, then calls bindPackageDishes. That
 * method finds the package entry whose PackageOrderDishId matches the dish's order dish id and
 * syncs the nested container's child views with it, reusing children already present. The
 * LineLayout is reset before binding and given a line model afterwards. displayMode and unitMode
 * only change how weighed dishes show quantity and price.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishForPackgeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishViewModel;
import com.rallefen.pmh.widget.HorizontalSpitLine;
import com.rallefen.pmh.widget.LineLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DishOrderDetailAdapter extends BaseAdapter{

    /**
     * Pattern "#0.##" keeps at least one integer digit and at most two decimals, so 2.0 formats as
     * "2" and 1.5 as "1.5".
     */
    private final DecimalFormat decimalFormat;
    private final ArrayList<DishViewModel> dishes;
    /**
     * Never null after construction: a null argument becomes an empty list, so the lookup in
     * bindPackageDishes simply finds no entry.
     */
    private final List<PackageDishViewModel> packageDishes; //套餐上的食物列表
    private final Context context;
    /**
     * Only compared with 99, and only for weighed dishes.
     */
    private int displayMode;
    /**
     * Only compared with 1, and only for weighed dishes while displayMode is 99.
     */
    private final int unitMode;
    /**
     * Every id looked up in getView is read from views inflated from this layout.
     */
    private int layoutResId;

    @Override
    public Object getItem(int position) {
        return getDish(position);
    }
    /**
     *
     * @param context 当前所处的运行环境
     * @param dishes 页面显示的食物列表数据
     * @param packageDishes 套餐上的食物列表，如果当前餐馆无套餐，可以传入空值
     * @param displayMode 显示模式
     * @param unitMode 数量单位模式
     */
    public DishOrderDetailAdapter(Context context, ArrayList<DishViewModel> dishes, List<PackageDishViewModel> packageDishes,
    		int displayMode, int unitMode) {
        this.context = context;
        this.dishes = dishes;
        this.displayMode = displayMode;
        decimalFormat = new DecimalFormat("#0.##");
        this.packageDishes = packageDishes == null ? new ArrayList<PackageDishViewModel>() : packageDishes;
        this.unitMode = unitMode;
        layoutResId = R.layout.dish_order_detail;//默认布局
    }
    
    /**
     * Takes effect when rows are next bound.
     */
    public void setDisplayMode(int displayMode) {
    	this.displayMode = displayMode;
    }
    
    
    @Override
    public int getCount() {
        return dishes == null ? 0 : dishes.size();
    }

    /**
     * 获取指定顺序的食物对象
     * @param position 指定食物对象所在的索引位置
     * @return the dish object of the specified position
     */

    public DishViewModel getDish(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishItemHolder holder;
        //获取食物
        DishViewModel currentDish = getDish(position);

        // Lookups run only for a new row. A recycled row comes back with its previous dish's
        // state, so each view below is set in both branches of every condition.
        if (convertView == null) {
            holder = new DishItemHolder();
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_ordering_submit_dishname);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_ordering_submit_dishnum);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_ordering_submit_dishprice);
            holder.specialPriceView = (TextView) convertView.findViewById(R.id.tv_ordering_submit_special_price);
            holder.cookingView = (TextView) convertView.findViewById(R.id.tv_ordering_submit_dish_cooking);
            holder.specialFlagView = (TextView) convertView.findViewById(R.id.tv_special_flag);
            
            //套餐加载
            holder.splitLine = (HorizontalSpitLine) convertView.findViewById(R.id.view_horivital_spit_line);
            holder.packageLayout = (RelativeLayout) convertView.findViewById(R.id.package_layout);
            holder.packageContainer = (LinearLayout) convertView.findViewById(R.id.linearlayout_packge_dish_dis);
            holder.promotionSplitLine = (HorizontalSpitLine) convertView.findViewById(R.id.view_horivital_spit_line_promotion);
            // This view may be missing from the layout; resetLineLayout and setLineStyle both
            // return without action when it is null.
            holder.lineLayout = (LineLayout) convertView.findViewById(R.id.ll);
			holder.dividerView = convertView.findViewById(R.id.item_divider);
            convertView.setTag(holder);
        } else {
            holder = (DishItemHolder) convertView.getTag();
        }
        // Runs before any text on the recycled row is changed; setLineStyle later picks the model
        // for the new content.
        resetLineLayout(holder);
        boolean isShowCooking = false;		//是否显示做法
        boolean isShowSpecialPrice = false;		//是否显示特价
        
        // Only the exact value 1 shows the special-price flag.
        if (currentDish.IsSpecialPrice == 1) {
        	holder.specialFlagView.setVisibility(View.VISIBLE);
        } else {
        	holder.specialFlagView.setVisibility(View.GONE);
        }

        String cooking = currentDish.getDishCookingDesc();
        
        // A description that StringUtils.isEmpty reports as empty hides the cooking view;
        // otherwise the view is shown with that text.
        isShowCooking = !StringUtils.isEmpty(cooking);
        if (!isShowCooking) {
        	holder.cookingView.setVisibility(View.GONE);
        } else {
        	holder.cookingView.setVisibility(View.VISIBLE);
        	holder.cookingView.setText(cooking);
        }
        
        String specialPriceDesc =currentDish.getSpecialPriceDesc();
        isShowSpecialPrice = !StringUtils.isEmpty(specialPriceDesc);
        if (isShowSpecialPrice) {
        	holder.specialPriceView.setVisibility(View.VISIBLE);
        	holder.specialPriceView.setText(specialPriceDesc);
        } else {
        	holder.specialPriceView.setVisibility(View.GONE);
        }
        
        //绑定套餐是否有添加
        boolean isAddPackge = bindPackageDishes(currentDish, holder, position);
        
        // The split line appears only for a package dish for which bindPackageDishes found a
        // matching entry with at least one nested dish.
        if (currentDish.isPackage() && isAddPackge) {	//是套餐
			holder.splitLine.setVisibility(View.VISIBLE);
		} else {
			holder.splitLine.setVisibility(View.GONE);
		}
        //如果是最后一项，则不显示分割线
		if(position+1==getCount()){
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		
		// Line model 0 is used when both the cooking and the special-price notes are shown, and
		// model 1 otherwise.
		boolean hasCookingAndSpecialPrice = isShowCooking && isShowSpecialPrice;	//是否有SpecialPrice和做法
        setLineStyle(hasCookingAndSpecialPrice, holder);
        
        // The taste is appended in full-width parentheses unless it is empty or equals the
        // default_msg string, so name "A" with taste "B" shows "A（B）".
        if(!StringUtils.isEmpty(currentDish.getDishTaste()) && !context.getString(R.string.default_msg).equals(currentDish.getDishTaste())) {
        	holder.nameView.setText(currentDish.getDishName() + "（" + currentDish.getDishTaste() + "）");
        } else {
        	holder.nameView.setText(currentDish.getDishName());
        }

        // Weighed dishes have getIsConfirmWeight equal to 1. Under displayMode 99 they show a
        // quantity and price; in any other mode the quantity is replaced by the
        // order_detail_weight label while the price is still shown.
        if (currentDish.getIsConfirmWeight()==1) {//称重商品
        	double sum=0;
        	if(displayMode== 99) {
        		sum = currentDish.getDishNum();
        		// With a unitMode other than 1, a quantity of 1.5 shows as the unit mark followed
        		// by "1.5". With unitMode 1 it shows as "1.5" followed by the portion text.
        		if (unitMode != 1) {
        			holder.numView.setText(context.getResources().getString(R.string.order_detail_dish_unit_mark)
        					+ StringUtils.formatNumber(decimalFormat.format(currentDish.getDishNum())));
                } else {
                	holder.numView.setText(StringUtils.formatNumber(decimalFormat.format(sum)) + currentDish.getDishPortions());
                }
        		holder.priceView.setVisibility(View.VISIBLE);
        		double price = currentDish.getDishPrice();
        		if (!StringUtils.isEmpty(currentDish.getDishPortions())) {
        			// The "/" and portion are joined before formatNumber, so price 12.5 with
        			// portion P passes "12.5/P" to it.
        			holder.priceView.setText(context.getString(R.string.rmb_yuan_mark) + 
        					StringUtils.formatNumber(decimalFormat.format(price) + "/" + currentDish.getDishPortions()));
        		} else {
        			// Without portions, the currency mark and amount are shown with no unit.
        			holder.priceView.setText(context.getString(R.string.rmb_yuan_mark) + 
        					StringUtils.formatNumber(decimalFormat.format(price)));
        		}
        	} else {
        		// No quantity is shown outside displayMode 99; the label stands in its place.
        		holder.numView.setText(context.getResources().getString(R.string.order_detail_weight));
            	holder.priceView.setVisibility(View.VISIBLE);
            	String priceStr = "";
            	
            	if(!StringUtils.isEmpty(currentDish.getDishPortions())) {
            		priceStr =  context.getString(R.string.rmb_yuan_mark) + 
        					StringUtils.formatNumber(decimalFormat.format(currentDish.getDishPrice())) 
        					+ "/" + currentDish.getDishPortions();
            	} else {
            		priceStr =  context.getString(R.string.rmb_yuan_mark) + 
        					StringUtils.formatNumber(decimalFormat.format(currentDish.getDishPrice()));
            	}
            	holder.priceView.setText(priceStr);
            }
        	 
        } else {
        	// Non-weighed dishes always get the unit-mark prefix whatever unitMode is, so a
        	// quantity of 2.0 shows as the mark followed by "2".
        	holder.numView.setText(context.getResources().getString(R.string.order_detail_dish_unit_mark)
        			+ StringUtils.formatNumber(decimalFormat.format(currentDish.getDishNum())));
        	holder.priceView.setVisibility(View.VISIBLE);
        	double price = currentDish.getDishPrice();
        	
        	if (!StringUtils.isEmpty(currentDish.getDishPortions())) {
    			holder.priceView.setText(context.getString(R.string.rmb_yuan_mark) + 
    					StringUtils.formatNumber(decimalFormat.format(price) + "/" + currentDish.getDishPortions()));
    		} else {
    			holder.priceView.setText(context.getString(R.string.rmb_yuan_mark) + 
    					StringUtils.formatNumber(decimalFormat.format(price)));
    		}
        }
        return convertView;
    }

    /**
     * Created once per inflated row and stored in its tag. Nested package child views carry their
     * own PackageItemHolder tags.
     */
    class DishItemHolder {
        TextView nameView;	//商品名称
        TextView numView;	//商品数量
        TextView priceView;	//商品价格
        TextView specialPriceView;	//商品特价
        TextView cookingView;//商品做法
        TextView specialFlagView;//特价标示
        
        //套餐的部分
        HorizontalSpitLine splitLine;	//分割线
        View dividerView;				//分隔线的标示
        LinearLayout packageContainer;	//套餐容器
        RelativeLayout packageLayout;	//套餐布局
        
        HorizontalSpitLine promotionSplitLine;
        LineLayout lineLayout;
    }
    
    /**
     * Stored as the tag of each nested child view, so bindPackageDishes can rebind a reused child
     * without looking up its views again.
     */
    class PackageItemHolder {
    	TextView nameView;		//套餐名字
    	TextView numView;		//套餐的数量
    }
    
    /**
    *
    * 绑定套餐的数据
    * @param currentDish  当前菜品
    * @param holder 当前item的holder
    * @param dishPosition 当前点菜在菜列表中的位置
    * @return 是否绑定了数据  
    */
    
    private boolean bindPackageDishes(DishViewModel currentDish, DishItemHolder holder, int dishPosition){
    	
    	//绑定套餐上的食物信息
    	if (currentDish.isPackage() && !StringUtils.isEmpty(currentDish.getDishId())) {
    		PackageDishViewModel currentPackageDish = null;
    		// The layout is shown as soon as the dish qualifies; if no matching entry is found it
    		// is hidden again below.
    		holder.packageLayout.setVisibility(View.VISIBLE);
    		//找出对应的套餐信息
    		for (PackageDishViewModel packageDishItem : packageDishes) {
				// The first match wins, the comparison ignores case, and entries with a null id
				// are skipped.
				if (packageDishItem.PackageOrderDishId != null 
						&& packageDishItem.PackageOrderDishId.equalsIgnoreCase(currentDish.getOrderDishId())) {
					currentPackageDish = packageDishItem;
					break;
				}
			}
    		if (currentPackageDish != null) {
    			int newChildCount = currentPackageDish.PackageDishs.size();
    			int oldChildCount = holder.packageContainer.getChildCount();
    			// Follows the entry's dish count, not the number of child views left in the
    			// container.
    			boolean hasDish = newChildCount > 0 ? true : false;
    			
    			for (int i = 0; i < newChildCount; i++) {
    				PackageItemHolder packageItemHolder = new PackageItemHolder();
    				boolean bNewView = false;
    				View packageItemView = null;
					// Children at indices below the old count are reused with their tagged holder.
					// Only a new index gets an inflated view, and the holder made at the top of
					// the loop is filled in only in that case.
					if (i < oldChildCount) {
						packageItemView = holder.packageContainer.getChildAt(i);
						packageItemHolder = (PackageItemHolder) packageItemView.getTag();
					}
					if (packageItemView == null) {
						bNewView = true;
						packageItemView = LayoutInflater.from(context).inflate(R.layout.ordering_dish_package_item, null);
						packageItemHolder.nameView = (TextView) packageItemView.findViewById(R.id.tv_dish_package_name);
	    				packageItemHolder.numView = (TextView) packageItemView.findViewById(R.id.tv_dish_package_num);
	    				packageItemView.setTag(packageItemHolder);
					} 
					else {
						bNewView = false;
					}
					//菜名+数量
					DishForPackgeViewModel packageDish = currentPackageDish.PackageDishs.get(i);
					// Null entries are not bound.
					if (packageDish != null) {
						packageItemHolder.nameView.setText(packageDish.DishName);
	    				// The quantity is the formatted number followed by the portion, so DishNum
	    				// 2 with portion P shows "2P"; a null portion clears the quantity text.
	    				if (packageDish.DishPortions != null) {
	    					DecimalFormat formater = new DecimalFormat("#0.##");
	    					String str = formater.format(packageDish.DishNum);
	    					packageItemHolder.numView.setText(str + packageDish.DishPortions);
	    				} else {
	    					packageItemHolder.numView.setText("");
	    				}
	    				// New views are appended at the end at full width and wrapped height;
	    				// reused children are already attached.
	    				if (bNewView || oldChildCount == 0 || i > oldChildCount) {
    						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    								LinearLayout.LayoutParams.MATCH_PARENT, 
    								LinearLayout.LayoutParams.WRAP_CONTENT);
        					holder.packageContainer.addView(packageItemView, params);
	    				}
					}
    			}
    			// Surplus children left over from the row's previous dish are removed: with 5 old
    			// children and 3 new entries, the views at indices 3 and 4 go.
    			if (oldChildCount > newChildCount) {
    				holder.packageContainer.removeViews(newChildCount, oldChildCount - newChildCount);
    			}
    			// The container is hidden when it ends up with no children.
    			if(holder.packageContainer.getChildCount()>0){
    				holder.packageContainer.setVisibility(View.VISIBLE);
    			}else{
    				holder.packageContainer.setVisibility(View.GONE);
    			}
    			
    			return hasDish;
    			
			} else {
				// A dish with no matching package entry hides the package layout and reports
				// false, so getView also hides the split line.
				holder.packageLayout.setVisibility(View.GONE);
				return false;
			}
    		
		} else {
			// The same path is taken for non-package dishes and for package dishes with an empty
			// id.
			holder.packageLayout.setVisibility(View.GONE);
			return false;
		}
    }
    
    /**
     * Skips the reset when the layout has no R.id.ll view.
     */
    private void resetLineLayout(DishItemHolder holder){
    	if (holder.lineLayout != null) {
    		holder.lineLayout.resetChildrenWidth();
		}
    }
    
    /**
     * Does nothing when the holder or its line layout is null.
     */
    private void setLineStyle(boolean hasCookingAndSpecialPrice, DishItemHolder holder) {
    	if (holder == null || holder.lineLayout == null) {
			return;
		}
		if (hasCookingAndSpecialPrice) {
			holder.lineLayout.setLineModel(0);
		} else {
			holder.lineLayout.setLineModel(1);
		}
    }
}
