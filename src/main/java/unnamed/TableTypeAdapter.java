/*
 * Backs an AdapterView with one row per TableTypeModel. Each row keeps its views in a holder
 * stored as the view's tag, so recycled rows skip the lookups. getCount and getTableType treat a
 * null list as empty. getView fills in the name, the minimum-charge text and a vacancy badge
 * chosen by HasVacant. It also colours a divider that is transparent on the last row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.TableTypeModel;

import java.util.List;

/**
 * Lists the table types of a shop with their minimum charge and whether a table is free
 * (HasVacant "1"/"2" free, "0" full), in the rows of table_info_list_item.
 */
public class TableTypeAdapter extends BaseAdapter {
    private Context context;
    private List<TableTypeModel> tableTypes;
    private LayoutInflater inflater;

    public TableTypeAdapter(Context context, List<TableTypeModel> tableTypes) {
        this.context = context;
        this.tableTypes = tableTypes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tableTypes != null ? tableTypes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTableType(position);
    }

    /** The table type at position, or null when there is none. */
    public TableTypeModel getTableType(int position) {
        // Bounds-checked lookup: with three items, position 3 or -1 gives null instead of
        // throwing.
        return (tableTypes != null && position >= 0 && position < tableTypes.size()) ? tableTypes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableTypeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.table_info_list_item, null);
            holder = new TableTypeViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.table_list_tablename);
            holder.statusView = (TextView) convertView.findViewById(R.id.table_list_tablestaus);
            holder.infoView = (TextView) convertView.findViewById(R.id.table_list_tablesinfo);
            holder.dividerView = convertView.findViewById(R.id.table_list_spe);
            // The show-all view is hidden once, when the row is created. Recycled rows keep it
            // hidden because nothing here shows it again.
            convertView.findViewById(R.id.table_list_tablesshowall).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            // A recycled row brings back the holder set as its tag above, so the same four views
            // are filled again.
            holder = (TableTypeViewHolder) convertView.getTag();
        }
        TableTypeModel tableType = getTableType(position);
        // Null or empty names and charge texts are shown as blank text.
        holder.nameView.setText(StringUtils.isEmpty(tableType.getTypeName()) ? "" : tableType.getTypeName());
        holder.infoView.setText(StringUtils.isEmpty(tableType.getMinimumChargeDescription()) ? ""
                : tableType.getMinimumChargeDescription());
        String hasVacant = tableType.getHasVacant();
        // "1" and "2" both show the free label on the confirm-button shape, and "0" shows the full
        // label on the disabled shape. Any other value, null included, clears both text and
        // background, so a recycled row keeps no old badge.
        if ("1".equals(hasVacant) || "2".equals(hasVacant)) {
            holder.statusView.setText(context.getResources().getString(R.string.table_is_notnull));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_confrim_button));
        } else if ("0".equals(hasVacant)) {
            holder.statusView.setText(context.getResources().getString(R.string.table_is_null));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_enable_false));
        } else {
            holder.statusView.setText("");
            holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        // The last row gets a transparent divider.
        holder.dividerView.setBackgroundColor(context.getResources().getColor(
                position == getCount() - 1 ? R.color.transparent : R.color.divider_line_color_1));
        return convertView;
    }

    /**
     * Holds the four views found when a row is inflated, so getView can reach them without
     * searching again.
     */
    public class TableTypeViewHolder {
        private TextView nameView;
        private TextView statusView;
        private TextView infoView;
        private View dividerView;

        protected TableTypeViewHolder() {}
    }
}
