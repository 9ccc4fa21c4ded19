/*
 * Binds a list of table types to rows showing a name, a status badge, info text and, on the last
 * row only, an optional label toggling between showing all tables and fewer.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.TableTypeInfo;

import java.util.List;

public class TableInfoAdapter extends BaseAdapter {
    private Context context;
    private List<TableTypeInfo> tableTypes;
    private LayoutInflater inflater;
    /**
     * showAllButton decides whether the last row shows the toggle label, and showAll chooses which
     * of its two texts is shown.
     */
    private boolean showAllButton;
    private boolean showAll;
    
    /**
     * showAll is unboxed into a boolean field, so it must not be null.
     */
    public TableInfoAdapter(Context context,List<TableTypeInfo> tableTypes,boolean showAllButton,Boolean showAll) {
        this.context = context;
        this.tableTypes = tableTypes;
        this.inflater = LayoutInflater.from(this.context);
        this.showAllButton = showAllButton;
        this.showAll = showAll;
    }
    
    @Override
    public int getCount() {
        return tableTypes!=null?tableTypes.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise List.get throws for a position out of
        // range.
        return (tableTypes!=null&&!tableTypes.isEmpty())?tableTypes.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {     
        TableInfoViewHolder holder = null;
        // Views are looked up once at inflation and then reused through the holder kept in the
        // row's tag.
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.table_info_list_item, null);
            holder = new TableInfoViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.table_list_tablename);
            holder.statusView = (TextView)convertView.findViewById(R.id.table_list_tablestaus);
            holder.infoView = (TextView)convertView.findViewById(R.id.table_list_tablesinfo);
            holder.showAllView = (TextView)convertView.findViewById(R.id.table_list_tablesshowall);
            holder.dividerView = convertView.findViewById(R.id.table_list_spe);
            convertView.setTag(holder);
        }else{
            holder = (TableInfoViewHolder) convertView.getTag();
        }           
        TableTypeInfo tableTypeInfo =(TableTypeInfo)getItem(position);
        if (tableTypeInfo!=null) {
            String name = StringUtils.isEmpty(tableTypeInfo.getTableTypeName())?"":tableTypeInfo.getTableTypeName();
            holder.nameView.setText(name);
            int status = tableTypeInfo.getTableTypeStatus();
            // Status 2 shows the table_is_notnull text on the confirm shape, and 3 shows
            // table_is_null on the disabled shape. Status 1 and any other value leave the text
            // blank on a transparent background.
            switch (status) {
            case 1:
                holder.statusView.setText("");
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                break;
            case 2://有空台
                holder.statusView.setText(context.getResources().getString(R.string.table_is_notnull));
                holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_confrim_button));
                break;
            case 3://无空台
                holder.statusView.setText(context.getResources().getString(R.string.table_is_null));
                holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_enable_false));
                break;
            default:
                holder.statusView.setText("");
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                break;
            }
            
            String info = StringUtils.isEmpty(tableTypeInfo.getTableTypeInfo())?"":tableTypeInfo.getTableTypeInfo();
            holder.infoView.setText(info);
            // For 5 rows the label appears only at position 4; showAll true uses show_all_table
            // and false uses show_notall_table.
            if (showAllButton && position == tableTypes.size()-1) {
                holder.showAllView.setVisibility(View.VISIBLE);
                if (showAll) {
                    holder.showAllView.setText(context.getResources().getString(R.string.show_all_table));
                } else {
                    holder.showAllView.setText(context.getResources().getString(R.string.show_notall_table));
                }                
            } else {
                holder.showAllView.setVisibility(View.GONE);
            }
        }
        // The last row's divider is made transparent so the list has no trailing line.
        if (position == tableTypes.size()-1) {
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }else {
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.divider_line_color_1));
        }
        return convertView;
    }

    /**
     * Holds one row's views and is kept in the row's tag between binds.
     */
    public class TableInfoViewHolder {
        private TextView nameView;
        private TextView statusView;
        private TextView infoView;
        private TextView showAllView;
        private View dividerView;

        protected TableInfoViewHolder() {}
    }  
}
