/*
 * Feeds banner images to a Gallery and makes a list of two or more items cycle without end.
 * getCount reports a huge size, and getModel folds any position back onto the list with modulo;
 * getRealCount gives the true size. getView sizes each image to itemWidth and hands loading to
 * ImageLoader. When the loader calls back with a bitmap, the callback posts a redraw onto the
 * Handler made in the constructor, so rows rebind once their images arrive.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.HomeActivityViewModel;

import java.util.List;

public class HomeBannerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds the
     * adapter; loader callbacks are forwarded to that thread.
     */
    private Handler handler;
    private int itemWidth;
    private List<HomeActivityViewModel> items;

    public HomeBannerAdapter(Context context, List<HomeActivityViewModel> items, int itemWidth) {
        this.context = context;
        this.items = items;
        this.handler = new Handler();
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // Null gives 0. A single item gives 1, so one banner does not cycle.
        int count;
        if(this.items == null) {
            count = 0;
        } else if(this.items.size() > 1) {
            // Practically endless so the banner can keep cycling through the items
            count = Integer.MAX_VALUE;
        } else {
            count = this.items.size();
        }

        return count;
    }

    /**
     * Wraps the position onto the list: with 3 items, position 7 gives 7 % 3 = 1, the second item.
     * A null or empty list gives null.
     */
    public HomeActivityViewModel getModel(int position) {
        HomeActivityViewModel model;
        if(this.items != null && !this.items.isEmpty() && position % this.items.size() < this.items.size()) {
            model = this.items.get(position % this.items.size());
        } else {
            model = null;
        }

        return model;
    }

    /**
     * The real number of banners, unlike getCount, which is inflated to Integer.MAX_VALUE when
     * there is more than one.
     */
    public int getRealCount() {
        int count;
        if(this.items != null) {
            count = this.items.size();
        } else {
            count = 0;
        }

        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.getModel(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BannerViewHolder holder;
        if(convertView == null) {
            holder = new BannerViewHolder();
            convertView = View.inflate(this.context, R.layout.auto_item, null);
            holder.image = (ImageView)convertView.findViewById(R.id.iv_item);
            convertView.setTag(holder);
        } else {
            holder = (BannerViewHolder)convertView.getTag();
        }

        // With an empty list, sizing and loading are skipped and the bare recycled or inflated
        // view is returned.
        if(this.items.size() > 0) {
            // Each image gets the fixed itemWidth and fills the Gallery's height.
            Gallery.LayoutParams params = new Gallery.LayoutParams(this.itemWidth, Gallery.LayoutParams.MATCH_PARENT);
            holder.image.setLayoutParams(params);
            final HomeActivityViewModel model = this.getModel(position);
            if(model != null) {
                this.loadImage(position, model, holder.image);
            }
        }

        return convertView;
    }

    /**
     * Clears any background before loading. It passes the default banner drawable and a cache key
     * of "PicAdapter" plus the position to displayThumb.
     */
    private void loadImage(final int position, final HomeActivityViewModel model, ImageView img) {
        img.setBackgroundResource(0);
        ImageLoader.getInstance(this.context).displayThumb(position,
		        img,
		        null,
		        model.getImageUrl(),
		        R.drawable.shouye_banner_morentu,
		        "PicAdapter" + position,
		        new CachedImageLoader.ImageCallback() {
		            @Override
		            public void onLoaded(final String url, final Bitmap bitmap) {
		                // The redraw runs on the handler's thread rather than on the thread that
		                // delivered the callback; a null bitmap posts a task that does nothing.
		                HomeBannerAdapter.this.handler.post(new Runnable() {
		                    @Override
		                    public void run() {
		                        if(bitmap != null) {
		                            HomeBannerAdapter.this.notifyDataSetChanged();
		                        }

		                    }
		                });
		            }
		        });
    }

    /**
     * Holds the row's single ImageView in the view's tag.
     */
    public class BannerViewHolder {
        ImageView image;

        protected BannerViewHolder() {
        }
    }
}
