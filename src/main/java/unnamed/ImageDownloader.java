/*
 * Loads images for list rows by checking three places in turn: a map of soft references keyed by
 * URL, a file in external storage or the app cache directory, and finally a network download on a
 * five-thread pool. display checks them in that order and reports through ImageCallback. A memory
 * or disk hit is reported at once on the caller's thread, while DownloadTask fetches the image,
 * saves it to disk, fills the map and posts the outcome back through a Handler. The load, save and
 * delete helpers each rebuild the same directory rule, and getImageName supplies the file names.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageDownloader {
	
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; the
	 * synchronized wrapper lets pool threads write while the UI thread reads.
	 */
	private Map<String, SoftReference<Bitmap>> memoryCache; // 保存到软存储中
	private ExecutorService executor;
	private Handler handler;
	private static ImageDownloader instance;
	
	private ImageDownloader(){
		
		memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		executor = Executors.newFixedThreadPool(5);			//线程池
		// The no-argument Handler binds to the looper of the thread that first calls getInstance,
		// so download results are delivered on that thread.
		handler = new Handler(); 							// 创建Handler
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static ImageDownloader getInstance(){
		if(instance == null)
			instance = new ImageDownloader();
		return instance;
	}
	
	
	/*
	 * position：listview的Item索引号
	 */
	public void display(int position, String url, ImageView iv, String fileName, 
			Activity activity, ImageCallback callback, boolean finterBitmap){
		
		SoftReference<Bitmap> reference = memoryCache.get(url);
		Bitmap softBitmap = null;
		Bitmap fileBitmap = null;
		String imagename = "";
		if(reference != null)
			softBitmap = reference.get();
		if(url != null)
			imagename = getImageName(url);
		// The disk file is read even when the memory cache already holds the bitmap.
		fileBitmap = loadBitmapFile(activity, imagename, fileName);
		// A cached bitmap is used only while the view's tag still equals this URL, so a row that
		// has been reused for another URL falls through to the next check.
		if(reference != null && iv != null && softBitmap != null && url.equals(iv.getTag())){//软引用有图片
			LogUtil.logDebug("ImageDownloader", "软引用 图片");
			callback.onBitmapReady(iv, softBitmap, url, position);
		}
		else if(fileBitmap != null && iv != null && url.equals(iv.getTag())){//sd卡中有图片
			LogUtil.logDebug("ImageDownloader", "文件引用 图片");
			callback.onBitmapReady(iv, fileBitmap, url, position);
		}
		else if(finterBitmap){	//下载
			try{
				executor.submit(new DownloadTask(position, url, iv, fileName, activity, callback));
			}catch(RejectedExecutionException e){
				LogUtil.logDebug("ImageDownloader", "localRejectedExecutionException");
				callback.onImageFailed(iv, url, position, -1);  
			}
		}else{
			callback.onImageFailed(iv, url, position, -1);  
		}

	}
	
	private Bitmap loadBitmapFile(Activity activity, String imageName, String dir){
		Bitmap bitmap = null;
		try{
			if (imageName != null) {
				String path = "";
				// With external storage the path is the storage root, then the image_dir setting,
				// then dir, with a slash inserted wherever the next piece lacks one; for example,
				// root "/sdcard" and dir "thumbs" give "/sdcard/" + image_dir + "/thumbs".
				if(FileUtil.isExternalStorageAvailable()){
					path = Environment.getExternalStorageDirectory().getPath();
					if (path == null || !path.endsWith("/")) {
						path += "/";
					}
					path +=  AppVersion.getString("image_dir"); 
					if (dir == null || !dir.startsWith("/")) {
						path += "/";
					}
					path += dir; 
				}else{
					path = activity.getCacheDir().getPath();
					if (dir == null || !dir.startsWith("/")) {
						path += "/";
					}
					path += dir; 
				}
				File file_image = new File(path, imageName);
				if (file_image.exists()) {
					FileInputStream fileInStream = new FileInputStream(file_image);
					try{
						bitmap = BitmapFactory.decodeStream(fileInStream);
					}finally{
						fileInStream.close();
					}
				}
			}
		}catch(Exception e){
			// Any read or decode error is swallowed and null is returned, which display treats as
			// a disk miss.
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	private boolean saveBitmapFile(String fileName, Activity activity, String imageName, Bitmap bitmap){
		boolean result = false;
		FileOutputStream fileOutStream = null;
		try{
			String path = "";
			if(FileUtil.isExternalStorageAvailable()){
				path = Environment.getExternalStorageDirectory().getPath();
				if (path == null || !path.endsWith("/")) {
					path += "/";
				}
				path +=  AppVersion.getString("image_dir"); 
				if (fileName == null || !fileName.startsWith("/")) {
					path += "/";
				}
				path += fileName; 
			}else{
				path = activity.getCacheDir().getPath();
				if (fileName == null || !fileName.startsWith("/")) {
					path += "/";
				}
				path += fileName; 
			}
			File file = new File(path, imageName);
			LogUtil.logDebug("ImageDownloader", "setBitmapToFile:" + path  + "---imageName:" + imageName);
			// Creates the directory chain before writing when the file does not exist yet.
			if(!file.exists()){
				File file_p = new File(path + "/");
				file_p.mkdirs();	//创建同名文件夹
			}
			file.createNewFile();		//创建同名子文件
			if(FileUtil.isExternalStorageAvailable()){
				fileOutStream = new FileOutputStream(file);
			}else{
				fileOutStream = new FileOutputStream(file);
			}
			//将位图压缩到指定的输出流中  
			if(imageName != null &&
					(imageName.contains("pdwpng") || imageName.contains("pdwPNG"))){
				// A name containing "pdwpng" is written as PNG and any other name as JPEG, both at
				// quality 90; getImageName turns "a.png" into "apdwpng", so PNG sources keep their
				// format.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutStream);
			}else{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutStream);
			}
			
			fileOutStream.flush();
			//释放资源 
			if(fileOutStream != null)
				fileOutStream.close();
			// Reached only when compression and flush threw nothing; the finally block still
			// closes the stream in every case.
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(fileOutStream != null){
				try{
					fileOutStream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Uses the same directory rule as saving, so it removes the file that a failed save left
	 * behind.
	 */
	private void deleteBitmapFile(String fileName, Activity activity, String imageName){
		try{
			String path = "";
			if(FileUtil.isExternalStorageAvailable()){
				path = Environment.getExternalStorageDirectory().getPath();
				if (path == null || !path.endsWith("/")) {
					path += "/";
				}
				path +=  AppVersion.getString("image_dir"); 
				if (fileName == null || !fileName.startsWith("/")) {
		  			path += "/";
				}
				path += fileName; 
			}else{
				path = activity.getCacheDir().getPath();
				if (fileName == null || !fileName.startsWith("/")) {
		  			path += "/";
				}
				path += fileName; 
			}
			File file = new File(path, imageName);
			if(file != null){
				file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 取url最后一段，并把其中的特殊字符替换为"pdw"作为文件名
	public String getImageName(String url){
		String imageName = "";
		if(url != null){
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥¥%……&*（）——+|{}【】‘；：”“’。，、？]";
			// For example, a URL ending in "/a.png" gives "a.png" here and "apdwpng" after the
			// replacement, because the dot is in the character class.
			String urlRs = url.substring(url.lastIndexOf("/") + 1);
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(urlRs);
			LogUtil.logDebug("ImageDownloader", "url:" + url + "---" + m.replaceAll("pdw").trim());
			imageName = m.replaceAll("pdw").trim();
		}
		return imageName;
	}
	
	/**
	 * onBitmapReady reports memory or disk hits on the calling thread, onImageLoaded reports a
	 * finished download, and onImageFailed carries -1 when no download ran and -2 when the
	 * download failed.
	 */
	public interface ImageCallback{
		void onBitmapReady(ImageView iv, Bitmap bitmap, String url, int position);
		void onImageLoaded(ImageView iv, Bitmap bitmap, String url, int position);
		void onImageFailed(ImageView iv, String url, int position, int error_code);
	}
	
	
	class DownloadTask implements Runnable{

		private ImageView iv;
		private String url;  
		private Bitmap bitmap;		
		private String fileName;
		private Activity activity;
		private int position;
		private ImageCallback listener;
		
		public DownloadTask(int position, String url, ImageView iv, String fileName, 
				Activity activity, ImageCallback listener){
			
			this.iv = iv;
			this.url = url;
			this.fileName = fileName;
			this.activity = activity;
			this.position = position;
			this.listener = listener;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if(url != null){
				try{
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);								// 连接超时
					connection.setReadTimeout(10000);									// 读取超时之间
							
					InputStream inStream = null;
					try{
						inStream = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(inStream);
					}finally{
						if(inStream != null)
							inStream.close();
						connection.disconnect();
					}
					String imageName = getImageName(url);
					LogUtil.logDebug("ImageDownloader", "imageName:" + getImageName(url));
					// A failed save deletes the file so a partly written image is not decoded
					// later as a disk hit.
					if(!saveBitmapFile(fileName, activity, imageName, bitmap)){
						deleteBitmapFile(fileName, activity, imageName);
					}
					// The URL is cached even when decoding returned null; display then finds a
					// null referent and goes on to the disk check.
					memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
					if(null != bitmap){
						handler.post(new Runnable() {		// 发消息到UI线程
							@Override
							public void run() {	
								listener.onImageLoaded(iv, bitmap, url, position);	
							}
						});
					}else{
						handler.post(new Runnable() {		// 发消息到UI线程
							@Override
							public void run() {	
								listener.onImageFailed(iv, url, position, -2); 
							}
						});
					}
						
				}catch(Exception e){
					// Network, decode and I/O errors are all reported as code -2 on the handler's
					// thread.
					LogUtil.logDebug("ImageDownloader", "doInBackground - - Exception");
					handler.post(new Runnable() {		// 发消息到UI线程
						@Override
						public void run() {	
							listener.onImageFailed(iv, url, position, -2); 
						}
					});
				}
			}
		}
		
	}

}
