package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishMenuJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * My dish menus: each row shows the dishes of a saved menu and its total.
 */
public class DishMenuAdapter extends BaseAdapter {

	private Context context;
	private List<DishMenuJsonViewModel> dishMenus;

	public DishMenuAdapter(Context context, List<DishMenuJsonViewModel> dishMenus, ListView listView) {
		this.context = context;
		this.dishMenus = dishMenus;
	}

	@Override
	public int getCount() {
		return dishMenus.size();
	}

	@Override
	public Object getItem(int position) {
		return position < dishMenus.size() ? dishMenus.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView rowView = (TextView) convertView;
		if (rowView == null) {
			rowView = new TextView(context);
			int padding = DensityUtil.dip2px(context, 12);
			rowView.setPadding(padding, padding, padding, padding);
		}
		DishMenuJsonViewModel dishMenu = dishMenus.get(position);
		List<String> names = new ArrayList<String>();
		if (dishMenu.DishViewModelList != null) {
			for (DishViewModel dish : dishMenu.DishViewModelList) {
				names.add(dish.getDishName());
			}
		}
		rowView.setText(StringUtils.join(names) + "\n" + context.getString(R.string.rmb_yuan_mark)
				+ StringUtils.formatNumber(1, dishMenu.TotalAmount));
		return rowView;
	}
}
