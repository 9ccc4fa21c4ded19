/*
 * Binds member card trade records to rows that show the trade time and the amount as a negative
 * figure with at most two decimal places. Rows are recycled through a tagged ViewHolder. A missing
 * time shows as empty text, and an amount that cannot be parsed as a number shows as 0.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MemberCardTradeViewModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Description: 会员卡消费记录Adapter
 */
public class MemberCardTradeAdapter extends BaseAdapter {

    private final int itemLayoutId = R.layout.my_membercard_expense_calendar_list_item;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the trade bound by the latest getView call; each bind overwrites it, and only getView
     * reads it.
     */
    private MemberCardTradeViewModel currentTrade;

    private List<MemberCardTradeViewModel> trades;

    /**
     * The pattern "#0.##" keeps at least one integer digit and drops trailing zeros, so 12.50
     * formats as 12.5, 3 as 3 and 0.456 as 0.46.
     */
    private DecimalFormat amountFormat;

    public MemberCardTradeAdapter(Context context,
                                  List<MemberCardTradeViewModel> trades) {

        this.context = context;
        this.trades = trades;
        inflater = LayoutInflater.from(this.context);
        // 金额数据格式化
        amountFormat = new DecimalFormat("#0.##");
    }

    @Override
    public int getCount() {
        if (this.trades != null) {
            return this.trades.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return getTrade(i);
    }

    public MemberCardTradeViewModel getTrade(int position) {
        // Logs every lookup, so it fires once for each bound row and each getItem call.
        LogUtil.logDebug("MemberCardTradeAdapter", "pri adapter getItem:" + position);
        // A non-empty list passes the position straight to List.get; a null or empty list returns
        // null.
        if (this.trades != null && this.trades.size() > 0) {
            return this.trades.get(position);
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
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.tv_membercard_xiaofeiriqi);
            holder.amountText = (TextView) convertView
                    .findViewById(R.id.tv_membercard_xiaofeijine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        currentTrade = getTrade(position);

        if (currentTrade != null) {
            String tradeTime = currentTrade.TradeTime;

            String tradeAmount = currentTrade.TradeAmount;

            if (!StringUtils.isEmpty(tradeTime)) {
                holder.dateText.setText(tradeTime);
            } else {
                holder.dateText.setText("");
            }

            if (StringUtils.isEmpty(tradeAmount)) {
                // An empty amount becomes 0 before parsing, so the row reads -0.
                tradeAmount = "0";
            }
            try {
                // A parsed value of 12.5 shows as -12.5, because the minus sign is put in front as
                // text.
                holder.amountText.setText("-"
                        + amountFormat.format(Double.valueOf(tradeAmount)));
            } catch (NumberFormatException ex) {
            	// Text that cannot be parsed ends up here, and the row shows 0 without the minus
            	// sign.
            	LogUtil.logWarnThrowable("MemberCardTradeAdapter", ex);
                holder.amountText.setText("0");
            }

        }

        return convertView;
    }

    public class ViewHolder {
        private TextView dateText;
        private TextView amountText;

        protected ViewHolder() {}
    }
}
