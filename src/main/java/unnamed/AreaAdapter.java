/*
 * Supplies rows for an Android list from a list of AreaModel entries, each row showing the entry's
 * AreaName. The row at selectedIndex gets the shop_list_shaixuan_background color and every other
 * row gets white. Rows follow the view-holder pattern: a layout is inflated only when no view is
 * passed in for reuse, and its child views are cached in the row's tag so reused rows only rebind
 * text and color.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.R;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;

	/**
	 * Position of the highlighted row, compared with each position in getView; a value outside
	 * 0..count-1 leaves every row white.
	 */
	private int selectedIndex;

	private List<AreaModel> items;

	public AreaAdapter(Context context, List<AreaModel> items, int selectedIndex) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Only stores the index; rows already on screen change only when getView runs for them again,
	 * for example after notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * A null list counts as zero rows.
	 */
	public int getCount() {
		return this.items != null ? this.items.size() : 0;

	}

	public Object getItem(int position) {
		return (this.items != null && !this.items.isEmpty()) ? this.items
				.get(position) : null;
	}

	/**
	 * The position doubles as the row id, so ids follow positions rather than the entries
	 * themselves.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		AreaViewHolder holder = null;
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.shop_list_area_subcity_item, null);
			holder = new AreaViewHolder();

			holder.nameText = (TextView) view
					.findViewById(R.id.text_area_subcity);
			holder.background = (RelativeLayout) view
					.findViewById(R.id.area_subcity_background);
			// Caching the holder in the tag lets reused rows skip the findViewById lookups.
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (AreaViewHolder) view.getTag();
		}

		AreaModel model = (AreaModel) this.getItem(position);

		// Falls back to an empty string whenever StringUtils.isEmpty reports the name empty.
		String areaName = StringUtils.isEmpty(model.AreaName) ? ""
				: model.AreaName;
		holder.nameText.setText(areaName);

		// Both branches set a color because a reused row still carries whatever background it was
		// last given.
		if (selectedIndex == position) {
			holder.background.setBackgroundColor(context.getResources()
					.getColor(R.color.shop_list_shaixuan_background));
		} else {
			holder.background.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		}

		return view;
	}

	public class AreaViewHolder {
		private TextView nameText;
		private RelativeLayout background;

		protected AreaViewHolder() {
		}
	}
}
