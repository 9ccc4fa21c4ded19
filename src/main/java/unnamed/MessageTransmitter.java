/*
 * Uploads analytics payloads over HTTP POST and updates stored state from the reply. The record,
 * launch and log senders share one envelope: device info from DeviceInfo, plus the stored
 * round-trip time ReqTime when it is non-zero, is saved to the header preferences and sent
 * encrypted as Header beside a Body object. A reply whose JSON status is 1 clears the state keys
 * MessageHandler fills; otherwise the data stays for a later attempt. sendOnlineConfig posts its
 * object unwrapped and saves new report and log policies when the server reports a config change.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransmitter {

	public void sendRecordApp(Context context) {
		SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);

		// "RecrodApp" stays empty until a successful upload stores "1"; this class never resets
		// it, so the record is sent once.
		String isNeedTransmission = sp.getString("RecrodApp", "");
		if (StringUtils.isEmpty(isNeedTransmission)) {
			try {
			
				JSONObject root = new JSONObject();

				JSONObject body = new JSONObject();
				SharedPreferences sp_head = AgentUtils.getHeaderSharedPreferences(context);
				JSONObject deviceInfoObj = DeviceInfo.getDeviceInfo(context);
				long dura = sp_head.getLong("ReqTime", 0);
				if (dura != 0) {
					deviceInfoObj.put("ReqTime", dura);
				}

				sp_head.edit().putString("Header", deviceInfoObj.toString()).commit();

				root.put("Header", DeviceInfo.encryptValue(deviceInfoObj.toString()));
				root.put("Body", body);
			
				String result = postJson(context, root, buildServerUrl(context, "Common/Log/RecrodAppLogs"));
				// A null result from postJson makes this constructor throw, and the catch only
				// logs it.
				JSONObject retJson = new JSONObject(result);
				if (retJson.getInt("status") == 1) {
					SharedPreferences.Editor spe = sp.edit();
					spe.putString("RecrodApp", "1");
					spe.commit();
				} else {
					LogUtil.logDebug("MessageTransmitter", "服务器返回错误: " + result);
				}

			} catch (Exception e) {
				LogUtil.logErrorWithToast("MessageTransmitter", "发送日志或event信息出错", false);
			}
		}
	}

	/**
	 * 发送启动信息
	 */
	public void sendLaunchInfo(Context context, List<JSONObject> launchInfoMessages) {
		JSONObject newObj = new JSONObject();
		try {
			JSONObject root = new JSONObject();

			JSONObject body = new JSONObject();
			SharedPreferences sp_head = AgentUtils.getHeaderSharedPreferences(context);
			JSONObject deviceInfoObj = DeviceInfo.getDeviceInfo(context);
			long dura = sp_head.getLong("ReqTime", 0);
			if (dura != 0) {
				deviceInfoObj.put("ReqTime", dura);
			}

			sp_head.edit().putString("Header", deviceInfoObj.toString()).commit();
			// Each message's Type is removed and becomes its Body key with a one-element array,
			// e.g. [Launch, Terminate] becomes {"Launch":[…],"Terminate":[…]}; a later message of
			// the same type replaces an earlier one, and the caller's objects are changed.
			for (int i = 0; i < launchInfoMessages.size(); i++) {
				newObj = launchInfoMessages.get(i);
				String type = newObj.getString("Type");
				if (newObj.getString("Type") == null) {
					LogUtil.logDebug("MessageTransmitter", "Json格式不正确");
					return;
				} else {
					newObj.remove("Type");
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(newObj);
					body.put(type, jsonArray);
				}
			}

			root.put("Header", DeviceInfo.encryptValue(deviceInfoObj.toString()));
			root.put("Body", body);
			String result = postJson(context, root, buildServerUrl(context, "Common/Log/RecrodAppLogs"));
			JSONObject retJson = new JSONObject(result);
			// On success Pages and Duration, which MessageHandler accumulates between launches,
			// are emptied.
			if (retJson.getInt("status") == 1) {
				SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("Pages", "");
				spe.putLong("Duration", 0);
				spe.commit();
			} else {
				LogUtil.logDebug("MessageTransmitter", "服务器返回错误:" + result);
			}

		} catch (Exception e) {
			LogUtil.logDebug("MessageTransmitter", "发送启动信息失败");
		}
	}

	/**
	 * Appends the path directly to the channel from AnalyticsAgent, with no separator added.
	 */
	private String buildServerUrl(Context context, String type) {
		return new StringBuilder(String.valueOf(AnalyticsAgent.getInstance().getChannel(context))).append(type).toString();

	}

	/**
	 * 发送日志或event信息
	 */
	public void sendLogInfo(Context context, JSONObject logInfo) {

		try {
			JSONObject root = new JSONObject();

			JSONObject body = new JSONObject();
			SharedPreferences sp_head = AgentUtils.getHeaderSharedPreferences(context);
			JSONObject deviceInfoObj = DeviceInfo.getDeviceInfo(context);
			long dura = sp_head.getLong("ReqTime", 0);
			if (dura != 0) {
				deviceInfoObj.put("ReqTime", dura);
			}

			sp_head.edit().putString("Header", deviceInfoObj.toString()).commit();

			// logInfo must be {"Type":T, T:[...]}, as built by mergeEvents and saveErrorLog; the
			// array under T is sent as Body.T.
			String type = logInfo.getString("Type");
			if (logInfo.getString("Type") == null) {
				LogUtil.logDebug("MessageTransmitter", "Json格式不正确");
				return;
			} else {
				logInfo.remove("Type");
				JSONArray jsonArray = logInfo.getJSONArray(type);
				body.put(type, jsonArray);
			}

			root.put("Header", DeviceInfo.encryptValue(deviceInfoObj.toString()));
			root.put("Body", body);
			String result = postJson(context, root, buildServerUrl(context, "Common/Log/RecrodAppLogs"));
			JSONObject retJson = new JSONObject(result);
			if (retJson.getInt("status") == 1) {
				SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);
				SharedPreferences.Editor spe = sp.edit();
				// Emptying key T clears the stored Events or Logs array only after the server
				// accepted the upload.
				spe.putString(type, "");
				spe.commit();
			} else {
				LogUtil.logDebug("MessageTransmitter", "服务器返回错误:" + result);
			}

		} catch (Exception e) {
			LogUtil.logErrorWithToast("MessageTransmitter", "发送日志或event信息出错", false);
		}

	}

	/**
	 * 发送日志或event信息，成功后回调
	 */
	public void sendLogInfoWithCallback(Context context, JSONObject logInfo, ReportCallback callback) {
		try {
			JSONObject root = new JSONObject();

			JSONObject body = new JSONObject();
			SharedPreferences sp_head = AgentUtils.getHeaderSharedPreferences(context);
			JSONObject deviceInfoObj = DeviceInfo.getDeviceInfo(context);
			long dura = sp_head.getLong("ReqTime", 0);
			if (dura != 0) {
				deviceInfoObj.put("ReqTime", dura);
			}

			sp_head.edit().putString("Header", deviceInfoObj.toString()).commit();

			String type = logInfo.getString("Type");
			if (logInfo.getString("Type") == null) {
				LogUtil.logDebug("MessageTransmitter", "Json格式不正确");
				return;
			} else {
				logInfo.remove("Type");
				JSONArray jsonArray = logInfo.getJSONArray(type);
				body.put(type, jsonArray);
			}

			root.put("Header", DeviceInfo.encryptValue(deviceInfoObj.toString()));
			root.put("Body", body);
			String result = postJson(context, root, buildServerUrl(context, "Common/Log/RecrodAppLogs"));
			JSONObject retJson = new JSONObject(result);
			if (retJson.getInt("status") == 1) {
				SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString(type, "");
				spe.commit();
				// The callback runs on the thread that runs the MessageRunnable.
				if (null != callback) {
					callback.onReportSuccess();
				}
			} else {
				LogUtil.logDebug("MessageTransmitter", "服务器返回错误:" + result);
			}

		} catch (Exception e) {
			LogUtil.logDebug("MessageTransmitter", e.getMessage());
			LogUtil.logErrorWithToast("MessageTransmitter", "发送日志或event信息出错", false);
		}
	}

	/**
	 * 更新online config
	 */
	public void sendOnlineConfig(Context context, JSONObject onLineConfigInfo) {

		LogUtil.logDebug("MessageTransmitter", "sendOnlineConfig...");

		// Type is stripped and the remaining flat fields are posted as the request body.
		onLineConfigInfo.remove("Type");
		String result = postJson(context, onLineConfigInfo, buildServerUrl(context, "Common/Log/CheckConfigUpdate"));

		if (result != null) {

			try {
				JSONObject retJson = new JSONObject(result);
				// A reply without a "data" object throws JSONException here and is only logged.
				if (retJson.getJSONObject("data") != null) {
					if (!retJson.getJSONObject("data").isNull("ConfigUpdate")) {
						// Policies are saved only when ConfigUpdate is "Yes"; any other value is
						// just logged.
						if ("Yes".equals(retJson.getJSONObject("data").getString("ConfigUpdate"))) {
							ReportPolicyStore.saveReportPolicy(context, retJson.getJSONObject("data").getInt("ReportPolicy"));
							ReportPolicyStore.saveLastConfigTime(context, retJson.getJSONObject("data").getString("LastConfigTime"));
							LogPolicy.savePolicy(context, retJson.getJSONObject("data").getInt("LogPolicy"));
						}
						LogUtil.logDebug("MessageTransmitter", "ConfigUpdata:" + retJson.getJSONObject("data").getString("ConfigUpdate"));
					}
				}
			} catch (JSONException e) {
				result = "返回的json为：" + result;
				LogUtil.logDebug("MessageTransmitter", result);
				LogUtil.logWarnThrowable("MessageTransmitter", e);
			}

		}

	}

	private static String postJson(Context context, JSONObject appInfo, String serverUrl) {

		LogUtil.logDebug("MessageTransmitter", "发到服务器" + serverUrl + "的json为:" + appInfo.toString());
		HttpPost postMethod = new HttpPost(serverUrl);
		HttpParams params = new BasicHttpParams();
		// Waits up to 10 s to connect and 30 s for data.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		String resultJsonStr = null;
		try {

			String jsonString = appInfo.toString();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The JSON is gzip-compressed, Base64-encoded into the single form field "content" and
			// URL-encoded as UTF-8; the Content-Encoding header announces the gzip.
			byte[] data = AgentUtils.gzipCompress(jsonString);
			postMethod.addHeader("Content-Encoding", "gzip");

			nameValuePairs.add(new BasicNameValuePair("content", new String(Base64.encodeBase64(data))));
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			SharedPreferences sp_head = AgentUtils.getHeaderSharedPreferences(context);
			SharedPreferences.Editor spe = sp_head.edit();

			Date current = new Date();
			HttpResponse resp = httpClient.execute(postMethod);

			Date rspCur = new Date();
			// Round-trip time in ms; only a 200 reply stores it as ReqTime, which the next send
			// adds to its header.
			long dura = rspCur.getTime() - current.getTime();

			// A non-200 status, a missing entity or an exception leaves the result null, which
			// callers treat as a failed upload.
			if (resp.getStatusLine().getStatusCode() == 200) {
				spe.putLong("ReqTime", dura);
				spe.commit();
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					String result = AgentUtils.readStreamToString(entity.getContent());
					resultJsonStr = result;
				}
			}

			spe.putLong("ReqTime", -1);

		} catch (Exception e) {
			LogUtil.logDebug("MessageTransmitter", "发送失败: " + e.getMessage() + "\n" + e.getStackTrace());
		} finally {
			// A client is created for each call and shut down here, so no connection outlives the
			// request.
			httpClient.getConnectionManager().shutdown();
		}

		LogUtil.logDebug("MessageTransmitter", "服务器" + serverUrl + "返回的json为:" + resultJsonStr);
		return resultJsonStr;
	}
}
