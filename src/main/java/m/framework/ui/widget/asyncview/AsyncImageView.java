/*
 * An ImageView that shows the bitmap for a URL, taken from BitmapCache when a usable copy is
 * cached, otherwise after BitmapCache.load calls back onBitmapReady. A loaded bitmap passes
 * through the current BitmapTransformer and is posted through UIHandler with a random delay of up
 * to 300 ms. handleMessage then applies it only if the view still has the same URL, falling back
 * to the default resource on a null result.
 */
package m.framework.ui.widget.asyncview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

import m.framework.utils.UIHandler;
import m.framework.utils.Utils;

import unnamed.BitmapCache;
import unnamed.BitmapCallback;
import unnamed.BitmapTransformer;
import unnamed.UrlMatchBitmapFilter;
import unnamed.UrlProvider;

public class AsyncImageView extends ImageView implements Handler.Callback, UrlProvider, BitmapCallback {
    
    private static final Random random=new Random();
    private String url;
    private int defaultResId;
    private BitmapTransformer onImageGotListener;

    /**
     * Static, so it is resolved once from the first view's context and reused by all later views.
     */
    private static String cachePath;
    
    public AsyncImageView(Context context){
        
        super(context);
        initialize(context);
    }

    public AsyncImageView(Context context,AttributeSet attrs){
        
        super(context,attrs);
        initialize(context);
    }

    public AsyncImageView(Context context,AttributeSet attrs,int defStyle){
        
        super(context,attrs,defStyle);
        initialize(context);
    }

    private void initialize(Context context){
        // Prepares UIHandler before onBitmapReady can post to it.
        UIHandler.prepare();

        if(TextUtils.isEmpty(cachePath)){
            
            cachePath=Utils.getCachePath(this.getContext(), "images");
        }
        BitmapCache.init(cachePath);
        
        this.setOnImageGotListener(UrlMatchBitmapFilter.instance);
    }

    public void setOnImageGotListener(BitmapTransformer onImageGotListener){
        
        this.onImageGotListener=onImageGotListener;
    }

    @Override
    public String getUrl(){
        
        return this.url;
    }

    public void loadImage(String url){
        
        loadImageOrDefault(url,0);
    }

    public void loadImageOrDefault(String url,int defaultResId){
        
        // The URL is stored before any loading starts, so handleMessage can drop results that
        // belong to an earlier request.
        this.url=url;
        this.defaultResId=defaultResId;
        if(Utils.isNullOrEmpty(url)){
            
            this.setImageResource(defaultResId);
        }else{
        Bitmap bitmap=BitmapCache.get(url);
            // A recycled cached bitmap cannot be drawn, so it is treated as a cache miss and
            // reloaded.
            if(bitmap!=null&&!bitmap.isRecycled()){
            
            this.setImageBitmap(bitmap);
            }else{
            // A placeholder is shown only for a positive resource id, so 0 leaves the current
            // image in place while loading.
            if(defaultResId>0){

                this.setImageBitmap(getDefaultBitmap(defaultResId));
            }
            BitmapCache.load(url, this);
            }
        }
    }

    private static Bitmap defaultBitmap;

    private Bitmap getDefaultBitmap(int defaultResId){
        
        switch(defaultResId){
            case android.R.color.transparent:
                // Only the transparent resource is decoded once and kept in a static field; any
                // other id is decoded again on every call.
                if(defaultBitmap==null){
                defaultBitmap=BitmapFactory.decodeResource(this.getResources(),android.R.color.transparent);
                }
                return defaultBitmap;
            default:
                return BitmapFactory.decodeResource(this.getResources(),defaultResId);
            
        }
        
    }
    
    @Override
    public void onBitmapReady(String url,Bitmap bitmap){
        
        if(onImageGotListener!=null){
            
            // The transformer may replace the bitmap, including with null, which handleMessage
            // then shows as the default resource.
            bitmap=onImageGotListener.transform(this,bitmap,url);
        }

        Message message=new Message();
        
        message.what=1;
        
        message.obj=new Object[]{url,bitmap};
        
        // The delay is between 0 and 299 ms; the what value 1 is the only one handleMessage acts
        // on.
        UIHandler.sendMessageDelayed(message,random.nextInt(300),this);
    }

    @Override
    public boolean handleMessage(Message msg){

        if(msg.what==1){
            
            Object urlObj=((Object[]) msg.obj)[0];
            Object bitmapObj=((Object[])msg.obj)[1];
            
            // The view may have been given another URL meanwhile, so a stale result is discarded
            // and a null result shows the default instead.
            if(urlObj==null||!urlObj.equals(url)){

                return false;
            }else if(bitmapObj==null){
                
                this.setImageResource(defaultResId);
            }else{

                this.setImageBitmap((Bitmap)bitmapObj);
            }

        }
        // Returns false on every path, including after an image is applied.
        return false;
    }

}
