/*
 * Carries one prepared payload from MessageHandler to a new MessageTransmitter on whatever thread
 * runs it, and picks the send method from the type string.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class MessageRunnable implements Runnable {

	private Context context;
	private String type;
	private List<JSONObject> jsonObjectList;
	private JSONObject jsonObject;
	private ReportCallback reportCallback;

	public MessageRunnable(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	public MessageRunnable(Context context, List<JSONObject> jsonObjectList, String type) {
		this.context = context;
		this.jsonObjectList = jsonObjectList;
		this.type = type;
	}

	public MessageRunnable(Context context, JSONObject jsonObject, String type) {
		this.context = context;
		this.jsonObject = jsonObject;
		this.type = type;
	}
	
	public MessageRunnable(Context context, JSONObject jsonObject, String type, ReportCallback reportCallback) {
		this.context = context;
		this.jsonObject = jsonObject;
		this.type = type;
		this.reportCallback = reportCallback;
	}

	@Override
	public void run() {
		MessageTransmitter messageTransmitter = new MessageTransmitter();
		try {
			// "OnlineConfig" goes to sendOnlineConfig, while "Events" and "Logs" go to the
			// callback send, the plain send, or sendRecordApp when no JSON was given; any other
			// type, including "Pages", is sent as a launch list.
			if (type.equals("OnlineConfig")) {
				messageTransmitter.sendOnlineConfig(context, jsonObject);
			} else if (type.equals("Events") || type.equals("Logs")) {
				if(null != reportCallback && null != jsonObject){
					messageTransmitter.sendLogInfoWithCallback(context, jsonObject, reportCallback);
				}else if (null != jsonObject) {
					messageTransmitter.sendLogInfo(context, jsonObject);
				} else {
					messageTransmitter.sendRecordApp(context);
				}
			} else {
				messageTransmitter.sendLaunchInfo(context, jsonObjectList);
			}
		} catch (Exception e) {
			LogUtil.logDebug("MessageRunnable", "发送数据处理异常");
		}
	}
}
