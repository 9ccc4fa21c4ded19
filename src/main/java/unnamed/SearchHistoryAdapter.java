/*
 * Lists past search keywords, one string per row, and turns the sentinel string "__CLEAR_ITEM"
 * into a centred "clear history" row. Taps on a keyword row's icon go to the OnItemClickListener
 * given to setItemClickListener, with that row's position. The keyword list is used without null
 * checks, so it must be set before the adapter is attached.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Optional; while it is null, icon taps do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private List<String> keywords;

    public SearchHistoryAdapter(Context context, List<String> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return this.keywords.size();
    }

    /**
     * Follows List.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    public String getKeyword(int position) {
        return this.keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.getKeyword(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(this.context, R.layout.find_search_keyword_history, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.tv_find_search_history_keyword);
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_find_search_history);
            holder.itemView = convertView.findViewById(R.id.v_line);
            holder.dividerView = convertView.findViewById(R.id.v_line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The sentinel entry turns into the "clear history" row
        if(this.keywords.get(position) != "__CLEAR_ITEM") {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView.setText(this.keywords.get(position));
            holder.itemView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            // A new listener is made on each bind and captures this position, so a recycled row
            // reports the position it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(SearchHistoryAdapter.this.itemClickListener != null) {
                        // The parent passed is null, and the id equals the position.
                        SearchHistoryAdapter.this.itemClickListener.onItemClick(null, view, position, position);
                    }

                }
            });
        } else {
            // The clear row centres the text, hides the icon and top line, and shows the bottom
            // divider.
            holder.textView.setText(R.string.clear_search_history);
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setGravity(Gravity.CENTER);
            holder.itemView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Read when a click happens, so it can be set before or after rows are drawn.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
