/*
 * Binds member card models to rows that show the card name, an electronic-card label, an apply
 * button whose state follows the application status, and a description clipped to maxLines with a
 * show-all toggle. Each bind tags the apply button and the show-all view with the row position, so
 * a click handler on them can read which row they belong to. Whether the toggle appears is decided
 * by laying out the description against a width estimated from the screen width and comparing the
 * resulting line count with maxLines.
 */
package unnamed;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MemberCardInfoModel;
import com.rallefen.pmh.widget.EllipsizingTextView;

import java.util.List;

public class MemberCardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MemberCardInfoModel> cards;
    /**
     * Collapsed descriptions are capped at this many lines, and the same value is the threshold
     * for showing the show-all toggle.
     */
    private int maxLines = 4;// 记录多行模式下的行数

    public MemberCardAdapter(Context context, List<MemberCardInfoModel> cards) {
        this.context = context;
        this.cards = cards;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for a null or empty list; otherwise the position goes straight to List.get.
        if (cards != null && !cards.isEmpty()) {
            return cards.get(arg0);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_card_info_item,
                    null);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.member_card_name);
            holder.infoView = (EllipsizingTextView) convertView
                    .findViewById(R.id.member_card_info);
            holder.ecCardView = (TextView) convertView
                    .findViewById(R.id.member_card_iseccard);
            holder.showAllView = (TextView) convertView
                    .findViewById(R.id.shop_membercard_show_all);
            holder.applyButton = (Button) convertView
                    .findViewById(R.id.member_card_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled view would otherwise carry the position of the row
        // it showed before.
        holder.applyButton.setTag(position);
        holder.showAllView.setTag(position);
        MemberCardInfoModel card = (MemberCardInfoModel) getItem(position);

        if (card != null) {
            String name;
            if (StringUtils.isEmpty(card.getCardTypeName())) {
                name = "  ";
            } else {
                name = card.getCardTypeName();
            }
            holder.nameView.setText(name);

            if (card.getIsEcCard() == 1) {
                holder.ecCardView.setText(context.getResources().getString(
                        R.string.shop_member_card_eccard));
            } else {
                holder.ecCardView.setText(context.getResources().getString(
                        R.string.shop_member_care_isnoteccard));
            }
            // Runs after the electronic-card check, so a card with shopObtain equal to 1 shows the
            // non-electronic label even when getIsEcCard returns 1.
            if (card.shopObtain == 1) {
                holder.ecCardView.setText(context.getResources().getString(
                        R.string.shop_member_care_isnoteccard));
            }

            if (card.getIsEcCard() == 1) {
                holder.applyButton.setVisibility(View.VISIBLE);
                // Status 1 hides the button, 2 shows it disabled, and 0 and 3 show it enabled with
                // different labels; other values only make the button visible.
                switch (card.getApplicationStatus()) {
                    case 0:// 申请中
                        holder.applyButton.setEnabled(true);
                        holder.applyButton.setText(context.getResources()
                                .getString(R.string.shop_member_applying));
                        break;
                    case 2:
                        // 申请失败
                        holder.applyButton.setEnabled(false);
                        holder.applyButton.setText(context.getResources()
                                .getString(R.string.shop_member_apply_fail));
                        break;
                    case 3:
                        // 重新申请
                        holder.applyButton.setEnabled(true);
                        holder.applyButton.setText(context.getResources()
                                .getString(R.string.shop_member_apply));
                        break;
                    case 1:
                        holder.applyButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                holder.applyButton.setVisibility(View.GONE);
            }

            String info;
            if (StringUtils.isEmpty(card.CardDescription)) {
                info = "  ";
            } else {
                info = card.CardDescription;
            }
            // The cap is applied again on every bind before the text is set; for cards marked
            // show-all, the branch below then calls setSingleLine(false).
            holder.infoView.setMaxLines(maxLines);
            holder.infoView.setText(info);
            if (card.getIsShowAll()) {
                holder.showAllView.setText(context.getResources().getString(
                        R.string.show_notall_table));
                holder.infoView.setSingleLine(false);
            } else {
                holder.showAllView.setText(context.getResources().getString(
                        R.string.show_all));
            }

            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            double paddingLeft = 28;
            double textSpacingMultiplier = 1.5f;
            // On a display 1080 pixels wide this gives 1080 minus 1.5 times 28, which is 1038
            // pixels, for the trial layout.
            double viewWidth = width - textSpacingMultiplier * paddingLeft;
            Layout layout = holder.infoView.createLayout(info,
                    (int) viewWidth);

            // Only a description longer than maxLines at that width gets the toggle; five lines
            // with maxLines 4 shows it, and four lines hides it.
            if (layout.getLineCount() > maxLines) {
                holder.showAllView.setVisibility(View.VISIBLE);
            } else {
                holder.showAllView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        private TextView nameView;
        private EllipsizingTextView infoView;// 描述
        private TextView ecCardView;
        private TextView showAllView;
        private Button applyButton;

        protected ViewHolder() {}
    }
}
