/*
 * Shows the replaceable slots of a dish package. Each row is a group of dish chips whose first
 * dish is the group's base dish, and the chosen dishes are recorded in dishMap. The constructor
 * seeds dishMap by subDishId. getView labels the row by its state, and bindDishes builds the chips
 * and styles them through isDishSelected. In state 0 a group without an entry gets its first dish
 * recorded as the default; a selected chip can't be cleared by tapping. State 1 allows one choice
 * or none, and state 2 allows several. Taps go through applySelection or remove entries, then
 * publishSelection copies dishMap's values for the DishReplaceListener, and notifyDataSetChanged
 * restyles the rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.widget.FlowLayout;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishForPackgeViewModel;
import com.rallefen.pmh.model.viewmodel.DishPackageReplaceViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishInfoViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DishPackageReplaceAdapter extends BaseAdapter
{
    /* 布局文件 */
    private final int                     layoutRes = R.layout.dish_package_replace_list;

    /* 上下文 */
    private Context                       context;

    /* 布局填充器 */
    private LayoutInflater                inflater;

    /* 数据源 */
    private List<DishPackageReplaceViewModel> replaceList;

    /**
     * A reused buffer that publishSelection refills from dishMap and hands to the listener.
     */
    private List<PackageDishInfoViewModel>    selectedDishes;
    /**
     * In states 0 and 1 it holds one entry per group, keyed by the base dish id; in state 2 it
     * holds one entry per chosen dish, keyed by that dish's own id.
     */
    private Map<String, PackageDishInfoViewModel> dishMap;

    /* 折扣百分比 */
    private int                           discountRate = 100;

    /* 格式化价格 */
    private DecimalFormat                 priceFormat;

    /* 监听器 */
    private DishReplaceListener           listener;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param replaceList 数据源
     */
    public DishPackageReplaceAdapter(Context context, List<DishPackageReplaceViewModel> replaceList, List<PackageDishInfoViewModel> packageReplaceList)
    {
        this.context = context;
        this.replaceList = replaceList;

        inflater = LayoutInflater.from(this.context);
        // Two fixed decimals and no grouping, so 2 formats as "2.00".
        priceFormat = new DecimalFormat("#0.00");
        priceFormat.setGroupingUsed(false);
        
        selectedDishes = new ArrayList<PackageDishInfoViewModel>();
        dishMap = new HashMap<String, PackageDishInfoViewModel>();
        // With no seed entries the map starts empty, so state 0 groups fall back to their first
        // dish when bound.
        if (packageReplaceList == null || packageReplaceList.isEmpty())
        {
            return;
        }
        for (PackageDishInfoViewModel model : packageReplaceList)
        {
            // When two entries share a subDishId, the later one overwrites the earlier.
            dishMap.put(model.getSubDishId(), model);
        }
    }

    @Override
    public int getCount()
    {
        // A null source counts as zero rows.
        return null != this.replaceList ? replaceList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return getReplaceAt(position);
    }

    public DishPackageReplaceViewModel getReplaceAt(int position)
    {
        // Null for a null or empty source; any other out-of-range position throws from List.get.
        return null != this.replaceList && !this.replaceList.isEmpty() ? this.replaceList.get(position)
            : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DishTypeHolder holder = null;
        if (null == convertView)
        {
            convertView = inflater.inflate(layoutRes, null);

            holder = new DishTypeHolder();
            holder.flowLayout = (FlowLayout) convertView.findViewById(R.id.fl_dish_item);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.typeInfoView = (TextView) convertView.findViewById(R.id.tv_type_info);
            convertView.setTag(holder);
        }
        else
        {
            holder = (DishTypeHolder) convertView.getTag();
        }

        DishPackageReplaceViewModel drpvm = this.getReplaceAt(position);
        // The name is made visible on every bind because state 2 hides it and the row may be
        // recycled.
        holder.typeNameView.setVisibility(View.VISIBLE);
        if (null != drpvm)
        {
            List<DishForPackgeViewModel> dishList = drpvm.getDishList();
            int state = drpvm.getState();
            if (null != dishList && !dishList.isEmpty())
            {
                int size = dishList.size();
                // The header formats select_type with the group's dish count.
                holder.typeNameView.setText(context.getString(R.string.select_type, size));

                switch (state)
                {
                    case 0:
                        holder.typeInfoView.setText(R.string.must_select_type);
                        break;
                    case 1:
                        holder.typeInfoView.setText(R.string.can_select_type);
                        break;
                    case 2:
                        // State 2 hides the name line and picks its hint by dish count: one dish
                        // uses can_select_type, more use multi_select_type.
                        holder.typeNameView.setVisibility(View.GONE);
                        if (1 == size)
                        {
                            holder.typeInfoView.setText(R.string.can_select_type);
                        }
                        else
                        {
                            holder.typeInfoView.setText(R.string.multi_select_type);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Runs even for a null or empty list, so a recycled row's old chips are cleared.
            this.bindDishes(holder, dishList, state);
        }

        // Binding the last row publishes the map, including any state 0 defaults added while
        // binding; this happens only when that row is actually bound.
        if (position == this.getCount() - 1)
        {
            publishSelection();
        }

        return convertView;
    }

    /**
     * 绑定菜列表
     * 
     * @param holder
     * @param dishList
     * @param state
     */
    private void bindDishes(DishTypeHolder holder, List<DishForPackgeViewModel> dishList, int state)
    {
        if (null == dishList || dishList.isEmpty())
        {
            holder.flowLayout.removeAllViews();
            return;
        }

        final int size = dishList.size();
        final int count = holder.flowLayout.getChildCount();
        
        // The first dish's id is the group key for states 0 and 1 and the base that taps compare
        // against; a null first dish leaves the key empty.
        DishForPackgeViewModel model = dishList.get(0);
        String id = "";
        if (model != null)
        {
            id = model.getDishId();
        }

        for (int i = 0; i < size; i++)
        {
            // This fresh holder is kept only for a newly inflated chip; a reused chip uses the one
            // under tag_first.
            DishItemHolder dih = new DishItemHolder();
            View v = null;

            boolean isCreate = false;
            if (i < count)
            {
                v = holder.flowLayout.getChildAt(i);
                dih = (DishItemHolder) v.getTag(R.id.tag_first);
            }

            if (null == v)
            {
                isCreate = true;
                v = inflater.inflate(R.layout.dish_cooking_item, null);
                dih.nameView = (TextView) v.findViewById(R.id.tv_cooking_name);
                dih.infoView = (TextView) v.findViewById(R.id.tv_cooking_info);
                v.setTag(R.id.tag_first, dih);
            }

            DishForPackgeViewModel dfpvm = dishList.get(i);
            if (null != dfpvm)
            {
                double num = dfpvm.getDishNum();
                // A quantity other than 1 prefixes the name: 2 with "Rice" gives
                // StringUtils.formatNumber("2.00") followed by "*Rice".
                if (num != 1)
                {
                    dih.nameView.setText(new StringBuilder(String.valueOf(StringUtils.formatNumber(String.valueOf(priceFormat.format(num))))).append("*")
                        .append(dfpvm.getDishName()).toString());
                }
                else
                {
                    dih.nameView.setText(dfpvm.getDishName());
                }

                // The extra price is scaled by the percentage: 5.0 at rate 80 becomes 4.0 and
                // shows "+¥" with the formatted "4.00". Zero or negative prices hide the text.
                double price = dfpvm.getAddPrice() * (this.discountRate / 100d);
                if (price > 0)
                {
                    dih.infoView.setText("+¥" + StringUtils.formatNumber(String.valueOf(priceFormat.format(price))));
                    dih.infoView.setVisibility(View.VISIBLE);
                }
                else
                {
                    dih.infoView.setVisibility(View.GONE);
                }
                
                // In states 0 and 1, a group with no entry shows every chip unselected, except in
                // state 0, where the first chip is recorded and styled as chosen. That call puts
                // the group key into dishMap, so the later chips in the same pass take the
                // isDishSelected branch.
                if (2 != state && !this.dishMap.containsKey(id))
                {
                    if (0 == state && 0 == i)
                    {
                        applySelection(dfpvm, null, state);
                        applyItemStyle(dih, v, true);
                    }
                    else
                    {
                        applyItemStyle(dih, v, false);
                    }
                }
                else
                {
                    /* 判断选中状态 */
                    boolean selected = this.isDishSelected(id, dfpvm, state);
                    if (selected)
                    {
                        applyItemStyle(dih, v, true);
                    }
                    else
                    {
                        applyItemStyle(dih, v, false);
                    }
                }

                // The dish, state and base dish ride on the chip, so the handler acts on what this
                // reused view currently shows.
                v.setTag(R.id.tag_second, dfpvm);
                v.setTag(R.id.tag_third, state);
                v.setTag(R.id.tag_fourth, dishList.get(0));
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        DishForPackgeViewModel bigDish = (DishForPackgeViewModel) view.getTag(R.id.tag_fourth);
                        
                        DishForPackgeViewModel dishModel = (DishForPackgeViewModel) view.getTag(R.id.tag_second);
                        // The state was stored boxed and is unboxed here.
                        int state = (Integer) view.getTag(R.id.tag_third);
                        
                        String bigId = dishModel.getDishId();
                        
                        // A tap on a chip that is already selected clears the group's entry in
                        // state 1 and that dish's own entry in state 2. In state 0 it returns
                        // without publishing, so a forced choice can change but never be removed.
                        if (bigDish != null && isDishSelected(bigDish.getDishId(), dishModel, state))
                        {
                            if (1 == state)
                            {
                                dishMap.remove(bigDish.getDishId());
                            }
                            else if (2 == state)
                            {
                                dishMap.remove(bigId);
                            }
                            else
                            {
                                return;
                            }
                        }
                        else
                        {
                            // Any other tap records the dish, and in states 0 and 1 it replaces
                            // the group's earlier choice.
                            applySelection(dishModel, bigDish, state);
                        }

                        // The listener gets the new selection first, then the rows are redrawn to
                        // match.
                        publishSelection();

                        notifyDataSetChanged();
                    }
                });
                
                // Reused chips are already children; only newly inflated ones are appended with
                // wrap-content size.
                if (false == isCreate && 0 != count && i <= count)
                {
                    continue;
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.flowLayout.addView(v, lp);
            }
        }

        // Drops chips left over from a group that had more dishes.
        if (count > size)
        {
            holder.flowLayout.removeViews(size, count - size);
        }
    }

    /**
     * Returns false for a null dish or empty id. In state 2 a dish is selected when its own id is
     * a key. Otherwise the group's entry under dishId must exist, and its getSelectDishId must
     * equal the dish's id.
     */
    private boolean isDishSelected(String dishId, DishForPackgeViewModel selectedModel, int state)
    {
        String id = selectedModel == null ? null : selectedModel.getDishId();
        if (selectedModel == null || StringUtils.isEmpty(id))
        {
            return false;
        }

        String dishMenuId = id;
        if (state == 2)
        {
            return dishMap.containsKey(dishMenuId);
        }
        else
        {
            if (StringUtils.isEmpty(dishId) || !dishMap.containsKey(dishId))
            {
                return false;
            }
            PackageDishInfoViewModel model = dishMap.get(dishId);
            return model != null && id.equals(model.getSelectDishId());
        }
    }

    private void applySelection(DishForPackgeViewModel selectedModel, DishForPackgeViewModel bigModel, int state)
    {
        if (selectedModel == null)
        {
            return;
        }
        
        // Each call builds a new entry, which replaces the old one rather than editing it.
        PackageDishInfoViewModel model = new PackageDishInfoViewModel();
        String selectId = selectedModel.getDishId();
        
        // With no base dish, a tap on the base dish itself, or state 2, the entry is keyed by the
        // tapped dish and holds only its id and portions. Otherwise it is keyed by the base: base
        // "A" and tapped "B" give key "A", with A as the sub dish and B as the replacement.
        if (bigModel == null || selectId.equals(bigModel.getDishId())
            || state == 2)
        {
            String id = selectId;
            model.setSubDishId(id);
            model.setSubDishPortions(selectedModel.getDishPortions());
            dishMap.remove(id);
            dishMap.put(id, model);
            return;
        }
        
        if (bigModel != null)
        {
            model.setSubDishId(bigModel.getDishId());
            model.setSubDishPortions(bigModel.getDishPortions());
            model.setReplaceDishId(selectId);
            model.setReplaceDishPortions(selectedModel.getDishPortions());
            dishMap.remove(bigModel.getDishId());
            dishMap.put(bigModel.getDishId(), model);
        }
    }

    /**
     * Without a listener nothing is copied. HashMap defines no value order, so the published list
     * may not follow row order.
     */
    private void publishSelection()
    {
        if (listener != null)
        {
            selectedDishes.clear();
            Iterator<PackageDishInfoViewModel> iterator = dishMap.values().iterator();
            while (iterator.hasNext())
            {
                selectedDishes.add(iterator.next());
            }
            listener.onReplaceChanged(selectedDishes);
            return;
        }
    }
    
    /**
     * 设置item状态
     * 
     * @param holder holder对象
     * @param itemView item对象
     * @param isSelected 是否被选中
     */
    private void applyItemStyle(DishItemHolder holder, View itemView, boolean isSelected)
    {
        // Both branches set both text colors and the background, so a recycled chip never keeps
        // the other look.
        if (isSelected)
        {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_input_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.text_input_color));
            itemView.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.diancai_tanceng_anniuxuanzhong_down));
        }
        else
        {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.other_item_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.other_item_color));
            itemView.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.diancai_tanceng_anniumoren_up));
        }
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void setListener(DishReplaceListener listener)
    {
        this.listener = listener;
    }

    /**
     * 设置折扣百分比
     * 
     * @param discountRate
     */
    public void setDiscountRate(int discountRate)
    {
        // Applied to extra prices at the next bind. The default of 100 shows them unchanged.
        this.discountRate = discountRate;
    }

    /**
     * 菜品分组
     */
    public class DishTypeHolder
    {
        /**
         * Row views that getView looks up once and caches on the row's tag.
         */
        private FlowLayout flowLayout;
        private TextView   typeNameView;
        private TextView   typeInfoView;
        
        protected DishTypeHolder()
        {
        }
    }

    /**
     * 菜品名称&加价
     */
    class DishItemHolder
    {
        /**
         * Chip views cached on each chip under tag_first.
         */
        private TextView nameView;
        private TextView infoView;
    }
    
    /**
     * 监听器
     */
    public interface DishReplaceListener
    {
        /**
         * Receives the adapter's reused selectedDishes list, which is refilled on each publish.
         */
        void onReplaceChanged(List<PackageDishInfoViewModel> selectedPackageDishList);
    }
}
