/*
 * Backs a list of dish types, one row per type, where each row shows the type name, a badge with
 * how many selected dishes belong to that type, and a highlight on the selected row. Counts live
 * in a map keyed by dish type id. refreshCounts rebuilds the map from a dish list, and
 * increaseCount bumps a single type; both redraw the list. getView reads the map and
 * selectedPosition each time it binds a row, so each change shows up on the next redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishTypeViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;

import java.util.HashMap;
import java.util.List;

public class DishTypeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Maps a dish type id to the number of dishes of that type with a positive DishNum; a type
	 * with no such dish has no entry and is read as zero.
	 */
	private HashMap<String, Integer> typeCounts = new HashMap<String, Integer>();
	private List<DishTypeViewModel> dishTypes;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;
	
	public DishTypeAdapter(Context context, List<DishTypeViewModel> dishTypes, List<DishViewModel> selectedDishes){
		super();
		this.dishTypes = dishTypes;
		this.context = context;
		// Builds the counts before the first getView, so the badges are right from the first draw;
		// a null list leaves the map empty.
		refreshCounts(selectedDishes);
		
	}

	@Override
	public int getCount() {
		if(dishTypes == null)
			return 0;
		return dishTypes.size();
	}

	@Override
	public Object getItem(int position) {
		if(dishTypes == null)
			return null;
		return dishTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Redraws every row, so the old row loses its highlight when the new one gains it.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
		this.notifyDataSetChanged();
	}
	
	// Counts the ordered dishes per dish type
	public void refreshCounts(List<DishViewModel> dishes){
		// A null list keeps the current counts and does not redraw.
		if(dishes == null)
			return;
		// An empty list always ends with an empty map and a redraw, whether by this branch or by
		// falling through to the loop below.
		if(dishes.size() == 0 && typeCounts.size() != 0){
			this.typeCounts.clear();
			notifyDataSetChanged();
			return;
		}
		typeCounts.clear();
		// Counts dishes, not quantities: two dishes of type "A" with DishNum 3 and 1 give "A" → 2.
		// Null entries and entries with DishNum of zero or less are skipped.
		for(DishViewModel model:dishes){
			if(model != null && model.DishNum > 0){
				Integer count = typeCounts.get(model.DishTypeId);
				if(count == null)
					count = 0;
				typeCounts.put(model.DishTypeId, ++count);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Adds one to the type's count. An id that StringUtils.isEmpty rejects leaves the map
	 * unchanged, but the list still redraws.
	 */
	public void increaseCount(String dishTypeId){
		if(!StringUtils.isEmpty(dishTypeId)){
			Integer count = typeCounts.get(dishTypeId);
			if(count == null)
				count = 0;
			typeCounts.put(dishTypeId, ++count);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		DishTypeViewModel model = (DishTypeViewModel) getItem(position);
		
		DishTypeViewHolder holder;
		if(contentView == null){
			contentView = View.inflate(context, R.layout.ordering_dish_radiobutton, null);
			holder = new DishTypeViewHolder();
			holder.specialFlag = (ImageView) contentView.findViewById(R.id.iv_special_dish_flag);
			holder.typeNameText = (TextView) contentView.findViewById(R.id.tv_ordering_dish_type);
			holder.selectedNumText = (TextView) contentView.findViewById(R.id.tv_selected_dish_num);
			contentView.setTag(holder);
		} else {
			holder = (DishTypeViewHolder) contentView.getTag();
		}
		// The flag is hidden on every bind, including on recycled rows.
		holder.specialFlag.setVisibility(View.GONE);
		
		// Both branches set the text colour and the background, so a recycled row never keeps an
		// earlier highlight.
		if(selectedPosition == position){
			holder.typeNameText.setTextColor(context.getResources().getColor(R.color.select_dish_color));
			contentView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		else {
			holder.typeNameText.setTextColor(context.getResources().getColor(R.color.dish_list_type_name_color));
			contentView.setBackgroundResource(R.drawable.normal_trans_pressed_white);
		}
		
		Integer count = typeCounts.get(model.DishTypeId);
		if(count == null)
			count = 0;
		// A count of 3 shows "3"; zero hides the badge.
		if(count>0){
			holder.selectedNumText.setText(""+count);
			holder.selectedNumText.setVisibility(View.VISIBLE);
		} else if (holder.selectedNumText.getVisibility() == View.VISIBLE)
			holder.selectedNumText.setVisibility(View.GONE);
		
		holder.typeNameText.setText(model.DishTypeName);
		return contentView;
		
	}
	
	/**
	 * Caches the row's three child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class DishTypeViewHolder{
		ImageView specialFlag;
		TextView typeNameText;
		TextView selectedNumText;
	}



}
