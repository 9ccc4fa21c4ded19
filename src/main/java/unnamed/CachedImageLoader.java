/*
 * Two-level asynchronous bitmap loader. loadImage answers from the memory cache at once; otherwise
 * it queues a task for one local thread, which decodes the disk cache file. On a disk miss that
 * thread hands the task to three web threads, which download into the disk cache and decode from
 * it. Loader-thread results pass through deliverBitmap, which fills the memory cache and calls the
 * task's callback. localQueue and webQueue each serve as their own lock and wait/notify monitor,
 * and currentTasks records in-flight downloads so duplicate tasks are not queued. The constructor
 * starts every thread, so an instance works as soon as it exists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class CachedImageLoader extends ImageLoaderBase {
	/**
	 * Static, so each new instance overwrites the value seen by all instances.
	 */
	private static Context context;
	
    private LocalLoader localLoader;
    private PhotosWebLoader[] webLoaders;
    /**
     * One slot per web thread, indexed by PhotosWebLoader.index. A non-null slot is a task being
     * downloaded. Slots are written while holding the webQueue lock, which is also the lock the
     * duplicate check runs under.
     */
    private LoadTask[] currentTasks;

	/**
	 * Tasks that missed the disk cache and wait for a web thread.
	 */
	private Queue<LoadTask> webQueue;
	/**
	 * Tasks that missed memory and wait for the single disk thread.
	 */
	private Queue<LoadTask> localQueue;

    private MemoryCache memoryCache;

    public CachedImageLoader(Context context, int capacity_byte, int capacity_size) {
        localLoader = new LocalLoader();
        // The count 3 must match the loop bounds here and in startThreads, and the size of
        // currentTasks.
        webLoaders = new PhotosWebLoader[3];
        currentTasks = new LoadTask[3];
        webQueue = new LinkedList<LoadTask>();
        localQueue = new LinkedList<LoadTask>();

    	CachedImageLoader.context = context;
        for(int i = 0; i < 3; i++) {
        	webLoaders[i] = new PhotosWebLoader(i);
        	// Priority 1 is Thread.MIN_PRIORITY, so downloads yield CPU to other threads.
        	webLoaders[i].setPriority(1);
        }

        // The inherited fileCache must be set before startThreads, because the loader threads read
        // it.
        fileCache = new FileCache(context);
        memoryCache = new MemoryCache(capacity_byte, capacity_size);

        startThreads();
    }

    /**
     * On a hit the callback runs synchronously on the caller's thread; on a miss it runs later on
     * a loader thread. LoadTask equality ignores the callback, so a request equal to a queued task
     * is dropped together with its callback.
     */
    public void loadImage(String periodOfValidity, String url, int requiredSizeW, int requiredSizeH, String tag, ImageCallback imageCallback) {
    	Bitmap bmp = getCachedBitmap(url);
    	if(bmp != null) {
    		LogUtil.logDebug("CachedImageLoader", "getImage, hit cache, " + url);
            if(imageCallback != null) {
            	imageCallback.onLoaded(url, bmp);
            }
        }
        else {
        	LogUtil.logDebug("CachedImageLoader", "getImage, not hit cache, " + url);
        	LoadTask t = new LoadTask(periodOfValidity, url, requiredSizeW, requiredSizeH, tag, imageCallback);
        	synchronized(localQueue) {
        		if(!isTaskInQueue(localQueue, t)) {
                	localQueue.offer(t);
                    // Wakes LocalLoader, which waits on this same monitor.
                    localQueue.notifyAll();
                }
        		else {
        			LogUtil.logDebug("CachedImageLoader", "exist in mLocalQueue, " + url);
        		}
        	}
        }
	}

	/**
	 * Linear scan using LoadTask.equals; a null or empty queue gives false. Callers hold the
	 * queue's lock while calling.
	 */
	private boolean isTaskInQueue(Queue<LoadTask> queue, LoadTask task) {
		if(queue != null && queue.size() != 0) {
			LogUtil.logDebug("CachedImageLoader", "isTaskInQueue, " + task.url);
			
			Iterator<LoadTask> iterator = queue.iterator();
			int i = 0;
			while(iterator.hasNext()) {
				LoadTask t = iterator.next();
				i++;
				LogUtil.logDebug("ImageLoader", "isTaskInQueue, --> " + i + ", " + t.url);
				if(t.equals(task)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null slots are idle threads and are skipped. The caller holds the webQueue lock, so no slot
	 * changes during the scan.
	 */
	private boolean isTaskInCurrentJobs(LoadTask task) {
		LogUtil.logDebug("CachedImageLoader", "isTaskInCurrentJobList, " + task.url);
		
		int i = 0;
		for(LoadTask t : currentTasks) {
			i++;
			if(t == null) continue;
			LogUtil.logDebug("CachedImageLoader", "isTaskInCurrentJobList, --> " + i + ", " + t.url);
			
			if(t.equals(task)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Memory only; no disk or network access.
     */
    public Bitmap getCachedBitmap(String url) {
        return memoryCache.get(url);
    }

    public Bitmap getBitmapFromDisk(String periodOfValidity, String url, int requiredSizeW, int requiredSizeH) {
    	return decodeCachedFile(periodOfValidity, url, requiredSizeW, requiredSizeH);
    }

    /**
     * Null when the cache file is missing or cannot be decoded.
     */
    private Bitmap decodeCachedFile(String periodOfValidity, String url, int requiredSizeW, int requiredSizeH) {
    	File f = fileCache.getFile(periodOfValidity, url);
        if(null != f && f.exists()) {
        	return decodeFile(f, requiredSizeW, requiredSizeH);
        }
        return null;
    }

    /**
     * Blocking lookup used by the web threads: memory first, then disk, then the network if one is
     * available. It does not fill the memory cache; deliverBitmap does that.
     */
    public Bitmap getBitmap(String periodOfValidity, String url, int requiredSizeW, int requiredSizeH) {
    	Bitmap bmp = getCachedBitmap(url);
    	if(bmp == null) {
    		bmp = decodeCachedFile(periodOfValidity, url, requiredSizeW, requiredSizeH);
    		if(bmp == null) {
    			if(NetworkUtil.isNetworkAvailable()) {
    				bmp = downloadBitmap(periodOfValidity, url, requiredSizeW, requiredSizeH);
    			}
    		}
    	}
    	return bmp;
    }

    /**
     * Streams the response into the cache file, then decodes that file at the requested size, so a
     * successful call also fills the disk cache. A non-200 response returns null without ever
     * opening the file. Connect and read each time out after 10 s.
     */
    private Bitmap downloadBitmap(String periodOfValidity, String url, int requiredSizeW, int requiredSizeH) {
    	File f = fileCache.getFile(periodOfValidity, url);
    	Bitmap bitmap = null;
		long start = System.currentTimeMillis();
		
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		try {
			final int timeoutMillis = 10000;
			URL u = new URL(url);
	        conn = (HttpURLConnection) u.openConnection();
	        conn.setConnectTimeout(timeoutMillis);
	        conn.setReadTimeout(timeoutMillis);
	        conn.connect();
	        int respCode = conn.getResponseCode();
	        if(respCode == HttpURLConnection.HTTP_OK) {
	        	is = conn.getInputStream();
	        	os = new FileOutputStream(f);
	        	copyStream(is, os);

	        	bitmap = decodeCachedFile(periodOfValidity, url, requiredSizeW, requiredSizeH);
	        	LogUtil.logDebug("CachedImageLoader", "getBitmapFromWeb ok, " 
	        			+ (bitmap != null) + ", " 
	        			+ "use time: " + (System.currentTimeMillis() - start) + " ms, " 
	        			+ url);
	        }
			else {
				LogUtil.logWarn("CachedImageLoader", "getBitmapFromWeb fail, "
						+ " respCode: " + respCode
						+ " url: " + url);
			}
		}
		catch (Exception e) {
			if(e != null && e instanceof FileNotFoundException) {
				LogUtil.logErrorWithToast("CachedImageLoader", "getBitmapFromWeb failed, "
						+ "periodOfValidity: " + periodOfValidity
						+ ", url: " + url
						+ ", requiredSizeW: " + requiredSizeW
						+ ", requiredSizeH: " + requiredSizeH, false); 
			}
			LogUtil.logWarnThrowable("CachedImageLoader", e);
			// Removes a partly written file so later disk lookups do not decode truncated data.
			if(f != null && f.exists()) {
				f.delete();
			}
			bitmap = null;
		}
		finally {
			try {
				if(os != null) {
					os.close();
				}
				if(is != null) {
					is.close();
				}
				if(conn != null) {
					conn.disconnect();
				}
			}
			catch (IOException e) {
				LogUtil.logWarn("CachedImageLoader", "getBitmapFromWeb :" + e);
			}
		}
		return bitmap;
    }

    /**
     * Only threads still in state NEW are started, so a repeated call does not throw
     * IllegalThreadStateException.
     */
    private synchronized void startThreads() {
    	if(localLoader.getState() == Thread.State.NEW) {
			localLoader.start();
        }

    	for(int i = 0; i < 3; i++) {
			if(webLoaders[i].getState() == Thread.State.NEW) {
				webLoaders[i].start();
	        }
    	}
    }

    /**
     * Runs on the loader thread, so the callback must switch threads itself before touching views.
     */
    private void deliverBitmap(final LoadTask photoToLoad, final Bitmap bmp) {
    	memoryCache.put(photoToLoad.url, bmp);
    	if(photoToLoad.listener != null) {
    		photoToLoad.listener.onLoaded(photoToLoad.url, bmp);
        }
    }
    
    private boolean equalsSafe(String str1, String str2) {
    	return (str1 == null ? str2 == null : str1.equals(str2));
    }
    
    public interface ImageCallback {
		void onLoaded(String url, Bitmap bmp);
    }
	
	/**
	 * One load request. The fields compared in equals decide which requests count as duplicates.
	 */
	class LoadTask {
		public String validity;
		public String url;
		public int requiredWidth, requiredHeight;
        public ImageCallback listener;
        public String tag;
        
        public LoadTask(String validity, String url, int requiredWidth, int requiredHeight, String tag, ImageCallback listener) {
            this.validity = validity;
            this.url = url;
            this.requiredWidth = requiredWidth;
            this.requiredHeight = requiredHeight;
            this.listener = listener;
            this.tag = tag;
        }

		/**
		 * Compares validity, url, both sizes and tag; the listener is not part of equality.
		 */
		@Override
		public boolean equals(Object o) {
			boolean b = false;
			if(o != null && o instanceof LoadTask) {
				LoadTask o2 = (LoadTask)o;
				b = (equalsSafe(this.validity, o2.validity) 
						&& equalsSafe(this.url, o2.url) 
						&& this.requiredWidth == o2.requiredWidth 
						&& this.requiredHeight == o2.requiredHeight
						&& equalsSafe(this.tag, o2.tag));
			}
			return b;
		}
        
    }

	/**
	 * Loops forever. It waits while localQueue is empty, polls one task and decodes it from disk.
	 * A hit is delivered; a miss moves to webQueue unless an equal task is queued there or in a
	 * web slot. Exceptions are logged and the loop continues. It only exits when the interrupt
	 * flag is seen at the end of an iteration.
	 */
	class LocalLoader extends Thread {
    	@Override
		public void run() {
    		LogUtil.logDebug("CachedImageLoader", "LocalLoader: " + this.getId() + ", " + this.getName());
			
			do {
	            try {
	                if(localQueue.size() == 0) {
	                	LogUtil.logDebug("CachedImageLoader", "before wait localToLoad");
	                	synchronized(localQueue) {
	                        // Re-checked inside the lock: loadImage offers and notifies under this
	                        // lock, so a task added after the outer check is not missed.
	                        if(localQueue.size() == 0) localQueue.wait();
	                	}
	                    LogUtil.logDebug("CachedImageLoader", "after wait localToLoad");
	                }
	                
	                if(localQueue.size() != 0) {
	                	LogUtil.logDebug("CachedImageLoader", "before poll LocalQueue");
	                	LoadTask p = null;
		                synchronized(localQueue) {
		                	p = localQueue.poll();
		                }
	                	LogUtil.logDebug("CachedImageLoader", "after poll LocalQueue");
		                // Decoding runs outside the lock so loadImage can keep queueing meanwhile.
		                Bitmap bmp = getBitmapFromDisk(p.validity, p.url, p.requiredWidth, p.requiredHeight);
		                LogUtil.logDebug("CachedImageLoader", "load from local, bmp: " + bmp + ", " + p.url);
		                if(bmp != null) {
		                    deliverBitmap(p, bmp);
		                }
		                else {
	                		// The duplicate check and the offer happen under the same lock that
	                		// web threads hold when polling and clearing slots. Every in-flight
	                		// task is therefore visible either in the queue or in a slot.
	                		synchronized(webQueue) {
	                			boolean isExist = isTaskInQueue(webQueue, p) 
	                					|| isTaskInCurrentJobs(p);

	                			if(!isExist) {
	                				webQueue.offer(p);
	                	            webQueue.notifyAll();
	                			}
	                			else {
	                				LogUtil.logDebug("CachedImageLoader", "exist in mWebQueue, " + p.url);
	                			}
	                		}
		                }
	                }

		            // Thread.interrupted also clears the flag.
		            if(Thread.interrupted()) {
		                break;
		            }
	            }
	            catch(Exception e) {
		            LogUtil.logException("CachedImageLoader", e);
	            }
			}
            while(true);
		}
    };
    
    /**
     * Download worker. index picks its slot in currentTasks.
     */
    class PhotosWebLoader extends Thread {
    	
    	private int index;
    	
    	public PhotosWebLoader(int index) {
    		this.index = index;
    	}

    	@Override
		public void run() {
    		LogUtil.logDebug("CachedImageLoader", "PhotosWebLoader: " + this.getId() + ", " + this.getName());
            
    		do {
	    		try {
	        		LoadTask p = null;
	    			int webQueueSize = 0;
	        		// Several waiting threads may wake from one notifyAll. The second block
	        		// re-checks the size, and continue returns an empty-handed thread to waiting.
	        		synchronized(webQueue) {
	                    if(webQueue.size() == 0) {
	                        LogUtil.logDebug("CachedImageLoader", this.getName() + " before wait WebQueue");
	                        webQueue.wait();
	                    }
	                    LogUtil.logDebug("CachedImageLoader", this.getName() + " after wait WebQueue, queue size: " + webQueue.size());
	                }
	        		
	                synchronized(webQueue) {
	                	if(webQueue.size() == 0) {
	                		LogUtil.logWarn("CachedImageLoader", this.getName() + ", webQueue size == 0");
	                		continue;
	                	}
	    	            // The poll and the slot assignment happen in one locked step, so
	    	            // LocalLoader's duplicate check never sees the task in neither place.
	    	            currentTasks[index] = webQueue.poll();
	                    webQueueSize = webQueue.size();
	                }
	                LogUtil.logDebug("CachedImageLoader", this.getName() + " after poll WebQueue, queue size: " + webQueueSize);
	                
	                try {
	                	LogUtil.logDebug("CachedImageLoader",
	                			this.getName() + ", getBitmap, " 
	                			+ (currentTasks[index] == null) + ", " 
	                			+ (currentTasks[index].validity == null) + ", " 
	                			+ (currentTasks[index].url == null));
	                }
                    catch(Exception e) {
	                	LogUtil.logWarnThrowable("CachedImageLoader", e);
	                }
	                
	                if(currentTasks[index] == null) {
	                	LogUtil.logErrorWithToast("CachedImageLoader", this.getName() + ", get webPhoto null", false);
		                continue;
	                }

                    // getBitmap tries memory and disk again before downloading, so a file stored
                    // since the task was queued is decoded rather than fetched.
                    Bitmap bmp = getBitmap(currentTasks[index].validity, 
                    		currentTasks[index].url, 
                    		currentTasks[index].requiredWidth, 
                    		currentTasks[index].requiredHeight);
                    LogUtil.logDebug("CachedImageLoader", "load from web, bmp: " + bmp + ", " + currentTasks[index].url);
                    p = currentTasks[index];
                    synchronized(webQueue) {
                    	currentTasks[index] = null;
                    }
                    // Delivered even when bmp is null, so callbacks receive null when the network
                    // is unavailable or the download fails.
                    deliverBitmap(p, bmp);

		            if(Thread.interrupted()) {
		                break;
		            }
	            }
	            catch(Exception e) {
	            	LogUtil.logWarnThrowable("CachedImageLoader", e);
	            	// Frees this thread's slot so the failed task no longer counts as in flight.
	            	synchronized(webQueue) {
	            		currentTasks[index] = null;
	            	}
	            }
    		}
            while(true);
    	}
    };
}
