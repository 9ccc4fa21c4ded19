/*
 * Lists cooking-method groups, each shown as a title above a FlowLayout of tappable option chips
 * with an optional surcharge, and tracks which option ids are chosen. The constructor seeds the
 * chosen ids from a comma-separated string. getView recycles the row, and bindCookings reuses,
 * inflates or trims chips to match the group's options. A tap edits the shared selectedIds list,
 * calls notifyDataSetChanged so every row restyles, and hands the list to the
 * CookingSelectionListener. The discount and fixed-price settings are read only at bind time, so
 * later changes show after the next redraw.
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
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.CookingViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜肴列表
 */
public class CookingTypeAdapter extends BaseAdapter
{
    /* 布局文件 */
    private final int               itemLayoutRes     = R.layout.dish_cooking_list_item;

    /* 上下文 */
    private Context                 context;

    /* 布局填充器 */
    private LayoutInflater          inflater;

    /* 数据源 */
    private List<CookingTypeModel>  cookingTypes;

    /* 选中的菜肴ID */
    private List<String>            selectedIds;

    /* 折扣百分比 */
    private int                     discountRate;

    /* 价格是否固定 */
    private boolean                 priceFixed;

    /* 格式化价格 */
    private DecimalFormat           priceFormat;

    /* 监听器 */
    private CookingSelectionListener listener;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param cookingTypes 数据源
     * @param menuCookingId 选中的菜肴ID
     */
    public CookingTypeAdapter(Context context, List<CookingTypeModel> cookingTypes, String menuCookingId)
    {
        this.context = context;
        this.cookingTypes = cookingTypes;

        inflater = LayoutInflater.from(this.context);
        // Always two decimals and no grouping: 8.5 becomes "8.50" and 1234.5 becomes "1234.50".
        priceFormat = new DecimalFormat("#0.00");
        priceFormat.setGroupingUsed(false);

        selectedIds = new ArrayList<String>();
        // When StringUtils.isEmpty reports the string empty, nothing starts selected; otherwise
        // "12,15" yields the ids "12" and "15" in that order.
        if (false == StringUtils.isEmpty(menuCookingId))
        {
            String[] ids = menuCookingId.split(",");
            if (null != ids)
            {
                for (String id : ids)
                {
                    selectedIds.add(id);
                }
            }
        }
        if (selectedIds == null)
        {
            selectedIds = new ArrayList<String>();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // A null source counts as zero rows.
        return null != this.cookingTypes ? cookingTypes.size() : 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        return getCookingTypeAt(position);
    }

    public CookingTypeModel getCookingTypeAt(int position)
    {
        // Null for a null or empty source; any other out-of-range position throws from List.get.
        return null != this.cookingTypes && !this.cookingTypes.isEmpty() ? this.cookingTypes.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        // Row ids are plain positions, so they change when the source is reordered.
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
        CookingTypeHolder holder = null;

        // A new row is inflated once and its lookups are cached in the holder on its tag; a
        // recycled row reuses that holder.
        if (null == convertView)
        {
            convertView = inflater.inflate(itemLayoutRes, null);

            holder = new CookingTypeHolder();
            holder.flowLayout = (FlowLayout) convertView.findViewById(R.id.fl_dish_cooking);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_cooking_type_name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (CookingTypeHolder) convertView.getTag();
        }

        CookingTypeModel ctm = getCookingTypeAt(position);
        if (null != ctm)
        {
            holder.typeName.setText(ctm.getCookingTypeName());
            this.bindCookings(holder, ctm);
        }

        return convertView;
    }

    /**
     * 绑定菜肴列表
     * 
     * @param holder
     * @param ctm
     */
    private void bindCookings(CookingTypeHolder holder, CookingTypeModel ctm)
    {
        // Chips are matched to options by index: the first count children are rebound in place,
        // later options get new chips appended, and extra children are removed after the loop. For
        // example, 5 existing children and 3 options keep 3 chips and remove 2.
        final List<CookingViewModel> cookings = ctm.getCookings();
        if (null != cookings && !cookings.isEmpty())
        {
            final int size = cookings.size();
            final int count = holder.flowLayout.getChildCount();

            for (int i = 0; i < size; i++)
            {
                // This fresh holder is kept only for a newly inflated chip; a reused chip swaps in
                // the holder stored under tag_first.
                CookingItemHolder cih = new CookingItemHolder();
                View v = null;

                boolean isCreate = false;
                if (i < count)
                {
                    v = holder.flowLayout.getChildAt(i);
                    cih = (CookingItemHolder) v.getTag(R.id.tag_first);
                }

                if (null == v)
                {
                    isCreate = true;
                    v = inflater.inflate(R.layout.dish_cooking_item, null);
                    cih.nameView = (TextView) v.findViewById(R.id.tv_cooking_name);
                    cih.infoView = (TextView) v.findViewById(R.id.tv_cooking_info);
                    v.setTag(R.id.tag_first, cih);
                }

                CookingViewModel cm = cookings.get(i);
                if (null != cm)
                {
                    cih.nameView.setText(cm.getCookingName());

                    double price = cm.getCookingPrice();
                    if (false == priceFixed)
                    {
                        // Unless prices are fixed, the percentage applies, so 20.0 at rate 85
                        // becomes 17.0. discountRate stays 0 until setDiscountRate is called, and
                        // at 0 every unfixed price becomes 0 and its surcharge is hidden.
                        price *= (discountRate / 100D);
                    }

                    // Only positive prices show a surcharge: "+¥" followed by the two-decimal
                    // text, such as "17.00", after it passes through StringUtils.formatNumber.
                    if (price > 0)
                    {
                        cih.infoView.setText("+¥" + StringUtils.formatNumber(String.valueOf(priceFormat.format(price))));
                        cih.infoView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cih.infoView.setVisibility(View.GONE);
                    }

                    // Both branches set every color and the background, because a recycled chip
                    // may still carry the other style.
                    if (null != this.selectedIds && this.selectedIds.contains(cm.getCookingId()))
                    {
                        cih.nameView.setTextColor(context.getResources().getColor(R.color.text_input_color));
                        cih.infoView.setTextColor(context.getResources().getColor(R.color.text_input_color));
                        v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.diancai_tanceng_anniuxuanzhong_down));
                    }
                    else
                    {
                        cih.nameView.setTextColor(context.getResources().getColor(R.color.other_item_color));
                        cih.infoView.setTextColor(context.getResources().getColor(R.color.other_item_color));
                        v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.diancai_tanceng_anniumoren_up));
                    }

                    // The option and its group are stored on the chip, so the click handler acts
                    // on whatever this reused view shows now.
                    v.setTag(R.id.tag_second, cm);
                    v.setTag(R.id.tag_third, ctm);
                    // A new listener replaces the chip's old one on every bind.
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (null == selectedIds)
                            {
                                return;
                            }

                            CookingViewModel cm = (CookingViewModel) view.getTag(R.id.tag_second);
                            CookingTypeModel ctm = (CookingTypeModel) view.getTag(R.id.tag_third);
                            if (null == cm)
                            {
                                return;
                            }

                            // Tapping a chip that is already selected only deselects it.
                            boolean selected = selectedIds.contains(cm.getCookingId());
                            if (true == selected)
                            {
                                selectedIds.remove(cm.getCookingId());
                            }
                            else
                            {
                                String cookingId = cm.getCookingId();
                                // Options with an empty id can't be selected.
                                if (false == StringUtils.isEmpty(cookingId))
                                {
                                    if (null != ctm)
                                    {
                                        List<CookingViewModel> list = ctm.getCookings();
                                        if (null != list)
                                        {
                                            // Before the new id is added, every id of the same
                                            // group is removed, so a tap leaves at most one option
                                            // of that group selected. For example, with options A
                                            // and B and A selected, tapping B drops A and keeps B.
                                            for (CookingViewModel c : list)
                                            {
                                                if (null != c.getCookingId())
                                                {
                                                    selectedIds.remove(c.getCookingId());
                                                }
                                            }
                                        }
                                    }
                                    selectedIds.add(cookingId);
                                }
                            }

                            // Rebinds all visible rows so chip styles follow the new selection.
                            notifyDataSetChanged();

                            if (null != listener)
                            {
                                // The listener gets the adapter's own selectedIds list and the
                                // source list, so later taps change the list it holds.
                                listener.onSelectionChanged(selectedIds, cookingTypes);
                            }
                        }
                    });

                    // Reused chips are already children of the FlowLayout; only newly inflated
                    // chips are appended, with wrap-content size.
                    if (false == isCreate && 0 != count && i <= count)
                    {
                        continue;
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.flowLayout.addView(v, lp);
                }
            }

            // Removes the chips left over from a group that had more options, starting at index
            // size.
            if (count > size)
            {
                holder.flowLayout.removeViews(size, count - size);
            }
        }
        else
        {
            // A group with no options shows no chips.
            holder.flowLayout.removeAllViews();
        }
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void setListener(CookingSelectionListener listener)
    {
        // Receives a callback after each tap.
        this.listener = listener;
    }

    /**
     * 设置折扣百分比
     * 
     * @param discountRate
     */
    public void setDiscountRate(int discountRate)
    {
        // A percentage of the listed price, so 90 shows 90% of it.
        this.discountRate = discountRate;
    }

    /**
     * 设置价格是否固定
     * 
     * @param priceFixed
     */
    public void setPriceFixed(boolean priceFixed)
    {
        // When true, prices are shown as listed and the discount is ignored.
        this.priceFixed = priceFixed;
    }

    /**
     * 菜肴类型
     */
    public class CookingTypeHolder
    {
        /**
         * Row views that getView looks up once and caches on the row's tag.
         */
        private FlowLayout flowLayout;
        private TextView   typeName;

        protected CookingTypeHolder()
        {
        }
    }

    /**
     * 菜肴名称&菜肴价格
     */
    class CookingItemHolder
    {
        /**
         * Chip views cached on each chip under tag_first.
         */
        TextView nameView;
        TextView infoView;
    }

    /**
     * 监听菜肴选择
     */
    public interface CookingSelectionListener
    {
        /**
         * Called after each tap with the live selected-id list and the full group list.
         */
        void onSelectionChanged(List<String> selectedCookingIds, List<CookingTypeModel> cookingTypes);
    }
}
