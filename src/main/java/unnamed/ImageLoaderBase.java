/*
 * Base for bitmap loaders. It holds the FileCache a subclass assigns and provides stream copying
 * and size-bounded file decoding, which CachedImageLoader uses for its disk and download paths.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ImageLoaderBase {

    protected FileCache fileCache;

    /**
     * Copies in 1 KB chunks until end of stream. Exceptions are logged and swallowed, so the
     * method returns normally either way. Neither stream is closed here; the caller closes them.
     */
    protected void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buf = new byte[1024];
            int len;
            while((len = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
        }
        catch (Exception e) {
        	LogUtil.logWarnThrowable("ImageLoaderBase", e);
        }
    }

    // Halves the sample size until the decoded image fits the requested bounds
    protected Bitmap decodeFile(File file, int requiredSizeW, int requiredSizeH) {
    	Bitmap bmp = null;
    	try {
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // The first pass reads only outWidth and outHeight and allocates no pixels.
	        o.inJustDecodeBounds = true;
	        FileInputStream fis = new FileInputStream(file);
	        try {
	        	BitmapFactory.decodeStream(fis, null, o);
	        }
	        finally {
	        	fis.close();
	        }

	        // Scale stays a power of two. Example: a 1000x600 image with bounds 192x128 goes 1 to
	        // 2 to 4 to 8, where 125x75 fits, so scale is 8. If either bound is 0 or less, scale
	        // stays 1.
	        int scale = 1;
	        if((requiredSizeW > 0) && (requiredSizeH > 0)) {
	        	while(true) {
	        		int currSizeW = o.outWidth / scale;
		            int currSizeH = o.outHeight / scale;
		            if((currSizeW > requiredSizeW) || (currSizeH > requiredSizeH)) {
		            	scale += scale;
		            }
		            else {
		            	break;
		            }
	            }
	        }
	        LogUtil.logDebug("ImageLoaderBase", "decodeFile, w: " + o.outWidth + ", h: " + o.outHeight + ", scale: " + scale 
	        		+ ", requiredSizeW: " + requiredSizeW
	        		+ ", requiredSizeH: " + requiredSizeH);
	
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        o2.inPurgeable = true;
	        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
	        o2.inPreferredConfig = Bitmap.Config.RGB_565;
	        // Reopened because the first decode consumed the stream.
	        fis = new FileInputStream(file);
	        try {
	        	bmp = BitmapFactory.decodeStream(fis, null, o2);
	        }
	        finally {
	        	fis.close();
	        }
	        if(bmp != null) {
		        LogUtil.logDebug("ImageLoaderBase", "decodeFile, w: " + bmp.getWidth() + ", h: " + bmp.getHeight() + ", size: " + BitmapLruCache.sizeOf(bmp)
		        		+ ", requiredSizeW: " + requiredSizeW
		        		+ ", requiredSizeH: " + requiredSizeH);
	        }
    	}
        catch (Throwable e) {
            LogUtil.logException("ImageLoaderBase", e);
            // After an OutOfMemoryError it requests GC and blocks the calling thread for 1 s
            // before returning null.
            if(e instanceof OutOfMemoryError) {
            	System.gc();
            	try {
                    Thread.sleep(1000);
                }
            	catch (InterruptedException e1) {
            		LogUtil.logException("ImageLoaderBase", e);
                }
            }
            bmp = null;
        }
    	return bmp;
    }
}
