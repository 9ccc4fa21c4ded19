/*
 * Shows a list of messages as list rows, reusing each row's views through a holder kept in the row
 * view's tag. Each row shows the title and content, an unread marker, and an arrow when the
 * message has a jump. Separator lines depend on the row's position, and the creation time is
 * shortened when it falls in the current year. The creation string is parsed with a fixed pattern,
 * and the raw text is shown when parsing fails.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyMessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MessageViewModel> messages;
    private final int layoutId = R.layout.my_message_list_item;
    private final LayoutInflater inflater;
    private final SimpleDateFormat dateFormat;

    public MyMessageListAdapter(Context context, List<MessageViewModel> messages) {
        this.context = context;
        this.messages = messages;
        this.inflater = LayoutInflater.from(this.context);
        // Pattern that getCreatedOn strings must match; anything else goes to the catch branch in
        // getView.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        return this.messages != null ? this.messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public MessageViewModel getMessage(int position) {
        return !this.messages.isEmpty() ? this.messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewModel message = this.messages.get(position);
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutId, null);
            holder = new MessageViewHolder();
            holder.readIcon = (ImageView) convertView.findViewById(R.id.iv_my_message_list_item_isread);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_my_message_list_item_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_my_message_list_item_content);
            holder.createdOnView = (TextView) convertView.findViewById(R.id.tv_my_message_list_item_created_on);
            holder.arrowIcon = (ImageView)convertView.findViewById(R.id.iv_my_msg_list_item_jiantou);
            holder.bottomLineView = convertView.findViewById(R.id.v_bottom_line);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // A read flag of exactly 1 hides the unread marker; any other value shows it.
        if (1 == message.getIsRead()) {
            holder.readIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.readIcon.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText(message.getMessageTitle());
        holder.contentView.setText(message.getMessageCotent());
        if (message.hasJump()){
        	holder.arrowIcon.setVisibility(View.VISIBLE);
        }else {
        	holder.arrowIcon.setVisibility(View.INVISIBLE);
        }
        
        // The upper separator is hidden only on the first row and the bottom line is shown only on
        // the last. Both branches set visibility because a recycled row keeps whatever an earlier
        // position set.
        if (0==position){
        	holder.lineView.setVisibility(View.GONE);
        }
        else {
        	holder.lineView.setVisibility(View.VISIBLE);
        }
        
        if (position==getCount()-1){
        	holder.bottomLineView.setVisibility(View.VISIBLE);
        }else{
        	holder.bottomLineView.setVisibility(View.GONE);

        }

        try {
            // Only the year is compared below, so a message from the current year shows as MM-dd
            // and one from any other year keeps the full yyyy-MM-dd form.
            Date CreatedOn = dateFormat.parse(message.getCreatedOn());
            Date currentTime = new Date(System.currentTimeMillis());

            if (CreatedOn.getYear() == currentTime.getYear()) {
                holder.createdOnView.setText(DateFormat.format("MM-dd", CreatedOn));
            } else {
                holder.createdOnView.setText(DateFormat.format("yyyy-MM-dd", CreatedOn));
            }
        } catch (Exception ex) {
            // Any exception during parsing or formatting falls back to the stored string,
            // unchanged.
            holder.createdOnView.setText(message.getCreatedOn());
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    public class MessageViewHolder {
        private ImageView readIcon;
        private TextView titleView;
        private TextView contentView;
        private TextView createdOnView;
        private ImageView arrowIcon;
        private View lineView;
        private View bottomLineView;

        protected MessageViewHolder() {}
    }
}
