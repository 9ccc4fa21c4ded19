/*
 * Supplies rows for a list of TradeModel entries, each row showing the entry's TradeName. The row
 * at selectedIndex gets select_color text on the shop_list_shaixuan_background color, and every
 * other row gets gray_text on white. selectedIndex is set only in the constructor. Rows reuse
 * their inflated views through a holder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.business.model.TradeModel;
import com.rallefen.pmh.R;

import java.util.List;

public class TradeAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;

	/**
	 * Position compared against each row in getView; a value outside 0..count-1 highlights
	 * nothing.
	 */
	private int selectedIndex;

	private List<TradeModel> items;

	public TradeAdapter(Context context, List<TradeModel> items, int selectedIndex) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		this.selectedIndex = selectedIndex;
	}

	/**
	 * A null list counts as zero rows.
	 */
	public int getCount() {
		return this.items != null ? this.items.size() : 0;

	}

	/**
	 * Returns null when the list is null or empty.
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
		TradeViewHolder holder = null;
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.shop_list_type_item, null);
			holder = new TradeViewHolder();

			holder.nameText = (TextView) view.findViewById(R.id.text_type_trade);
			holder.background = (RelativeLayout) view.findViewById(R.id.type_background);

			// The holder saved in the tag spares reused rows the findViewById lookups.
			view.setTag(holder);
		} else {
			view = contentView;
			holder = (TradeViewHolder) view.getTag();
		}

		TradeModel model = (TradeModel) this.getItem(position);

		// Falls back to an empty string whenever StringUtils.isEmpty reports the name empty.
		String tradeName = StringUtils.isEmpty(model.TradeName) ? "" : model.TradeName;
		holder.nameText.setText(tradeName);

		// Both branches set text color and background, since a reused row keeps whatever it showed
		// before.
		if (selectedIndex == position) {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.select_color));
			holder.background.setBackgroundColor(context.getResources().getColor(
					R.color.shop_list_shaixuan_background));
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			holder.background.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		return view;
	}

	public class TradeViewHolder {
		private TextView nameText;
		private RelativeLayout background;

		protected TradeViewHolder() {
		}
	}
}
