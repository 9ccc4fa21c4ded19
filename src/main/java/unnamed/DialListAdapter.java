/*
 * Adapts a list of strings for a dialog list, each row a single title text view whose colour
 * follows a color state list. A null list shows no rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;

import java.util.List;

/**
 * DialListView 的 Adapter
 */
public class DialListAdapter  extends BaseAdapter{
	private List<String> items;
	private Context context;

	public DialListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items= items;
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows, and getItem returns null for it.
		return items != null ? items.size() : 0;

	}

	@Override
	public Object getItem(int position) {

		return items != null ? items.get(position) : null;

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取试图,直接加载原有布局的视图
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated only when no recycled view is given; the title view is looked up again on
			// each call.
			convertView = inflater.inflate(R.layout.dlg_textview, null);
			LogUtil.logDebug("DialListAdapter","convertView:"+convertView.toString());
		} 
		TextView tv_title = (TextView)convertView.findViewById(R.id.tv_item_title);
		// A color state list lets the text colour change with the row's pressed state instead of
		// staying fixed.
		tv_title.setTextColor(context.getResources().getColorStateList(R.color.normal_bule_pressed_gray));
		tv_title.setText(items.get(position));
		
		return convertView;

	}

}
