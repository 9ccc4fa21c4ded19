/*
 * Adapts a list of coupon models to list rows, each showing a coupon name and a count line made of
 * a unit-mark string followed by the coupon's used number. getView fills each row through a view
 * holder kept in the row's tag. The count line is shown only while displayMode equals 99, and
 * setDisplayMode changes that mode for rows bound afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishCouponListModel;

import java.util.ArrayList;

/**
 * 代金券列表
 */

public class DishCouponAdapter extends BaseAdapter{

    /**
     * Held by reference, so later changes to the caller's list show up once rows are rebound. A
     * null list gives zero rows in getCount, but getCoupon and getView index it directly.
     */
    private ArrayList<DishCouponListModel> coupons; //代金券集合
    private Context context;	//上下文
    /**
     * Only the value 99 shows the count line in getView; every other value hides it.
     */
    private int displayMode;

    
    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }
    /**
     *
     * @param context 当前所处的运行环境
     * @param coupons 页面显示的代金券列表
     */
    public DishCouponAdapter(Context context, ArrayList<DishCouponListModel> coupons, int displayMode) {
        this.context = context;
        this.coupons = coupons;
        this.displayMode = displayMode;
    }
    
    /**
     * Rows already on screen keep their old visibility until they are bound again.
     */
    public void setDisplayMode(int displayMode) {
    	this.displayMode = displayMode;
    }
    
    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * 获取指定顺序的代金券对象
     * @param position 指定代金券对象所在的索引位置
     * @return the coupon object of the specified position
     */

    public DishCouponListModel getCoupon(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id moves with the row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponItemHolder holder;
        //获取代金券
        DishCouponListModel currentCoupon = getCoupon(position);
        // Inflation and view lookups happen only for a new row; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            holder = new CouponItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ordering_coupon_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_coupon_sub_name);
            holder.sumView = (TextView) convertView.findViewById(R.id.tv_coupon_sub_sum);
            convertView.setTag(holder);
        } else {
            holder = (CouponItemHolder) convertView.getTag();
        }
        
        holder.nameView.setText(currentCoupon.getCouponName());
    	// For example, a used number of 3 gives the unit mark followed by "3".
    	holder.sumView.setText(context.getString(R.string.order_detail_dish_unit_mark) + currentCoupon.getUsedNum());
        // Visibility is set in both branches because a recycled row may still carry the state from
        // its previous position.
        if (displayMode == 99) {
        	holder.sumView.setVisibility(View.VISIBLE);
        } else {
        	holder.sumView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     *
     * 代金券列表项
     */

    class CouponItemHolder {
        TextView nameView;	//代金券的名称
        TextView sumView;	//代金券使用的张数
    }

}
