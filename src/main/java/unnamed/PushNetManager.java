/*
 * Polls a push service in the background and turns each received message into a status-bar
 * notification. One instance starts a HandlerThread whose PushHandler drives a retry loop: five
 * seconds after creation it binds the device, retrying every five seconds until the bind status is
 * "1", then fetches messages through an AsyncTask. A fetch with status "1" queues the next fetch
 * ten minutes out, shows the message and reports its id back; any other result retries after five
 * seconds.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.model.viewmodel.PushMessageJsonModel;
import com.rallefen.pmh.ui.activity.LoadingActivity;
import com.rallefen.pmh.ui.activity.MainActivity;

public class PushNetManager {

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////private///////////////////////////////////////////////////////////////////////////

	private static PushNetManager instance = null;
	/**
	 * Used as the PendingIntent request code and increased before each notify, so each
	 * notification gets its own id.
	 */
	private int notificationId;
	private Context context;
	private NotificationManager notificationManager;
	private PushHandler handler;

	private PushNetManager() {

	}

	/**
	 * The handler thread is started and its looper handed to PushHandler before the first delayed
	 * bind is queued.
	 */
	private PushNetManager(Context context) {

		
		this.context = context;
		notificationId = 654321;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		HandlerThread handlerThread = new HandlerThread("pushMessage");
		handlerThread.start();
		handler = new PushHandler(handlerThread.getLooper());
		handler.sendEmptyMessageDelayed(PushHandler.MSG_BIND, 5000);
		
		LogUtil.logInfo("PushNetManager", "=start==PushNetManager====");

	}

	/**
	 * Creates the instance on first use; the context from that first call is kept and later
	 * contexts are ignored.
	 */
	public static PushNetManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushNetManager(context);
		}
		return instance;
	}

	private void fetchPushMessage() {
		PushTask pushTask = new PushTask();
		pushTask.execute();

	}

	private void bindPushDevice() {

		StartupService startupService = StartupService.getInstance();
		// Runs on the pushMessage handler thread, not the UI thread.
		ApiResponse pushResult = startupService.bindPushDevice(context);
		String resultCode = pushResult.status;

		LogUtil.logInfo("PushNetManager", "===bindPushDevice====resultCode" + resultCode);
		// Only status "1" moves on to fetching; any other status queues another bind in five
		// seconds, so binding repeats until it succeeds.
		if ("1".equals(resultCode)) {
			handler.sendEmptyMessageDelayed(PushHandler.MSG_GET_MESSAGE, 5000);
		} else {
			handler.sendEmptyMessageDelayed(PushHandler.MSG_BIND, 5000);
		}

	}

	/**
	 * Dispatches the bind and fetch codes on the handler thread; other codes only reach the base
	 * Handler.
	 */
	public class PushHandler extends Handler {
		public static final int MSG_BIND = 20;
		public static final int MSG_GET_MESSAGE = 23;

		public PushHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PushHandler.MSG_BIND:
				bindPushDevice();
				break;
			case PushHandler.MSG_GET_MESSAGE:
				fetchPushMessage();
				break;
			}
			super.handleMessage(msg);
		}
	}

	class PushTask extends AsyncTask<Void, Void, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(Void... params) {
			LogUtil.logInfo("PushNetManager", "==start get Push Message=======");

			StartupService startupService = StartupService.getInstance();
			ApiResponse pushResult = startupService.getPushMessage(context);

			return pushResult;
		}

		@Override
		protected void onPostExecute(ApiResponse pushResult) {
			super.onPostExecute(pushResult);
			// A null response is retried after five seconds, before the status log line is
			// reached.
			if (pushResult == null){
				handler.sendEmptyMessageDelayed(PushHandler.MSG_GET_MESSAGE, 5000);
				return;
			}
			// The next fetch is queued ten minutes out (10 * 60 * 1000 = 600000 ms) before the
			// message is handled, so polling continues even when the data is null.
			if ("1".equals(pushResult.status)) {
				
				// 再次获取消息
				handler.sendEmptyMessageDelayed(PushHandler.MSG_GET_MESSAGE, 10 * 60 * 1000);
				
				// Expects the response data of this call to be a PushMessageJsonModel.
				PushMessageJsonModel pushMsg = (PushMessageJsonModel) pushResult.data;
				
				if (pushMsg != null){
					showNotification(pushMsg, context);
					
					PushCallbackTask pushCBTask = new PushCallbackTask();	
					// Reports the message id back on its own task once the notification has been
					// posted.
					pushCBTask.execute(pushMsg.getMessageId());
				}
				
				
			} else {
				handler.sendEmptyMessageDelayed(PushHandler.MSG_GET_MESSAGE, 5000);
				
			}
			LogUtil.logInfo("PushNetManager", "===PushTask==  ResultCode  =  " + pushResult.status);
		}
	
	}
	
	class PushCallbackTask extends AsyncTask<String, Void, Void> {

		protected Void doInBackground(String... params) {
			StartupService startupService = StartupService.getInstance();
			startupService.pushCallBack(params[0]);
			
			LogUtil.logInfo("PushNetManager", "===PushCallBackTask=== messageId  " + params[0]);
			
			return null;
		}

	}

	private void showNotification(PushMessageJsonModel pushMsg, Context context) {
		
		
		// 如果位置信息有问题，则跳转到启动页面
		AreaModel area = BaseDataService.getInstance().getCurrentCity();
		// Missing city data forces the home action, so a tap opens LoadingActivity instead of
		// MainActivity with the message.
		if (area == null || area.AreaId == null) {
			pushMsg.setAction(MessageViewModel.ACTION_2_HOME);
		}
		
		Intent intent = null;
		switch (pushMsg.getAction()) {
		case MessageViewModel.ACTION_2_HOME:
			intent = new Intent(context, LoadingActivity.class);
			break;
		default:
			intent = new Intent(context, MainActivity.class);
			// Only non-home actions carry the message view model as an extra.
			intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", pushMsg.getMessageViewModel());
			break;
		}

		if (intent != null) {

			// CLEAR_TOP brings an existing instance of the target activity forward and finishes
			// the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Notification notification = new Notification(R.drawable.icon50, pushMsg.getContent(), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			// AUTO_CANCEL removes the notification once it is tapped; only the default sound is
			// used.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// A distinct request code per notification gives each one its own PendingIntent,
			// so its extras are not replaced by a newer message.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;

			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.alarm_notifycation);
			// An empty title falls back to the app name.
			if (StringUtils.isEmpty(pushMsg.getTitle())) {
				contentView.setTextViewText(R.id.title_notify, context.getString(R.string.app_name));
			} else {
				contentView.setTextViewText(R.id.title_notify, pushMsg.getTitle());
			}

			contentView.setTextViewText(R.id.text_notify, pushMsg.getContent());

			notification.contentView = contentView;
			// Example: with counter N, the PendingIntent above used request code N and the
			// notification is posted under id N + 1; the next message uses N + 1 and N + 2.
			notificationId++;
			notificationManager.notify(notificationId, notification);
		}
	}
}
