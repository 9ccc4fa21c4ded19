/*
 * Tracks activity sessions, page visits, custom events and error logs in the state
 * SharedPreferences. It hands the finished JSON messages to MessageRunnable by posting them on the
 * AnalyticsAgent handler. saveResumeInfo and savePauseInfo work as a pair: resume stamps
 * StartMillis, EndMillis and CurrentPage, and pause turns these into a Pages entry and adds the
 * elapsed time to Duration. When a session times out, a Launch/Terminate pair is built and
 * resetSession starts a new session id. Every public method is synchronized on the instance, so
 * their read-modify-write cycles on the preferences do not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
	/**
	 * activity恢复时保存session信息，必要时发送launch和terminate信息
	 */
	public synchronized void saveResumeInfo(Context context) {
		LogUtil.logDebug("MessageHandler", new StringBuilder(String.valueOf(context.getClass().getName())).append(" saveResumeInfo").toString());

		// 获取给session用的preference
		SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);

		if (null != sp) {
			LogUtil.logDebug("MessageHandler", "当前侧路:" + ReportPolicyStore.getReportPolicy(context) + "," + "日志策略:"
					+ LogPolicy.getPolicy(context));

			// 获取当前的 sessionid
			String sessionId = sp.getString(IPREF_SESSIONID, null);
			// Every write below goes through this one editor and becomes visible only at the final
			// commit, so later sp reads in this method still see the previous session's Pages and
			// Duration.
			SharedPreferences.Editor spe = sp.edit();
			long currentTime = System.currentTimeMillis();
			// 如果id为空
			if (sessionId == null) {

				// 没有生成过sessionId,重新生成sessionId(uuid)
				sessionId = UUID.randomUUID().toString();

				// 存储session:
				this.resetSession(context, sessionId, spe);
			}

			List<JSONObject> launchInfoMessages = new ArrayList<JSONObject>();
			// 如果超时，重新生成id并发送launch和terminate
			if (ReportPolicyStore.getReportPolicy(context) == 1
					&& checkTimeout(sp)) {
				// 超过一定分钟超时
				String newSessionId = UUID.randomUUID().toString();

				if (ReportPolicyStore.getReportPolicy(context) == 1) {

					// Launch carries the new id and Terminate closes the old one with its stored
					// Duration, Pages and traffic; both are built before resetSession so the
					// terminate still reads the old values.
					launchInfoMessages.add(this.buildLaunchInfo(context, sp, newSessionId));
					launchInfoMessages.add(this.buildTerminateInfo(context, sp, sessionId));
					AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, launchInfoMessages, "Pages"));

					// With null, mergeEvents only wraps the events already stored and returns null
					// when there are none, so nothing is posted then.
					JSONObject eventsInfo = this.mergeEvents(sp, null);
					if (null != eventsInfo) {
						AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, eventsInfo, "Events"));
					}
				}
				this.resetSession(context, newSessionId, spe);
			} else if (ReportPolicyStore.getReportPolicy(context) == 0) {
				// 如果是实时
				String tempSessionId = sessionId;
				// Under policy 0 a timeout renews the id, but the Terminate built below still uses
				// the old sessionId and, because the reset is not committed yet, the old Pages and
				// Duration.
				if (checkTimeout(sp)) {
					// 重生成sessionId
					tempSessionId = UUID.randomUUID()
							.toString();
					// 存session id到
					// SharePreference中:
					this.resetSession(context, tempSessionId, spe);

					LogUtil.logDebug("MessageHandler", "超时 新的session id:" + tempSessionId);

				} else {
					LogUtil.logDebug("MessageHandler", "没有超时 新的session id:" + sessionId);
				}
				// 检查是否满足最短login发送时间间隔 用 firstlogin时间
				boolean isSend = checkMinSendTime(sp.getLong(IPREF_FIRSTSTARTTIME, -1));
				LogUtil.logDebug("MessageHandler", "是否发送:" + isSend);

				if (isSend) {
					launchInfoMessages.add(this.buildLaunchInfo(context, sp, tempSessionId));
					launchInfoMessages.add(this.buildTerminateInfo(context, sp, sessionId));

					AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, launchInfoMessages, "Pages"));
					spe.putLong(IPREF_FIRSTSTARTTIME, currentTime);
				}

			}
			// StartMillis marks the page as resumed for savePauseInfo, and EndMillis moves to now
			// so the next timeout is measured from the latest resume or pause.
			spe.putLong(IPREF_LAST_STARTMILLIS, currentTime);
			spe.putLong(IPREF_END_MILLIS, currentTime);
			LogUtil.logDebug("MessageHandler", "saveResumeInfo startMillis:" + currentTime);
			LogUtil.logDebug("MessageHandler", "saveResumeInfo endMillis:" + currentTime);

			// 保存当前页面信息
			spe.putString(IPREF_CURRENTPAGE, this.buildCurrentPage(context).toString());

			spe.commit();
		}
	}

	/**
	 * Returns a page record named after the context's class; on a JSONException the partly filled
	 * object is still returned.
	 */
	private JSONObject buildCurrentPage(Context context) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("PageName", context.getClass().getName());
			jsonObject.put("StartTime", AgentUtils.getCurrentTime());
			jsonObject.put("EndTime", AgentUtils.getCurrentTime());
		} catch (JSONException e) {
			LogUtil.logWarnThrowable("MessageHandler", e);
		}
		return jsonObject;
	}

	/**
	 * Stages a fresh session without committing it, so the caller's commit applies it together
	 * with the caller's other writes.
	 */
	private void resetSession(Context context, String tempSessionId, SharedPreferences.Editor spe) {

		spe.putString(IPREF_SESSIONID, tempSessionId);
		spe.putString(IPREF_APPSIGN, DeviceInfo.getAppSign(context));
		spe.putString(IPREF_PAGES, "");
		spe.putLong(IPREF_DURATION, 0);
	}

	/**
	 * activity暂停时保存页面和停留时间信息
	 */
	public synchronized void savePauseInfo(Context context) {
		LogUtil.logDebug("MessageHandler", new StringBuilder(String.valueOf(context.getClass().getName()))
				.append(" savePauseInfo").toString());
		// 获取给session用的preference
		SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);
		if (null != sp) {
			// 获取resume时保存的开始时间
			long startMillis = sp.getLong(IPREF_LAST_STARTMILLIS, -1L);
			// -1 is the stop marker written by a pause and also the default before any resume, so
			// a pause without a matching resume is only logged and changes nothing.
			if (startMillis == -1) {
				LogUtil.logErrorWithToast("MessageHandler",
						"onEndSession called before onStartSession", false);
			} else {
				// 保存时间信息
				long endMillis = System.currentTimeMillis();
				// Elapsed time since the matching resume: StartMillis 10000 and now 13500 give
				// 3500 ms, which is added to the Duration already saved for the session.
				long currentDuration = endMillis - startMillis;

				// 取出本地暂存duration,加上本次所停留的时间
				long savedDuration = sp.getLong(IPREF_DURATION, 0);

				// 存到sharePreference:
				SharedPreferences.Editor spe = sp.edit();

				// 保存各页面间隔 page info
				String orgPages = sp.getString(IPREF_PAGES, "");
				LogUtil.logDebug("MessageHandler", "savePauseInfo last pages:" + orgPages);
				JSONArray pagesArray = new JSONArray();

				try {
					if (!"".equals(orgPages)) {
						pagesArray = new JSONArray(orgPages);
					}

					// If CurrentPage is missing, parsing "" throws and pagesArray is written back
					// as parsed so far, or empty if the stored array itself failed to parse.
					JSONObject currentPage = new JSONObject(sp.getString(IPREF_CURRENTPAGE, ""));
					currentPage.put("EndTime", AgentUtils.getCurrentTime());
					pagesArray.put(currentPage);

				} catch (JSONException e) {
					LogUtil.logWarnThrowable("MessageHandler", e);
				}
				spe.remove(IPREF_PAGES);
				spe.putString(IPREF_PAGES, pagesArray.toString());
				LogUtil.logDebug("MessageHandler", "savePauseInfo this pages:" + pagesArray.toString());
				// 清除，-1代表stop状态
				spe.putLong(IPREF_LAST_STARTMILLIS, -1);
				LogUtil.logDebug("MessageHandler", "savePauseInfo startMillis:-1");
				spe.putLong(IPREF_END_MILLIS, endMillis);
				LogUtil.logDebug("MessageHandler", "savePauseInfo endMillis:" + endMillis);
				spe.putLong(IPREF_DURATION, savedDuration + currentDuration);
				LogUtil.logDebug("MessageHandler", "savePauseInfo duration:" + (savedDuration + currentDuration));
				spe.commit();
			}
		}
	}

	/**
	 * 不管其他，发送在线更新配置请求
	 */
	public synchronized void onlineConfig(Context context) {

		JSONObject jsonObject = new JSONObject();
		try {

			// The config request is a flat object, not wrapped in Header/Body; sendOnlineConfig
			// strips Type and posts it as it is.
			jsonObject.put("Type", "OnlineConfig");
			jsonObject.put("AppSign", DeviceInfo.getAppSign(context));
			jsonObject.put("OS", "Android");
			// Any exception in this block, such as from getPackageInfo, abandons the request
			// without posting anything.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String pkgName = context.getPackageName();
			jsonObject.put("VersionCode", versionCode);
			jsonObject.put("Package", pkgName);
			jsonObject.put("IDMd5", DeviceInfo.getDeviceIdByJni(context));
			jsonObject.put("ReportPolicy", ReportPolicyStore.getReportPolicy(context));
			jsonObject.put("LogPolicy", LogPolicy.getPolicy(context));
			jsonObject.put("LastConfigTime", ReportPolicyStore.getLastConfigTime(context));
			jsonObject.put("DeviceModel", Build.MODEL);

		} catch (Exception e) {
			LogUtil.logErrorWithToast("MessageHandler", "exception in onlineConfigInternal", false);
			return;
		}

		AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, jsonObject, "OnlineConfig"));

	}

	/**
	 * 保存event信息，实时策略下立即发送
	 */
	public synchronized void saveEventsInfo(Context context, String key, JSONObject valueObj) {

		SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);

		if (null != sp) {

			// 从SharedPreferences中取出保存的sessionId
			String sessionId = sp.getString(IPREF_SESSIONID, "");
			String time = AgentUtils.getCurrentTime();

			// 组装json
			JSONObject event = new JSONObject();
			try {
				event.put("SessionId", sessionId);
				event.put("DateTime", time);
				event.put("Code", key);
				event.put("Data", valueObj);
			} catch (JSONException e) {
				LogUtil.logInfo("MessageHandler", "json error in saveEventsInfo");
				LogUtil.logException("MessageHandler", e);
				return;
			}

			// 之前在SharedPreferences中保存的所有Events
			JSONObject pastEventsObj = this.mergeEvents(sp, event);
			JSONArray pastEventsArray = null;
			SharedPreferences.Editor spe = sp.edit();
			spe.remove(IPREF_ALI_EVENTS);
			try {
				pastEventsArray = pastEventsObj.getJSONArray("Events");
				spe.putString(IPREF_ALI_EVENTS, pastEventsArray.toString());
			} catch (JSONException e1) {
				LogUtil.logWarnThrowable("MessageHandler", e1);
			}
			spe.commit();
			// Only policy 0 uploads at once, and it sends every stored event, not just this one;
			// under policy 1 they wait for a session timeout in saveResumeInfo.
			if (ReportPolicyStore.getReportPolicy(context) == 0) {
				AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, pastEventsObj, "Events"));
			}
		}
	}

	/**
	 * Returns null only when nothing is stored and obj is null, or when the stored string fails to
	 * parse; otherwise it returns {"Type":"Events","Events":[...]}, the shape sendLogInfo expects.
	 */
	private JSONObject mergeEvents(SharedPreferences sp, JSONObject obj) {
		String orgEvent = sp.getString(IPREF_ALI_EVENTS, "");
		JSONArray eventsArray = null;
		JSONObject eventsObj = null;
		try {
			if (!"".equals(orgEvent)) {
				eventsArray = new JSONArray(orgEvent);
			}
			if (null != obj) {
				if (eventsArray == null) {
					eventsArray = new JSONArray();
				}
				eventsArray.put(obj);
			}
			if (null != eventsArray) {
				eventsObj = new JSONObject();
				eventsObj.put("Type", "Events");
				eventsObj.put("Events", eventsArray);
			}
		} catch (JSONException e) {
			LogUtil.logWarnThrowable("MessageHandler", e);
		}
		return eventsObj;
	}

	/**
	 * 发送日志信息
	 */
	public synchronized void sendLogs(Context context) {
		// With no JSON attached, MessageRunnable routes this to sendRecordApp rather than to a log
		// upload.
		AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, "Logs"));
	}

	/**
	 * 发送用户手动上传的日志信息
	 */
	public synchronized void reportLogs(Context context, JSONObject errorInfo) {
		// A null errorInfo is posted as it is and ends in sendRecordApp; a non-null one must hold
		// an array under "Logs", because sendLogInfo sends that key.
		if (null != errorInfo) {
			try {
				errorInfo.put("Type", "Logs");
			} catch (JSONException e) {
				LogUtil.logWarnThrowable("MessageHandler", e);
			}
		}
		AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, errorInfo, "Logs"));
	}

	/**
	 * 发送用户手动上传的日志信息，成功后回调
	 */
	public synchronized void reportLogsWithCallback(Context context, JSONObject errorInfo, ReportCallback callback) {
		// Same shape rules as reportLogs; the callback fires only when errorInfo is non-null and
		// the server replies with status 1.
		if (null != errorInfo) {
			try {
				errorInfo.put("Type", "Logs");
			} catch (JSONException e) {
				LogUtil.logWarnThrowable("MessageHandler", e);
			}
		}
		AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, errorInfo, "Logs", callback));
	}

	/**
	 * 保存异常日志并发送
	 */
	public synchronized void saveErrorLog(Context context, Throwable throwable, int level) {
		SharedPreferences sp = AgentUtils.getStateSharedPreferences(context);
		String time = AgentUtils.getCurrentTime();
		JSONObject newObj = new JSONObject();
		JSONObject logsObj = new JSONObject();
		try {
			newObj.put("DateTime", time);
			newObj.put("Message", throwable.getMessage());
			newObj.put("StackTrace", CrashHandler.getStackTrace(throwable));
			newObj.put("Level", level);
		} catch (JSONException e1) {
			LogUtil.logInfo("MessageHandler", "解析json出错");
			return;
		}

		// 之前在SharedPreferences中保存的所有Logs

		String orgLogs = sp.getString(IPREF_ALI_LOGS, "");
		JSONArray logsArray = new JSONArray();
		try {
			if (!"".equals(orgLogs)) {
				logsArray = new JSONArray(orgLogs);
			}
			logsArray.put(newObj);
			logsObj.put("Type", "Logs");
			logsObj.put("Logs", logsArray);
		} catch (JSONException e1) {
			LogUtil.logWarnThrowable("MessageHandler", e1);
		}
		SharedPreferences.Editor spe = sp.edit();
		spe.remove(IPREF_ALI_LOGS);
		spe.putString(IPREF_ALI_LOGS, logsArray.toString());
		spe.commit();

		AnalyticsAgent.getInstance().getHandler().post(new MessageRunnable(context, logsObj, "Logs"));
	}

	/**
	 * 构建terminate信息
	 */
	private JSONObject buildTerminateInfo(Context context, SharedPreferences sp, String sessionIdInPref) {

		// A missing Duration reads as -1 and, like any non-positive value, is sent as "0"; the
		// value is a string of milliseconds.
		Long durationCur = sp.getLong(IPREF_DURATION, -1);
		LogUtil.logDebug("MessageHandler", "duration : " + durationCur);
		if (durationCur <= 0) {
			durationCur = 0L;
		}
		String time = AgentUtils.getCurrentTime();

		JSONObject newObj = new JSONObject();
		try {
			newObj.put("Type", "Terminate");
			newObj.put("SessionId", sessionIdInPref);
			newObj.put("DateTime", time);
			newObj.put("Duration", String.valueOf(durationCur.longValue()));

			String orgPages = sp.getString(IPREF_PAGES, "");

			if (!"".equals(orgPages)) {
				JSONArray pagesArray = new JSONArray(orgPages);
				newObj.put("Pages", pagesArray);
			}
			// Traffic is attached only when both increments are positive; Trup is the transmitted
			// byte count and Trdn the received one.
			long[] trafficInfos = this.getTrafficStats(context, sp);
			if (null != trafficInfos) {
				newObj.put("Trup", trafficInfos[1]);
				newObj.put("Trdn", trafficInfos[0]);
			}

		} catch (JSONException e) {
			LogUtil.logErrorWithToast("MessageHandler", "JSON 出错", false);
		}
		return newObj;
	}

	/**
	 * 构建launch信息
	 */
	private JSONObject buildLaunchInfo(Context context, SharedPreferences sp, String sessionIdInPref) {

		String time = AgentUtils.getCurrentTime();

		JSONObject newObj = new JSONObject();
		try {
			newObj.put("Type", "Launch");
			newObj.put("SessionId", sessionIdInPref);
			newObj.put("DateTime", time);
		} catch (JSONException e) {
			LogUtil.logErrorWithToast("MessageHandler", "JSON 出错", false);
		}
		return newObj;
	}

	/**
	 * Reads the app's cumulative received (index 0) and transmitted (index 1) bytes through
	 * reflection on android.net.TrafficStats; any exception yields null.
	 */
	@SuppressWarnings("unchecked")
	private long[] getTrafficStats(Context context, SharedPreferences sp) {
		long[] trafficInfo = null;
		long[] currentTraffic = new long[2];
		try {
			int uid = context.getApplicationInfo().uid;
			if (uid != -1) {
				Class TrafficStats = Class.forName("android.net.TrafficStats");

				Method getUidRxBytes = TrafficStats.getMethod("getUidRxBytes", new Class[] { Integer.TYPE });
				Method getUidTxBytes = TrafficStats.getMethod("getUidTxBytes", new Class[] { Integer.TYPE });
				// 下行
				currentTraffic[0] = (Long) getUidRxBytes.invoke(null, new Object[] { Integer.valueOf(uid) });
				// 上行
				currentTraffic[1] = (Long) getUidTxBytes.invoke(null, new Object[] { Integer.valueOf(uid) });

				if (currentTraffic[0] > 0 && currentTraffic[1] > 0) {
					long trup = sp.getLong(IPREF_TRFUP, -1);
					long trdn = sp.getLong(IPREF_TRFDN, -1);
					SharedPreferences.Editor spe = sp.edit();
					// The new totals are stored before subtracting, so each call reports traffic
					// since the previous call: a stored upload of 500 and a current 800 give 300,
					// and a missing value (-1) gives the total plus 1.
					spe.putLong(IPREF_TRFUP, currentTraffic[1]).putLong(IPREF_TRFDN, currentTraffic[0]).commit();
					// 减去上次记录的值，得到本次增量
					currentTraffic[0] = currentTraffic[0] - trdn;
					currentTraffic[1] = currentTraffic[1] - trup;
					// Returns null unless both increments are positive, even though the stored
					// totals were already updated.
					if (currentTraffic[0] > 0 && currentTraffic[1] > 0) {
						trafficInfo = currentTraffic;
					}
				}
			}
		} catch (Exception ex) {// 2.2版本以下没有traffic
			LogUtil.logDebug("MessageHandler", "2.2版本以下没有traffic");
			trafficInfo = null;
		}
		return trafficInfo;
	}

	/**
	 * 检查上次发送退出时，到这次发送的时间是否超时
	 * 
	 * @param sp
	 * @return 是否超时
	 */
	private boolean checkTimeout(SharedPreferences sp) {

		// 上次 session结束时间

		long endMillis = sp.getLong(IPREF_END_MILLIS, -1);

		long currentMillis = System.currentTimeMillis();
		LogUtil.logDebug("MessageHandler", "checkTimeout currentMillis:" + currentMillis + ",endMillis:" + endMillis
				+ ",currentMillis - endMillis=" + (currentMillis - endMillis));

		// Strictly greater is needed: a gap exactly equal to sessionInterval is not a timeout.
		if (currentMillis - endMillis > TimeConfig.sessionInterval) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检查 这一次 发送时同上一次发送是否超过了最小间隔时间
	 * 
	 * @param startTime
	 * @return 是否超过最小间隔时间
	 */
	private boolean checkMinSendTime(long startTime) {

		long currentMillis = System.currentTimeMillis();
		LogUtil.logDebug("MessageHandler", "checkMinSendTime currentMillis:" + currentMillis + ",firstStartMillis:"
				+ startTime + ",currentMillis - firstStartMillis=" + (currentMillis - startTime));

		if (currentMillis - startTime > TimeConfig.sendInterval) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * AppSign and SessionId are rewritten together only by resetSession.
	 */
	private static final String IPREF_APPSIGN = "AppSign";// key 应用签名
	private static final String IPREF_SESSIONID = "SessionId";// key 值uuid, 代表一次session。
																// 在session中有多个page。

	private static final String IPREF_FIRSTSTARTTIME = "FirstStartTime";// key
																		// 时间戳
																		// UTC:long
	private static final String IPREF_CURRENTPAGE = "CurrentPage";// 当前page ，
																	// 因为有可能没有保存就抛到后台

	private static final String IPREF_END_MILLIS = "EndMillis";// key:时间戳
																// 时间戳以long格式存储，此处表示session的最
																// 后离开时间

	private static final String IPREF_PAGES = "Pages";// key pages json数组 保存session中返回重入的页面信息
														// json串。 格式如:{"PageName":
														// "页面1",
														// "StartTime": 开始时间,
														// "EndTime": 结束时间
														// }

	private static final String IPREF_DURATION = "Duration";// key duration
															// 总共停留时间间隔
															// 时间以ms为单位。

	// 装载Event消息的JSON数组的key
	private static final String IPREF_ALI_EVENTS = "Events";
	// 装载Log消息的JSON数组的key
	private static final String IPREF_ALI_LOGS = "Logs";
	/**
	 * Traffic的key
	 */
	private static final String IPREF_TRFUP = "Trup";

	/**
	 * Trup and Trdn hold the cumulative byte totals from the last getTrafficStats call, not
	 * increments.
	 */
	private static final String IPREF_TRFDN = "Trdn";

	/**
	 * Holds the resume time while an activity is in the foreground and -1 after its pause.
	 */
	private static final String IPREF_LAST_STARTMILLIS = "StartMillis";
}
