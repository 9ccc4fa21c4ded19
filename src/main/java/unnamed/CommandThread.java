/*
 * Runs one deferred analytics task on its own thread, chosen by an integer tag. Tags 0 and 1 save
 * pause and resume info, 2 saves an event, 3 saves an error log and 4 reports or sends logs, all
 * through a MessageHandler. Every instance synchronizes on one static lock, so these tasks run one
 * at a time across the process.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class CommandThread extends Thread {
	
	private static final Object LOCK = new Object();
	private int tag;
	private Context context;
	private JSONObject json;
	private String key;
	private Throwable error;
	private int errorCode;
	private ReportCallback listener;
	private MessageHandler reporter = new MessageHandler();

	/**
	 * Carries only the tag, so it suits tags 0 and 1, or tag 4 with no json, which falls through
	 * to sendLogs.
	 */
	public CommandThread(Context context, int tag) {
		this.context = context;
		this.tag = tag;
	}
	
	public CommandThread(Context context, JSONObject json, int tag, ReportCallback listener) {
		this.context = context;
		this.json = json;
		this.tag = tag;
		this.listener = listener;
	}

	/** Tag 2: saves the event json under key. */
	public CommandThread(Context context, String key, JSONObject json, int tag) {
		this.context = context;
		this.key = key;
		this.json = json;
		this.tag = tag;
	}

	/** Tag 3: saves the error log of error at level errorCode. */
	public CommandThread(Context context, Throwable error, int errorCode, int tag) {
		this.context = context;
		this.error = error;
		this.errorCode = errorCode;
		this.tag = tag;
	}

	@Override
	public void run() {
		synchronized (LOCK) {
			try {
				if (context == null) {
					LogUtil.logErrorWithToast("MobclickAgent", "上下文为空", false);
					return;
				}
				LogUtil.logDebug("CustomThread", "CustomThread开始运行,mTag:" + tag+ " ,线程ID为:" + Thread.currentThread().getId());

			
				// Tags outside 0 to 4 do nothing, and any exception is logged and swallowed, so
				// the caller never sees a result.
				switch (tag) {
				case 0:
					reporter.savePauseInfo(context);
					break;
				case 1:
					reporter.saveResumeInfo(context);
					break;
				case 2:
					reporter.saveEventsInfo(context, key, json);
					break;
				case 3:
					reporter.saveErrorLog(context, error, errorCode);
					break;
				case 4:
					if (listener != null && json != null) {
						reporter.reportLogsWithCallback(context, json, listener);					
					} else if (json != null) {
						reporter.reportLogs(context, json);
					} else {
						reporter.sendLogs(context);
					}
					break;
				}
				
			} catch (Exception e) {
				LogUtil.logErrorWithToast("CustomThread", "线程运行出错", false);
			}
		}
	}

}
