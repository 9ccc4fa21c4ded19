/*
 * Supplies rows for a list of plain strings, each row showing one string. The row at selectedIndex
 * gets select_color text, a visible indicator image and the shop_list_shaixuan_background color.
 * Every other row gets gray_text, a hidden indicator and white. selectedIndex is set only in the
 * constructor, and rows reuse their inflated views through a holder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;

	private int selectedIndex;

	private List<String> items;

	public ServiceAdapter(Context context, List<String> items, int selectedIndex) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		this.selectedIndex = selectedIndex;
	}

	public int getCount() {
		// A null list counts as zero rows.
		return this.items != null ? this.items.size() : 0;

	}

	/**
	 * Returns the string at the position, or null when the list is null or empty.
	 */
	public Object getItem(int position) {
		return (this.items != null && !this.items.isEmpty()) ? this.items
				.get(position) : null;
	}

	/**
	 * The position doubles as the row id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		ServiceViewHolder holder = null;
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.shop_list_service_item, null);
			holder = new ServiceViewHolder();
			holder.nameText = (TextView) view
					.findViewById(R.id.text_select_service);

			holder.selectIndex = (ImageView) view
					.findViewById(R.id.service_imageview_select_index);
			holder.background = (RelativeLayout) view
					.findViewById(R.id.service_type_background);

			// The holder saved in the tag spares reused rows the findViewById lookups.
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (ServiceViewHolder) view.getTag();
		}

		// Each item is the display text itself, so unlike the other fields it is set without an
		// empty-string fallback.
		String modelName = (String) this.getItem(position);

		holder.nameText.setText(modelName);

		// Each branch sets text color, indicator and background together so that a reused row
		// carries no highlight from another position.
		if (selectedIndex == position) {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.select_color));
			holder.selectIndex.setVisibility(View.VISIBLE);
			holder.background.setBackgroundColor(context.getResources()
					.getColor(R.color.shop_list_shaixuan_background));
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			holder.selectIndex.setVisibility(View.GONE);
			holder.background.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		}

		return view;
	}

	public class ServiceViewHolder {
		private TextView nameText;
		private ImageView selectIndex;
		private RelativeLayout background;

		protected ServiceViewHolder() {
		}
	}
}
