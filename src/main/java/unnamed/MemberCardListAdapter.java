/*
 * Binds a list of member-card records to list rows, reusing each row's views through a holder
 * stored as the row view's tag. Each row shows the merchant name, an icon and a background, both
 * picked from fixed drawable tables by wrapping the card's numeric fields into the table range.
 * The constructor passes the same list to the ArrayAdapter superclass, but getCount, getCard and
 * getView read it through the cards field.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;

import java.util.List;

public class MemberCardListAdapter extends ArrayAdapter {
	private List<MemberCardDataModel> cards;
	private Context context;
	private LayoutInflater inflater;
	private MemberCardDataModel currentCard;
	/**
	 * Fifteen drawables indexed by the wrapped IconUrl value in getView; the modulus of 15 used
	 * there must stay equal to this length.
	 */
	private static final int[] cuisineIcons = new int[]{R.drawable.huiyuanka_riben,R.drawable.huiyuanka_hanguo,R.drawable.huiyuanka_chuanxiangcai,
            R.drawable.huiyuanka_huoguo,R.drawable.huiyuanka_xican,R.drawable.huiyuanka_qingzhen,R.drawable.huiyuanka_shaokao,
            R.drawable.huiyuanka_kuaican,R.drawable.huiyuanka_tiandian,R.drawable.huiyuanka_kafei,R.drawable.huiyuanka_jiuba,
            R.drawable.huiyuanka_dongnanya,R.drawable.huiyuanka_kejia,R.drawable.huiyuanka_yuecai,R.drawable.huiyuanka_caixi};
	
 	/**
 	 * Eight drawables indexed by the wrapped BackGroundImg value; getView's modulus of 8 must
 	 * match this length.
 	 */
 	private static final int[] listIcons = new int[]{R.drawable.huiyuanka_liebiao7,R.drawable.huiyuanka_liebiao1,R.drawable.huiyuanka_liebiao2,
        R.drawable.huiyuanka_liebiao4,R.drawable.huiyuanka_liebiao6,R.drawable.huiyuanka_liebiao3,
        R.drawable.huiyuanka_liebiao5,R.drawable.huiyuanka_liebiao8};
	
	public MemberCardListAdapter(Context ctx, List<MemberCardDataModel> cards, AbsListView listView) {
		super(ctx,R.layout.my_membercard_list_item,cards);
		this.context = ctx;
		this.cards = cards;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return this.cards != null ? this.cards.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCard(position);
	}
	
	/**
	 * Returns null and logs when the list is null or the position falls outside 0..size-1, instead
	 * of letting List.get throw.
	 */
	public MemberCardDataModel getCard(int position) {
	    if(null != this.cards && position >= 0 && position < this.cards.size()) {
		    return this.cards.get(position);
	    } else {
		    LogUtil.logDebug("MyMemberCardListAdapter", "pri adapter getItem:"+position);
		    return null;
	    }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		MemberCardViewHolder memberCardViewHolder;
		if(null == arg1){
			arg1 = this.inflater.inflate(R.layout.my_membercard_list_item,null);
			memberCardViewHolder = new MemberCardViewHolder();
			memberCardViewHolder.backgroundImage = (ImageView) arg1.findViewById(R.id.iv_membercard_backgroud_image);
			memberCardViewHolder.iconImage = (ImageView) arg1.findViewById(R.id.iv_membercard_icon_image);
			memberCardViewHolder.titleView = (TextView) arg1.findViewById(R.id.tv_title_name);
			arg1.setTag(memberCardViewHolder);
		} else {
			memberCardViewHolder = (MemberCardViewHolder) arg1.getTag();
		}
		
		currentCard = this.cards.get(arg0);
		if(null != currentCard) {
			memberCardViewHolder.titleView.setText(currentCard.MerchantName);
			
			if(!StringUtils.isEmpty(currentCard.MerchantName)) {
				memberCardViewHolder.titleView.setVisibility(View.VISIBLE);
				
				// Replaces the raw text set above with the name trimmed, with newlines removed and
				// with two spaces appended.
				memberCardViewHolder.titleView.setText(new StringBuilder(String.valueOf(currentCard.MerchantName.trim().replace("\n", ""))).append("  "));
			} else {
				memberCardViewHolder.titleView.setVisibility(View.GONE);
			}
			
			// Treats IconUrl as 1-based and wraps it into 0..14, including zero and negative
			// values: 1 gives 0, 15 gives 14, 16 gives 0, and 0 gives (-1 + 15) % 15 = 14.
			int imgResId = cuisineIcons[((currentCard.IconUrl-1)%15+15)%15];
			memberCardViewHolder.iconImage.setImageResource(imgResId);
			
			// Same wrap for the background over 8 entries: 1 gives 0, 8 gives 7, 9 gives 0, and 0
			// gives 7.
			int listResId = listIcons[((currentCard.BackGroundImg-1)%8+8)%8];
			memberCardViewHolder.backgroundImage.setBackgroundResource(listResId);
		}
		
		return arg1;
	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	public class MemberCardViewHolder {
		 private ImageView backgroundImage;
         private ImageView iconImage;
         private TextView  titleView;

         protected MemberCardViewHolder() {}
	}
}
