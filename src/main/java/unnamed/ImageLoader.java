/*
 * Process-wide singleton over two CachedImageLoaders and a grayscale cache. The main loader has a
 * 2 MB/100-entry memory cache and decodes to fit 192x128. The thumb loader has 2 MB/10 entries and
 * passes 0x0, which leaves decodeFile at full size. The grayscale cache holds 512 KB/50 entries.
 * The display methods set an ImageView from cache or a placeholder and otherwise load
 * asynchronously; without a view they only load. All fields are static and set once by the first
 * getInstance call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.rallefen.pmh.R;

public class ImageLoader {
	private static ImageLoader instance;
	private static CachedImageLoader mainLoader;
	private static CachedImageLoader thumbLoader;
    private static MemoryCache grayscaleCache;
	private static Context context;
	
	private ImageLoader() {
		
	}
	
	/**
	 * Only the first call's context is kept; later arguments are ignored.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if(instance == null) {
			ImageLoader.context = context;
			instance = new ImageLoader();
	    	mainLoader = new CachedImageLoader(ImageLoader.context, 2*1024*1024, 100);
	    	thumbLoader = new CachedImageLoader(ImageLoader.context, 2*1024*1024, 10);
	    	grayscaleCache = new MemoryCache(512*1024, 50);
		}
		return instance;
	}
	
    public void display(int type, ImageView imageView, String periodOfValidity, String url, 
    		int resid, String tag, final CachedImageLoader.ImageCallback callback) {
    	if(imageView != null) {
    		displayWithPlaceholder(0, mainLoader, type, imageView, periodOfValidity, url, resid, 
    				192, 128, tag, callback);
        }
        else {
        	loadAsync(0, mainLoader, type, periodOfValidity, url, 
        			192, 128, tag, callback);
        }
    }
    
    public void displayThumb(int type, ImageView imageView, String periodOfValidity, String url, 
    		int resid, String tag, final CachedImageLoader.ImageCallback callback) {
    	if(imageView != null) {
    		displayWithPlaceholder(0, thumbLoader, type, imageView, periodOfValidity, url, resid, 
    				0, 0, tag, callback);
        }
        else {
        	loadAsync(0, thumbLoader, type, periodOfValidity, url, 
        			0, 0, tag, callback);
        }
    }
    
    /**
     * A blank URL only sets the placeholder and leaves the view's URL tag unchanged. On a cache
     * miss, a view that last showed a different URL and has no placeholder is cleared, so it does
     * not keep another image. A loaded bitmap is never set on the view here; the callback must do
     * that.
     */
    private void displayWithPlaceholder(int requestCode, CachedImageLoader imageLoader, int type, ImageView imageView, 
    		String periodOfValidity, String url, int resid, int requiredWidth, int requiredHeight, 
    		String tag, final CachedImageLoader.ImageCallback callback) {
        if(resid > 0) {
        	imageView.setImageResource(resid);
        }

        if(url != null && !url.trim().equals("")) {
        Bitmap bmp = null;
        if(requestCode == 0) {
        	bmp = imageLoader.getCachedBitmap(url);
        }
        else {
        	bmp = grayscaleCache.get(url);
        }
        if(bmp == null) {
            // This tag holds the URL last requested for the view and is updated at the end of this
            // method.
            final String oldUrl = (String)imageView.getTag(R.id.tag_image_url);
            if((oldUrl != null) 
            		&& (oldUrl.equals(url) == false) 
            		&& (resid <= 0)) {
            	imageView.setImageBitmap(null);
            }
        }
        if(bmp != null) {
            imageView.setImageBitmap(bmp);
        }
        else {
            loadAsync(requestCode, imageLoader, type, periodOfValidity, url, 
            		requiredWidth, requiredHeight, tag, callback);
        }
        
        imageView.setTag(R.id.tag_image_url, url);
        }
    }

    /**
     * With requestCode 1 and a callback, the callback is wrapped so that a grayscale copy is
     * cached before the original bitmap is passed on. The wrapper runs on the loader thread.
     */
    private void loadAsync(int requestCode, CachedImageLoader imageLoader, int type, 
    		String periodOfValidity, String url, int requiredWidth, int requiredHeight, 
    		String tag, final CachedImageLoader.ImageCallback callback) {
    	if((requestCode == 1) && (callback != null)) {
    		imageLoader.loadImage(periodOfValidity, url, 
            		requiredWidth, requiredHeight, tag, new CachedImageLoader.ImageCallback() {
    				@Override
    				public void onLoaded(String url, Bitmap bmp) {
    					if(bmp != null) {
	                    	Bitmap gray = toGrayscale(url, bmp);
	                    	if(gray != null) {
	                    		ImageLoader.grayscaleCache.put(url, gray);
	                    	}
    					}
	                    callback.onLoaded(url, bmp);
					}
	        });
    	}
    	else {
    		imageLoader.loadImage(periodOfValidity, url, 
            		requiredWidth, requiredHeight, tag, callback);
    	}
    }
	
	/**
	 * Draws the bitmap through a zero-saturation color matrix onto a new ARGB_8888 bitmap of the
	 * same size and caches the result under the URL. Null input logs a warning and returns null.
	 */
	public Bitmap toGrayscale(String url, Bitmap bitmap) {
		Bitmap gray = null;
		if(bitmap == null) {
			LogUtil.logWarn("ImageLoader", "toGrayscale, pass in a null bitmap");
		}
		else {
			final int w = bitmap.getWidth();
			final int h = bitmap.getHeight();

			gray = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(gray);
			Paint p = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			p.setColorFilter(f);
			c.drawBitmap(bitmap, 0, 0, p);
		    if(gray != null) {
		    	grayscaleCache.put(url, gray);
		    }
		}
		return gray;
	}
}
