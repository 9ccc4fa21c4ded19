/*
 * Renders gifts that can be exchanged for points, each row showing name, point cost, remaining
 * stock, validity, a description panel and an exchange button. getView fills a cached holder, then
 * stores the description panel, the arrow image and the row position as view tags so
 * toggleGiftDesc can work from the row view alone. Expanded rows are tracked by position in
 * expandedPositions, which outlives view recycling: a click flips a row and every redraw restores
 * its recorded state. Images load asynchronously, and a loaded bitmap redraws the visible list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.GiftListViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 积分可以兑换礼品列表Adapter
 * </p>
 */
public class GiftListAdapter extends BaseAdapter {
    /**
     * context
     */
    private Context context;
    
    /**
     * 礼品信息列表
     */
    private List<GiftListViewModel> gifts;
    
    private AbsListView listView;
    
    /**
     * Created in the constructor, so image callbacks are posted back to the thread that built the
     * adapter.
     */
    private Handler handler;
    
    //存储展开状态的列表项
    private Map<Integer, Integer> expandedPositions; 
    
    /**
     * One listener is shared by every row's exchange button; it is attached only if set before the
     * rows are drawn.
     */
    private View.OnClickListener exchangeClickListener;
    
    @Override
    public Object getItem(int position) {
        return getGift(position);
    }
    
    /**
     * <p>
     *  初始化GiftListAdapter.
     * </p>
     */
    public GiftListAdapter(Context context, AbsListView listView, List<GiftListViewModel> gifts) {
        this.context = context;
        this.gifts = gifts;
        this.listView = listView;
        this.handler = new Handler();
        //默认都是未展开的状态
        this.expandedPositions = new HashMap<Integer, Integer>();
    }
    
    /**
     * @return List count
     */
    public int getCount() {
        return gifts.size();
    }
    
    public GiftListViewModel getGift(int position) {
        // Returns null for positions past the end or when the list is null, instead of throwing.
        if(gifts != null && gifts.size() > position)
            return gifts.get(position);
        
        return null;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gift_list_item, null);
            holder = new GiftViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.pointText = (TextView) convertView.findViewById(R.id.tv_gift_point);
            holder.quantityText = (TextView) convertView.findViewById(R.id.tv_gift_quantity);
            holder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift_image);
            holder.expandFlagImage = (ImageView) convertView.findViewById(R.id.iv_show_flag);
            holder.descContainer = convertView.findViewById(R.id.lv_gift_desc);
            holder.expireDateText = (TextView) convertView.findViewById(R.id.tv_exchange_date);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_gift_desc);
            holder.exchangeButton = (Button) convertView.findViewById(R.id.btn_exchange);
            // tag_first holds the holder; the other tag keys are set on each bind for
            // toggleGiftDesc.
            convertView.setTag(R.id.tag_first, holder);
            
        } else {
            holder = (GiftViewHolder) convertView.getTag(R.id.tag_first);
        }
        
        final GiftListViewModel gift = getGift(position);
        
        // With no gift at this position the row is returned as it is.
        if(gift == null)
            return convertView;
        
        holder.nameText.setText(gift.getGiftName());
        holder.pointText.setText(new StringBuilder().append(gift.getPoint()).append(context.getString(R.string.point)).toString());
        holder.expireDateText.setText(context.getResources().getString(R.string.valid_date_desc, gift.getExpireDateDesc()));
        holder.descText.setText(gift.getGiftDesc());
        
        // Zero or negative stock shows the exchanged label and disables the button.
        if(gift.getQuantity() <=0 ) {
            holder.quantityText.setText(context.getString(R.string.changed));
            holder.exchangeButton.setEnabled(false);
        } else {
            holder.quantityText.setText(context.getString(R.string.remaining, gift.getQuantity()));
            holder.exchangeButton.setEnabled(true);
            
            if(exchangeClickListener != null) {
                // The gift id goes into the button tag so the shared listener can tell which gift
                // was tapped.
                holder.exchangeButton.setTag(gift.getGiftId());
                holder.exchangeButton.setOnClickListener(exchangeClickListener);
            }
        }
        loadGiftImage(gift, holder, position);
        
        convertView.setTag(R.id.tag_second, holder.descContainer);
        convertView.setTag(R.id.tag_third, holder.expandFlagImage);
        // These tags are reset on every bind, so a recycled view always points at its current
        // position's panel and arrow before the recorded state is restored.
        convertView.setTag(R.id.tag_fourth, position);
        //item click listener
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // true marks a user click, which flips the panel's current visibility.
                toggleGiftDesc(v, true);
            }
        });
        
        //展开or收起记录
        toggleGiftDesc(convertView, false);
        
        return convertView;
    }
    
    /**
     * <p>
     * 展开or收起管理
     * </p>
     * @param itemView
     * @param isTaggle
     */
    private void toggleGiftDesc(View itemView, boolean isTaggle) {
        if(itemView == null) return;
        
        View showContainer = (View) itemView.getTag(R.id.tag_second);
        if(showContainer == null) return;
        
        ImageView showFlagImage = (ImageView) itemView.getTag(R.id.tag_third);
        // Reads the position stored by getView; the tag_second check above returns early for views
        // that were never bound.
        int position = (Integer) itemView.getTag(R.id.tag_fourth);
        
        // Example: tapping collapsed row 3 shows its panel and records 3; if that view is reused
        // for row 7, the redraw (isTaggle false) finds no 7 and hides the panel; scrolling back to
        // 3 opens it again. Tapping an open row reaches the else branch and drops its record.
        if((expandedPositions.containsKey(position) && !isTaggle) || (isTaggle && showContainer.getVisibility() != View.VISIBLE)) {
            showContainer.setVisibility(View.VISIBLE);
            expandedPositions.put(position, position);
            
            if(showFlagImage != null)
                showFlagImage.setImageDrawable(context.getResources().getDrawable(R.drawable.jifenshangcheng_icon_shouqi));
        } else {
            expandedPositions.remove(position);
            showContainer.setVisibility(View.GONE);
            
            if(showFlagImage != null)
                showFlagImage.setImageDrawable(context.getResources().getDrawable(R.drawable.jifenshangcheng_icon_zhankai));
        }
    }
    
    private void loadGiftImage(GiftListViewModel gift, final GiftViewHolder holder, int position) {
        holder.giftImage.setVisibility(View.VISIBLE);
        // Passes the position, a placeholder drawable resource and a key made of this class's name
        // plus the position to the shared ImageLoader.
        ImageLoader.getInstance(context).display(position, holder.giftImage, null, gift.getGiftImage(), R.drawable.tongyong_morentupian_f, "GiftListAdapter" + position, new CachedImageLoader.ImageCallback() {
            
            @Override
            public void onLoaded(final String imageUrl, final Bitmap bitmap) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Only a non-null bitmap triggers a redraw, and invalidateViews redraws
                        // every visible row, not just this one.
                        if(bitmap != null)
                            listView.invalidateViews();
                    }
                });
            }
        });
    }
    
    /**
     * 清除展开/收起记录
     */
    public void clearExpandedStates() {
        // After this, every row draws collapsed on its next redraw.
        this.expandedPositions.clear();
    }
    
    public void setExchangeClickListener(View.OnClickListener exchangeClickListener) {
        this.exchangeClickListener = exchangeClickListener;
    }
    
    class GiftViewHolder {
        TextView nameText;
        TextView pointText;
        TextView quantityText;
        ImageView giftImage;
        
        View descContainer;
        ImageView expandFlagImage;
        TextView expireDateText;
        TextView descText;
        Button exchangeButton;
    }
}
