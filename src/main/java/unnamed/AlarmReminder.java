/*
 * Schedules and cancels order arrive-time reminders, keeping one AlarmDataAccess record and one
 * AlarmManager broadcast to PMHBroadcastReceiver per alarm id. Only enableAlarm sets alarms.
 * setArriveReminder replays the stored records or cancels them all. scheduleOrderAlarms rebuilds
 * alarms from an order list 500 ms later on a Timer thread. Scheduling depends on the reminder
 * switch and the remind-ahead time stored in the com.rallefen.system.config preferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.business.manager.PMHBroadcastReceiver;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.datamodel.AlarmDataModel;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class AlarmReminder {

	private static AlarmReminder instance = null;
	private static AlarmDataAccess alarmDataManager = null;

	/**
	 * Read once when the class is initialized; every PendingIntent and system-service lookup below
	 * uses this context.
	 */
	private static Context context = PDWApplicationBase.appContext;

	private final static String ALARM_TAG = "AlarmMgr";

	private List<OrderInfoDataModel> orderList;

	private AlarmReminder() {

	}

	public static AlarmReminder getInstance() {
		if (instance == null)
			instance = new AlarmReminder();

		if (alarmDataManager == null)
			alarmDataManager = AlarmDataAccess.getInstance();

		return instance;
	}

	/**
	 * The int id is turned into text and parsed again by enableAlarm, so ids of up to nine digits
	 * survive unchanged, while 1234567890 becomes 123456789.
	 */
	public void scheduleAlarmForOrder(int alarmID, String orderTime) {

		String settingTime = PreferenceUtil.getString(PDWApplicationBase.appContext,
				"com.rallefen.system.config", ConfigKeys.systemConfigArriveTimeRemain);
		this.enableAlarm(new StringBuilder(String.valueOf(alarmID)).toString(),
				orderTime, settingTime);
	}

	/**
	 * Schedules nothing unless the switch is on, orderTime is non-empty, settingTime is non-null
	 * and numeric, the delay is not negative and the id parses above zero. On success the record
	 * is saved once per id and the alarm fires at now plus the delay.
	 */
	public void enableAlarm(String alarmID, String orderTime, String settingTime) {

		LogUtil.logDebug(ALARM_TAG, "enableAlarm alarmID: " + alarmID
				+ " orderTime: " + orderTime);

		boolean isOpenTip = PreferenceUtil.getBoolean(context,
				"com.rallefen.system.config", ConfigKeys.systemConfigIsOpenArriveTimeRemain);

		if (isOpenTip) {

			if ((!StringUtils.isEmpty(orderTime)) && (settingTime != null)
					&& StringUtils.isNumeric(settingTime)) {
				if ("".equals(settingTime)) {
					settingTime = "20";
				}

				LogUtil.logDebug(ALARM_TAG, "\u5f00\u542f\u95f9\u949f"); // 开启闹钟

				// A negative delay from DateUtil2 skips scheduling, while zero still sets an alarm
				// for the current time.
				long millis = DateUtil2.getArriveRemainMillis(settingTime,
						orderTime);
				if (millis >= 0L) {

					int id = 0;

					if (!StringUtils.isEmpty(alarmID)) {

						id = parseAlarmId(alarmID);
					}

					if (id > 0) {
						LogUtil.logDebug(ALARM_TAG,
								"\u5f00\u542f\u95f9\u949f " + millis); // 开启闹钟

						AlarmDataModel alarmModel = new AlarmDataModel();
						alarmModel.AlarmID = id;
						alarmModel.AlarmType = "1";
						alarmModel.OrderTime = orderTime;
						// Skipped when the id is already stored, so a repeated call reschedules
						// without duplicating the record.
						if (!AlarmDataAccess.getInstance().hasAlarm(id)) {
							AlarmDataAccess.getInstance().saveAlarm(alarmModel);
						}

						Intent alarmReceiverIntent = new Intent(context,
								PMHBroadcastReceiver.class);
						alarmReceiverIntent.putExtra("AlarmID", String.valueOf(id));
						alarmReceiverIntent.putExtra("settingTime", settingTime);
						// The request code is the alarm id, so each id owns its own PendingIntent.
						// FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and
						// AlarmManager.set with the same PendingIntent replaces the earlier alarm.
						PendingIntent displayIntent = PendingIntent
								.getBroadcast(context, id, alarmReceiverIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// 获取AlarmManager
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC_WAKEUP, millis
								+ System.currentTimeMillis(), displayIntent);
					}
				}
				return;
			}
		}
	}

	/**
	 * Returns 0 when StringUtils.isNumeric rejects the text. Longer digit strings are cut to their
	 * first nine digits so Integer.parseInt cannot overflow: "571234987654" gives 571234987.
	 */
	public int parseAlarmId(String alarmID) {
		int id = 0;
		if (StringUtils.isNumeric(alarmID)) {
			if (alarmID.length() > 9) {
				alarmID = alarmID.substring(0, 9);
			}
			id = Integer.parseInt(alarmID);
		}

		return id;
	}

	/**
	 * 取消闹钟
	 * 
	 * @param id
	 */
	public void cancelAlarm(int id) {
		if (id > 0) {

			LogUtil.logDebug(ALARM_TAG, "\u53d6\u6d88\u95f9\u949f"); // 取消闹钟

			// This intent carries no extras, which PendingIntent matching ignores, so the same
			// component and request code find the PendingIntent created in enableAlarm.
			Intent intent = new Intent(context, PMHBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0x08000000);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * 根据系统参数开启关闭闹钟
	 */
	public void setArriveReminder(final boolean isOrderFlag) {
		final boolean isOpenTip = PreferenceUtil.getBoolean(context,
				"com.rallefen.system.config", ConfigKeys.systemConfigIsOpenArriveTimeRemain);

		// Opened here if needed because the loaded-alarms callback works with this session and may
		// close it.
		DbSession dbSession = DbUtil.getDataManager();
		if (!dbSession.isOpen()) {
			dbSession.open();
		}
		// 数据服务
		final AlarmDataAccess alarmMgr = AlarmDataAccess.getInstance();

		if (isOpenTip) {
			LogUtil.logDebug(ALARM_TAG, "\u5f00\u542f\u5230\u5e97\u63d0\u9192   "); // 开启到店提醒

			alarmMgr.loadAlarms(new AlarmListener() {

				@Override
				public void onAlarmsLoaded(List<AlarmDataModel> list) {
					if (list != null) {
						LogUtil.logDebug(ALARM_TAG, "\u5faa\u73af\u8bfb\u53d6\u95f9\u949f\u4fe1\u606f...  "); // 循环读取闹钟信息

						AlarmDataModel alarm = null;
						// A record whose OrderTime is not after now, formatted as yyyy-MM-dd
						// HH:mm:ss, is deleted. A later one is rescheduled with the current
						// remind-ahead setting.
						for (int i = 0; i < list.size(); i++) {
							alarm = list.get(i);
							String orderTime = alarm.OrderTime;
							LogUtil.logDebug(ALARM_TAG, alarm.OrderTime);
							Date sysDate = new Date();
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss",
									Locale.getDefault());
							String sysDateStr = format.format(sysDate);
							boolean isFuture = DateUtil2.isAfter(orderTime,
									sysDateStr,
									"yyyy-MM-dd HH:mm:ss");
							if (!isFuture) {

								alarmMgr.deleteAlarm("1",
										alarm.AlarmID.intValue());

							} else {

								AlarmReminder.getInstance().scheduleAlarmForOrder(alarm.AlarmID.intValue(), alarm.OrderTime);
							}

							LogUtil.logDebug(
									ALARM_TAG,
									"\u5faa\u73af\u8bfb\u53d6\u95f9\u949f\u4fe1\u606f-----> ID:"
											+ alarm.AlarmID); // 循环读取闹钟信息----> ID
						}

					}
					// Closed only when isOrderFlag is true and the app is not in the foreground;
					// otherwise the session stays open.
					if (isOrderFlag && dbSession.isOpen() && !AppVersion.isAppForeground(PMHApplication.appContext)) {
						dbSession.close();
					}
				}
			});

		} else {

			LogUtil.logDebug(ALARM_TAG, "\u5173\u95ed\u5230\u5e97\u63d0\u9192   "); // 关闭到店提醒

			// Alarms are cancelled but their records stay stored, so a later call with the switch
			// on can reschedule them.
			this.clearAllAlarms();
		}

	}

	/**
	 * 从数据库中读取alarm的Id值，并取消对应的闹钟
	 */
	public void clearAllAlarms() {
		final AlarmDataAccess alarmMgr = AlarmDataAccess.getInstance();
		final AlarmReminder alarmReminder = AlarmReminder.getInstance();

		alarmMgr.loadAlarms(new AlarmListener() {

			@Override
			public void onAlarmsLoaded(List<AlarmDataModel> list) {
				LogUtil.logDebug(ALARM_TAG, "\u5220\u9664\u6240\u6709\u95f9\u949f..."); // 删除所有闹钟...
				if (list != null) {

					AlarmDataModel alarm = null;
					for (int i = 0; i < list.size(); i++) {
						alarm = list.get(i);
						alarmReminder.cancelAlarm(alarm.AlarmID.intValue());

						LogUtil.logDebug(
								ALARM_TAG,
								"\u5220\u9664\u6240\u6709\u95f9\u949f-----> ID:"
										+ alarm.AlarmID); // 删除所有闹钟----->ID
					}

				}

			}

		});

	}

	/**
	 * A null list does nothing. Stored alarms that match no order with status 1 or 0x23 are
	 * cancelled, but their records are kept.
	 */
	public void scheduleOrderAlarms(List<OrderInfoDataModel> orders) {

		LogUtil.logDebug(ALARM_TAG, "\u5220\u9664\u6240\u6709\u95f9\u949f..."); // 删除所有闹钟...

		// The timer task reads the list passed to this call, so a second call within 500 ms does
		// not replace the list it sees.
		this.orderList = orders;
		if (this.orderList != null) {
			final Timer orderTimer = new Timer();
			TimerTask orderTask = new TimerTask() {
				public void run() {
					// Cancelling the timer inside its only task ends the Timer thread after run
					// returns, making it one-shot.
					orderTimer.cancel();

					List<AlarmDataModel> list = AlarmDataAccess.getInstance()
							.queryAlarms();
					if (list != null) {

						AlarmDataModel alarm = null;
						for (int i = 0; i < list.size(); i++) {
							alarm = list.get(i);
							AlarmReminder.getInstance().cancelAlarm(
									alarm.AlarmID.intValue());
							LogUtil.logDebug(
									ALARM_TAG,
									"\u5220\u9664\u6240\u6709\u95f9\u949f-----> ID:"
											+ alarm.AlarmID); // 删除所有闹钟-----> ID
						}

						String settingTime = PreferenceUtil.getString(PDWApplicationBase.appContext,
								"com.rallefen.system.config", ConfigKeys.systemConfigArriveTimeRemain);

						AlarmDataAccess dataMgr = AlarmDataAccess.getInstance();

						int orderSize = orders.size();
						String orderDateStr = "";

						for (int i = 0; i < orderSize; i++) {
							OrderInfoDataModel order = orders.get(i);
							String status = order.OrderStatus;
							if (!StringUtils.isEmpty(status)) {

								int orderStatus = Integer.parseInt(status);

								if ((1 == orderStatus) || (0x23 == orderStatus)) {
									orderDateStr = buildOrderKey(order);

									// The id is the minutes-and-seconds key followed by the order
									// number. A time of 12:05:07 with order number 1234 gives "57"
									// + "1234", so the id is 571234.
									int alarmId = parseAlarmId(orderDateStr
											+ order.OrderNum);
									if (dataMgr.hasAlarm(alarmId)) {
										AlarmReminder.getInstance().cancelAlarm(
												alarmId);
										dataMgr.deleteAlarm("1", alarmId);
									}

									// Saving first makes enableAlarm's hasAlarm check true, so
									// enableAlarm only schedules, parsing the same string into the
									// same id.
									alarm = new AlarmDataModel();
									alarm.AlarmType = "1";
									alarm.AlarmID = alarmId;
									alarm.OrderTime = order.ArriveTime;
									dataMgr.saveAlarm(alarm);

									AlarmReminder
											.getInstance()
											.enableAlarm(
													orderDateStr + order.OrderNum,
													order.ArriveTime, settingTime);

								}
							}

						}
					}
				}

			};

			orderTimer.schedule(orderTask, 500L);
		}

	}

	/**
	 * Uses ArriveTime when OrderProperty is 1 and CreatedOn otherwise, reduced to minutes then
	 * seconds with no zero padding, so 12:05:07 gives "57". An empty time is returned as it is,
	 * and a parse failure logs a warning and returns the unparsed text.
	 */
	private String buildOrderKey(OrderInfoDataModel order) {
		
		String orderKey = "";
		
		try {
			if (order.OrderProperty == 1) {
				orderKey = order.ArriveTime;
			}
			else {
				orderKey = order.CreatedOn;
			}
			if(!StringUtils.isEmpty(orderKey)) {
				Date orderDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(orderKey);
				orderKey = new StringBuilder().append(orderDate.getMinutes())
						.append(orderDate.getSeconds()).toString();
			}
		} catch (Exception e) {
			LogUtil.logWarn(ALARM_TAG, e.getMessage());
		}
		return orderKey;
	}
}
