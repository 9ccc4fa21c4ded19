/*
 * Serves a fixed set of four pages to a ViewPager-style host, all inflated from the same layout in
 * the constructor. instantiateItem adds the cached page to the container and returns the view
 * itself as the page key. That is why isViewFromObject compares by identity and why destroyItem
 * removes the same cached view.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallefen.pmh.R;

import java.util.ArrayList;
import java.util.List;

public class CouponPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public CouponPagerAdapter(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		this.pages = new ArrayList<View>();
		this.pages.add(inflater.inflate(R.layout.my_coupon_page_item, null));
		this.pages.add(inflater.inflate(R.layout.my_coupon_page_item, null));
		this.pages.add(inflater.inflate(R.layout.my_coupon_page_item, null));
		this.pages.add(inflater.inflate(R.layout.my_coupon_page_item, null));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView(this.pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inserting at index 0 puts the page before existing children; the same view instance is
		// reused, so it has to leave its container in destroyItem before it can be added again.
		container.addView(this.pages.get(position), 0);
		return this.pages.get(position);
	}

	@Override
	public int getCount() {
		return this.pages == null ? 0 : this.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public View getPage(int position) {

		// Out-of-range positions return null rather than throwing.
		if (this.pages != null && !this.pages.isEmpty()
				&& position < this.pages.size()) {
			return this.pages.get(position);
		} else {
			return null;
		}
	}

}
