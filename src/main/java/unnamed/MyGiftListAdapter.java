/*
 * Binds gift records to rows with a name, an optional card number, a password and a usage
 * description that the user expands or collapses by tapping the row. The expanded state is kept
 * per position in expandedPositions rather than in the recycled views, and getView restores it on
 * each bind by calling toggleDetail in restore mode. toggleDetail finds the detail layout, the
 * arrow icon and the position through tags that getView attaches to the row. It therefore works
 * only on views that getView has bound.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的礼品卡-可使用的礼品
 */
public class MyGiftListAdapter extends BaseAdapter {

    private Context context;
    private List<MyGiftJsonViewModel> gifts;

    /**
     * Holds the positions whose description is expanded, each mapped to itself, so only the keys
     * matter; entries survive view recycling and go away only when a row is collapsed or
     * clearExpanded runs.
     */
    private Map<Integer, Integer> expandedPositions;

    public MyGiftListAdapter(Context context, List<MyGiftJsonViewModel> gifts) {
        this.context = context;
        this.gifts = gifts;

        this.expandedPositions = new HashMap<Integer, Integer>();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return getGift(i);
    }

    public MyGiftJsonViewModel getGift(int position) {

        // Positions at or past the end return null instead of throwing.
        if (this.gifts != null && this.gifts.size() > position) {
            return this.gifts.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                R.layout.my_gift_list_item, null);
            holder = new ViewHolder();
            holder.giftNameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_card_no);
            holder.cardNoLayout = convertView.findViewById(R.id.rv_card_no);
            holder.descLayout = convertView.findViewById(R.id.lv_gift_desc);
            holder.passwordView = (TextView) convertView.findViewById(R.id.tv_card_password);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_show_flag);

            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        MyGiftJsonViewModel gift = getGift(position);
        if (gift != null) {

            holder.giftNameView.setText(gift.getGiftName());

            String cardNo = gift.getGiftNO();
            if (!StringUtils.isEmpty(cardNo)) {
                holder.cardNoView.setText(cardNo);
                holder.cardNoLayout.setVisibility(View.VISIBLE);

            } else {
                holder.cardNoLayout.setVisibility(View.GONE);
            }

            holder.passwordView.setText(gift.getGiftPassword());
            holder.descView.setText(gift.getUseDesc());

            // The row carries its own detail layout, icon and position as tags, so toggleDetail
            // can work from the clicked view alone.
            convertView.setTag(R.id.tag_second, holder.descLayout);
            convertView.setTag(R.id.tag_third, holder.expandIcon);
            convertView.setTag(R.id.tag_fourth, position);

            // A new listener is created on each bind; it calls toggleDetail with expand set to
            // true, which flips the current state.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleDetail(v, true);
                }
            });

            // Restore mode shows the description only if this position is recorded as expanded, so
            // a recycled row drops the state it had before.
            toggleDetail(convertView, false);
        }

        return convertView;
    }

    // Use the information in the tags to collapse or expand the view
    private void toggleDetail(View view, boolean expand) {

        // if the view is invalid, just return
        if (view == null) {
            return;
        }

        // detail view: the view we want to show or hide
        View detailView = (View) view.getTag(R.id.tag_second);
        // if the detail view is invalid, just return
        if (detailView == null) {
            return;
        }

        ImageView expandIcon = (ImageView) view.getTag(R.id.tag_third);

        // position: We need this so that we can keep track of which view has
        // been expanded
        int position = (Integer) view.getTag(R.id.tag_fourth);

        // With expand false, the recorded state decides, which restores the row on rebind. With
        // expand true, the current visibility is flipped: a hidden description is shown and its
        // position recorded, and a visible one is hidden and its position removed.
        if ((expandedPositions.containsKey(position) && !expand)
            || (expand && detailView.getVisibility() != View.VISIBLE)) {
            detailView.setVisibility(View.VISIBLE);
            expandedPositions.put(position, position);

            if (expandIcon != null) {
                expandIcon.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.jifenshangcheng_icon_shouqi));
            }
        } else {
            expandedPositions.remove(position);
            detailView.setVisibility(View.GONE);
            if (expandIcon != null) {
                expandIcon.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.jifenshangcheng_icon_zhankai));
            }
        }
    }

    /**
     * Forgets every expanded position; rows already on screen keep their visibility until they are
     * rebound.
     */
    public void clearExpanded() {

        expandedPositions.clear();
    }

    class ViewHolder {

        TextView giftNameView;

        TextView cardNoView;

        View cardNoLayout;

        View descLayout;

        TextView passwordView;

        TextView descView;

        ImageView expandIcon;
    }
}
