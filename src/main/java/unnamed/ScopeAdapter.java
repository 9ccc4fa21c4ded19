/*
 * Supplies rows for a list of ScopeModel entries, each row showing the entry's ScopeName. When
 * showSelection is true, the row at selectedIndex gets select_color text and a visible indicator
 * image. Every other row gets gray_text and a hidden indicator. Rows reuse their inflated views
 * through a holder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.business.model.ScopeModel;
import com.rallefen.pmh.R;

import java.util.List;

public class ScopeAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;

	private int selectedIndex;

	private List<ScopeModel> items;

	/**
	 * When false, no row is highlighted whatever selectedIndex holds.
	 */
	private boolean showSelection;

	public ScopeAdapter(Context context, List<ScopeModel> items,
			int selectedIndex, boolean showSelection) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		this.selectedIndex = selectedIndex;
		this.showSelection = showSelection;
	}

	/**
	 * A null list counts as zero rows.
	 */
	public int getCount() {
		return this.items != null ? this.items.size() : 0;

	}

	public Object getItem(int position) {
		// Returns null when the list is null or empty.
		return (this.items != null && !this.items.isEmpty()) ? this.items
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		ScopeViewHolder holder = null;
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.shop_list_area_scope_item, null);
			holder = new ScopeViewHolder();

			holder.nameText = (TextView) view
					.findViewById(R.id.text_area_scopename);
			holder.selectIndex = (ImageView) view
					.findViewById(R.id.area_imageview_select_index);

			// The holder saved in the tag spares reused rows the findViewById lookups.
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (ScopeViewHolder) view.getTag();
		}

		ScopeModel model = (ScopeModel) this.getItem(position);

		// Falls back to an empty string whenever StringUtils.isEmpty reports the name empty.
		String scopeName = StringUtils.isEmpty(model.ScopeName) ? "" : model.ScopeName;
		holder.nameText.setText(scopeName);

		// Both branches reset the text color and the indicator because reused rows keep their
		// earlier state. For example, with showSelection true and selectedIndex 2, only position 2
		// is highlighted.
		if (showSelection && selectedIndex == position) {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.select_color));
			holder.selectIndex.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			holder.selectIndex.setVisibility(View.GONE);
		}

		return view;
	}

	public class ScopeViewHolder {
		private TextView nameText;
		private ImageView selectIndex;

		protected ScopeViewHolder() {
		}
	}
}
