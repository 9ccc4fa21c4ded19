/*
 * Runs a single process-wide 60-second countdown for a verification-code button, kept entirely in
 * static fields. start stores the activity, button and completion listener and schedules a Timer.
 * Each tick hops to the UI thread to update the button or a tick listener; at zero it restores the
 * button, notifies the completion listener and calls stop, which clears all state.
 */
package unnamed;

import android.app.Activity;
import android.widget.Button;

import com.rallefen.pmh.R;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCountdown {
	private static TickListener tickListener = null;
	private static CompleteListener completeListener = null;
	private static int countdownSeconds;
	private static Button button;
	private static Activity activity;
	private static TimerTask task;
	private static Timer timer;
	/**
	 * True when no countdown is scheduled; schedule and reset are the only places that change it.
	 */
	private static boolean idle = true;


	public static void stop() {
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		reset();
	}

	private static void reset() {
		activity = null;
		button = null;
		tickListener = null;
		completeListener = null;
		task = null;
		idle = true;
	}

	public static boolean isRunning() {
		return !idle;
	}

	/**
	 * Moves the countdown text onto a new button; it reads activity, so call it only while a
	 * countdown started by start is running.
	 */
	public static void bindButton(Button bt){
		button = bt;
		button.setText(countdownSeconds+activity.getString(R.string.huo_qu_yanzhengma_jishi));
		if(button.isEnabled()) {
			button.setEnabled(false);
		}
	}

	public static void setCompleteListener(CompleteListener listener){
		completeListener = listener;
	}

	private static void schedule() {
		// A second start while running only replaces the stored activity, button and listener; the
		// timer and remaining seconds carry on.
		if (!idle) {
			return;
		}

		countdownSeconds = 60;
		idle = false;

		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// stop may have cleared the activity between ticks, in which case the timer shuts
				// itself down.
				if (activity == null) {
					stop();
				} else {

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Ticks fire at 0, 1, ... 59 seconds showing 60 down to 1; the tick at
							// 60 seconds finds 0 and completes.
							if (countdownSeconds <= 0) {
								if (tickListener != null) {
									tickListener.onComplete();
								}else if (button != null) {
									//恢复原来的设置
									button.setEnabled(true);
									button.setText(activity.getString(R.string.login_btn_get_verfity_code));
								}

								if(completeListener != null){
									completeListener.onComplete();
								}

								// Called after the listeners, so they still run while the stored
								// button and activity are set.
								stop();
							} else {
								if(tickListener != null) {
									tickListener.onTick(countdownSeconds);
								} else if(button != null) {
									if(button.isEnabled()){
										button.setEnabled(false);
									}
									button.setText(countdownSeconds+""+activity.getString(R.string.huo_qu_yanzhengma_jishi));
								}
								countdownSeconds--;
							}
						}
					});
				}
			}
		};

		// First run is immediate, then once every 1000 ms on the Timer's own thread.
		timer.schedule(task,0,1000);
	}

	/**
	 * Always clears any tick listener, so a countdown begun here drives the button directly.
	 */
	public static void start(Activity activity,Button bt,CompleteListener cpListener) {
		SmsCountdown.activity = activity;
		SmsCountdown.tickListener = null;
		SmsCountdown.completeListener = cpListener;
		SmsCountdown.button = bt;
		schedule();
	}



	public static interface TickListener {
		void onComplete();
		void onTick(int remainSeconds);
	}

	public  static interface CompleteListener{
		void onComplete();
	}
}
