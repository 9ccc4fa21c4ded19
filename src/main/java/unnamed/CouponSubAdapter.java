/*
 * Shows coupon entries in a list, each row with the coupon name and, when turned on through
 * setShowUsedNum, a used count prefixed by a unit mark string. Rows are recycled, but their text
 * views are looked up again on every getView call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CouponSubViewModel;

import java.util.List;

/**
 * <p>
 * 优惠券列表详细Adapter
 * </p>
 */
public class CouponSubAdapter extends BaseAdapter{
    
    private Context context;
    
    private List<CouponSubViewModel> items;
    
    /**
     * Defaults to false, so the used-count view stays hidden until setShowUsedNum(true) is called.
     */
    private boolean showUsedNum;
    
    /**
     * <p>
     * CouponSubAdapter构造函数
     * </p>
     * @param context
     * @param items
     */
    public CouponSubAdapter(Context context, List<CouponSubViewModel> items){
        this.context = context;
        this.items = items;
    }
    
    /**
     * Only read inside getView, so a change shows on rows as they are next drawn.
     */
    public void setShowUsedNum(boolean showUsedNum){
        this.showUsedNum = showUsedNum;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.ordering_coupon_item,null);
        }
        
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_coupon_sub_name);
        TextView usedNumText = (TextView) convertView.findViewById(R.id.tv_coupon_sub_sum);
        
        nameText.setText(items.get(position).getCouponName());
        if(showUsedNum){
            usedNumText.setVisibility(View.VISIBLE);
            // Example: with a unit mark string M and a used number of 2, the text reads M2.
            usedNumText.setText(new StringBuilder(context.getString(R.string.order_detail_dish_unit_mark)).append(items.get(position).getUsedNum()).toString());
        }else{
            // GONE rather than INVISIBLE, so the hidden count takes no space in the row.
            usedNumText.setVisibility(View.GONE);
        }
        return convertView;
    }

}
