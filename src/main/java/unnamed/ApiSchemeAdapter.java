/*
 * Feeds a list view with API configuration entries, one row per ApiConfig showing its environment
 * name and base URL. getView inflates a row only when no recycled view is given, keeps the two
 * text views in a holder stored as the view tag, then fills them from the item at that position. A
 * null list counts as empty.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;

import java.util.List;

/**
 * <p>
 * 接口类型适配器
 * </p>
 */
public class ApiSchemeAdapter extends BaseAdapter {
    
    private Context context;
    
    private List<ApiConfig> items;

    /**
     * <p>
     * ApiSchemeAdapter构造函数
     * </p>
     * @param context
     * @param items
     */
    public ApiSchemeAdapter(Context context, List<ApiConfig> items){
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list gives zero rows and getItem returns null for it, so the list simply shows
        // nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApiConfig item = (ApiConfig) getItem(position);
        
        ApiSchemeViewHolder viewHolder = null;
        // The holder is made once per inflated row and reused through the tag, which avoids
        // repeated findViewById calls while rows scroll.
        if(convertView == null){
            viewHolder = new ApiSchemeViewHolder();
            convertView = View.inflate(context, R.layout.api_scheme_item, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_api_scheme_name);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_api_scheme_address);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ApiSchemeViewHolder) convertView.getTag();
        }
        
        viewHolder.nameText.setText(item.getEnvName());
        viewHolder.addressText.setText(item.getBaseUrl());
        
        return convertView;
    }
    
    class ApiSchemeViewHolder{
        TextView nameText;
        TextView addressText;
    }

}
