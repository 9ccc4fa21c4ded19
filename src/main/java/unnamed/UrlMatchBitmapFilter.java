package unnamed;

import android.graphics.Bitmap;

/**
 * Passes a loaded bitmap through only when its non-blank URL still equals the target's current
 * URL, and returns null otherwise. One shared instance is used.
 */
public class UrlMatchBitmapFilter implements BitmapTransformer{
	public final static UrlMatchBitmapFilter instance=new UrlMatchBitmapFilter();
	
	private UrlMatchBitmapFilter(){}

	@Override
	public Bitmap transform(UrlProvider target, Bitmap bmp, String url) {
		if(url!=null && url.trim().length()>0 && url.equals(target.getUrl())){
			return bmp;
		}else{
			return null;
		}
	}
	
}
