/*
 * Keeps a flag true until one second after the latest markBusy call, counting posted resets so
 * only the last one to run clears it.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class BusyFlag {

	private volatile boolean busy = false;

	private int pending = 0;

	private Handler handler;

	/**
	 * Marks busy for about one second; the reset runs on a shared background thread.
	 */
	public synchronized void markBusy() {
		busy = true;
		pending++;
		if (handler == null) {
			// The background thread is created lazily on the first call and reused by every later
			// call.
			HandlerThread handlerThread = new HandlerThread("doTask");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
		handler.postDelayed(resetTask, 1000);
	}

	private Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			synchronized (BusyFlag.this) {
				if (--pending == 0) {
					busy = false;
				}
			}
		}
	};

	public boolean isBusy() {
		return busy;
	}

}
