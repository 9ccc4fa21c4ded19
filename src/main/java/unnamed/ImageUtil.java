/*
 * Static helpers with no shared fields: file naming, gzip compression, writing bytes or a bitmap
 * to storage, decoding images from a content Uri or a URL, choosing a cache file for a URL,
 * drawing a view into a bitmap, and a downscale-plus-box blur. The methods that touch files or the
 * network catch their I/O failures instead of throwing. They report a failure by logging and then
 * returning null or returning early. decodeUri and saveBitmap reach the application through
 * PMHApplication's static fields. blurBitmap hands the pixel work to boxBlur.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.rallefen.pmh.library.PMHApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers for image files, scaling and downloads.
 */
public class ImageUtil {

    /**
     * 检查sd卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a card mounted read-only reports a different state
        // and gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 将本地图片文件根据时间命名为文件名
     */
    public static String createPhotoFileName(){
        Date date = new Date(System.currentTimeMillis());
        // 'IMG' is a quoted literal, so names look like IMG_yyyyMMdd_HHmmss.jpg. Two calls within
        // the same second produce the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
      
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 将文件进行压缩处理，压缩为GZIP格式
     * @param infile	要压缩的输入文件
     * @param outfile	压缩后的目标文件
     */
    public static void gzipFile(File infile, File outfile){
        FileInputStream fis = null;
        GZIPOutputStream gzipos = null;
        FileOutputStream fos = null;
        
        try{
        	if(outfile!=null && outfile.exists()){//之前的压缩文件要求删除
        		outfile.delete();
        	}
            //创建 GZIP 格式的的输出流
        	try{
        		// A FileNotFoundException here ends the method with only a debug log, and any
        		// earlier outfile has already been deleted.
        		fos = new FileOutputStream(outfile);
        		gzipos = new GZIPOutputStream(fos);
        	}catch(FileNotFoundException fe){
        		LogUtil.logDebug("ImageUtil", fe.toString());
        		return;
        	}
            //打开输入文件
            
            try{
                fis = new FileInputStream(infile);
                
                byte [] buffer = new byte[1024];
                int n = 0;
                //把输入文件中的文本写入 GZIP 格式的文件中
                while((n=fis.read(buffer))>0){
                   gzipos.write(buffer, 0, n); 
                }
            }catch(FileNotFoundException fe){
            	// A missing infile is only logged; the finally block still finishes the gzip
            	// stream, so outfile ends up holding an empty gzip archive.
            	LogUtil.logDebug("ImageUtil", fe.toString());
            }finally{
            	// An IOException from either close is caught by the outer handler and printed.
            	if(fis != null){
            		fis.close();
            	}
            	if(gzipos != null){
            		// finish() writes the remaining compressed data and the gzip trailer before
            		// the stream is closed.
            		gzipos.finish();
            		gzipos.close();
            	}
            }
        }catch(IOException ioe){
        	ioe.printStackTrace();
        }
    }
    
    /**
     * 缩放Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {        
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100
        // gives factors 0.5 and 1.0. The last argument true turns on filtering while resampling.
        int height = origin.getHeight();        
        int width = origin.getWidth();         
        float scaleWidth = ((float) newWidth) / width;        
        float scaleHeight = ((float) newHeight) / height;       
        Matrix matrix = new Matrix();        
        matrix.postScale(scaleWidth, scaleHeight); 
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    } 
    
    /**
     * 将byte数组保存为文件
     */
    public static File saveBytesToFile(byte[] data, String savePath, String fileName) {

      File file = null;
      BufferedOutputStream bufferedOutputStream = null;
      FileOutputStream fileOutputStream = null;
      try {
          File dir = new File(savePath);
          if (!dir.exists()) {//判断文件目录是否存在
              dir.mkdirs();
          }
          // The name is joined with "/", so savePath must not already end with one for a tidy
          // path.
          file = new File(savePath+"/"+fileName);
          fileOutputStream = new FileOutputStream (file);
          bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
          bufferedOutputStream.write(data);
      } catch (Exception e) {
          e.printStackTrace();
          // Any failure while creating the directory or file, or while writing, makes the method
          // return null.
          file = null;
      } finally {
    	  // Closing the buffered stream flushes its data into the file, so a failure here also
    	  // means null is returned.
    	  if (bufferedOutputStream != null) {
              try {
            	  bufferedOutputStream.close();
              } catch (IOException e1) {
                  e1.printStackTrace();
                  file = null;
              }
          }
          if (fileOutputStream != null) {
              try {
            	  fileOutputStream.close();
              } catch (IOException e) {
                  // A failure closing the underlying stream is only printed, and the file is still
                  // returned.
                  e.printStackTrace();
              }
          }
      }
      return file;
  }
	
  public static Bitmap decodeUri(Uri uri){
	  Bitmap b = null;
	  try {
          BitmapFactory.Options o = new BitmapFactory.Options();
          // Each dimension is divided by 4, which keeps 1/16 of the pixels: 4000x3000 decodes as
          // 1000x750.
          o.inSampleSize = 4;
          // openInputStream throws FileNotFoundException when the Uri cannot be opened; it is
          // caught below and null is returned.
          InputStream in = PMHApplication.instance.getContentResolver().openInputStream(uri);
          try {
              // decodeStream returns null when the data is not a decodable image.
              b = BitmapFactory.decodeStream(in, null, o);
          } finally {
              if (in != null) {
                  try {
                      in.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
          }
  	} catch (FileNotFoundException e) {
          e.printStackTrace();
  	}  
	  return b;
  }
  
  /**
   * tmpFile is deleted and recreated on every call. An error partway through reading keeps the
   * bytes already written and still tries to decode them. Returns null when decoding fails or any
   * step throws.
   */
  public static Bitmap downloadToFile(String imageUrl, File tmpFile) {
      Bitmap bitmap = null;
      File file = tmpFile;
      try {
          file.delete();
          try {
              file.createNewFile();
          } catch (IOException e) {
              // A failure to create the file is only printed; the FileOutputStream below creates
              // it anyway if it can.
              e.printStackTrace();
          }
          URL url = new URL(imageUrl);

          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
          // Both the connect and the read wait up to 10 seconds each.
          connection.setConnectTimeout(10 * 1000);//连接超时
          connection.setReadTimeout(10 * 1000);//读取超时
          // For an HTTP error status getInputStream throws, which lands in the outer catch and
          // yields null.
          InputStream inputStream = connection.getInputStream();
          
          OutputStream os;
          try {
              os = new FileOutputStream(file);
          } catch (IOException e) {
              // The connection is released before the error is passed on to the outer catch.
              inputStream.close();
              connection.disconnect();
              throw e;
          }
          int bytesRead = 0;
          byte[] buffer = new byte[1024];
          try {
              while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
                  os.write(buffer, 0, bytesRead);
              }
          } catch (Exception e) {
        	  LogUtil.logWarnThrowable("ImageUtil", e);
          }
          os.close();
          inputStream.close();
          // decodeFile returns null when the downloaded bytes are not an image, for example an
          // HTML error page.
          bitmap = BitmapFactory.decodeFile(file.getPath());
      } catch (Exception e) {
    	  bitmap = null;
          e.printStackTrace();
      }
      return bitmap;
  }
  
  // 取url中最后一个"/"与"?"之间的部分作为缓存文件名
  public static File getCacheFile(Context context, String imageUrl) {
      File file = null;
      if (imageUrl != null) {
          int divPos = imageUrl.lastIndexOf("?");
          int divIdxPos = imageUrl.lastIndexOf("/", divPos);
          String fileName = null;
          if (divPos >= 0 && divIdxPos >= 0) {
              fileName = imageUrl.substring(divIdxPos, divPos);
          }
          
          if (fileName != null) {
              File parentDir = null;
              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  parentDir = new File(Environment.getExternalStorageDirectory(), AppVersion.getString("image_dir"));
              } else {
                  parentDir = context.getCacheDir();
              }
              // The directory is created here so callers can write to the returned file directly.
              if (!parentDir.exists()) {
                  parentDir.mkdirs();
              }
              file = new File(parentDir, fileName);
          }
      }
      return file;
  }

  /**
   * 把视图绘制成Bitmap
   */
  public static Bitmap captureView(View view) {
      // createBitmap rejects a zero width or height, so a view that has not been laid out yet
      // yields a 1x1 bitmap.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
              Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap;
  }

  /**
   * 模糊处理：先缩小，再按radius做横竖两遍均值模糊
   */
  public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
      // The source is shrunk to a quarter on each side, so 1080x1920 becomes 270x480; copy gives a
      // mutable ARGB_8888 bitmap that setPixels can write. The small bitmap is what is returned.
      Bitmap bitmap = Bitmap.createScaledBitmap(source, Math.max(source.getWidth() / 4, 1),
              Math.max(source.getHeight() / 4, 1), true).copy(Bitmap.Config.ARGB_8888, true);
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      int[] pixels = new int[w * h];
      bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
      // The first pass blurs rows (w pixels per line, stride 1, h lines); the second blurs columns
      // (h pixels per line, stride w, w lines).
      boxBlur(pixels, w, h, radius, 1, w);
      boxBlur(pixels, h, w, radius, w, 1);
      bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
      return bitmap;
  }

