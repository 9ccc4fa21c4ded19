package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class BusyFlag {

	private boolean busy = false;

	/**
	 * Marks busy for about one second; the reset runs on a new background thread.
	 */
	public void markBusy() {
		busy = true;
		HandlerThread handlerThread = new HandlerThread("doTask");
		handlerThread.start();
		new Handler(handlerThread.getLooper()).postDelayed(resetTask, 1000);
	}

	private Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			busy = false;
		}
	};

	public boolean isBusy() {
		return busy;
	}

}