  private static void boxBlur(int[] pixels, int len, int lines, int radius, int step, int lineStep) {
      // Each line is copied out first so every average reads the original values, not pixels
      // already blurred in the same pass.
      int[] line = new int[len];
      for (int l = 0; l < lines; l++) {
          int base = l * lineStep;
          for (int i = 0; i < len; i++) {
              line[i] = pixels[base + i * step];
          }
          for (int i = 0; i < len; i++) {
              int a = 0, r = 0, g = 0, b = 0, n = 0;
              // The window is clipped at the line ends: with radius 2, pixel 0 averages only
              // pixels 0 to 2, so n is 3.
              for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                  int c = line[k];
                  // Each channel is summed separately; >>> keeps the alpha byte unsigned. The
                  // integer division below truncates each average.
                  a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
              }
              pixels[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
          }
      }
  }

  /**
   * 保存为缓存目录下的PNG，返回文件路径，失败返回null
   */
  public static String saveBitmap(String name, Bitmap bitmap) {
      File dir = PMHApplication.appContext.getExternalCacheDir();
      // getExternalCacheDir returns null when shared storage is unavailable, so internal cache is
      // used instead.
      if (dir == null) {
          dir = PMHApplication.appContext.getCacheDir();
      }
      // An existing file with the same name is overwritten.
      File file = new File(dir, name + ".png");
      try {
          OutputStream out = new FileOutputStream(file);
          // PNG is lossless, so the quality value 100 has no effect on the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.close();
          return file.getPath();
      } catch (IOException e) {
          LogUtil.logWarnThrowable("ImageUtil", e);
          return null;
      }
  }
}
