/*
 * Lazily created single instance that reads, inserts, checks and deletes alarm rows through the
 * shared DbSession from DbUtil. Most methods bracket one session call between acquireConnection
 * and releaseConnection, and caught failures are logged and turned into an empty list or false.
 * loadAlarms runs queryAlarms once, 500 ms later, on a Timer thread, and hands the result to the
 * listener on that same thread.
 */
package unnamed;

import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.datamodel.AlarmDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提醒数据存取
 * 
 */
public class AlarmDataAccess {
	private static AlarmDataAccess instance = null;

	public static AlarmDataAccess getInstance() {
		if (instance == null) {
			instance = new AlarmDataAccess();
		}
		return instance;
	}

	private AlarmDataAccess() {
	}

	public void loadAlarms(final AlarmListener listener) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Cancelling inside run lets the Timer's thread end after this single run; without
				// it the non-daemon timer thread would stay alive.
				timer.cancel();
				// The listener runs on the timer thread, not the caller's thread.
				listener.onAlarmsLoaded(queryAlarms());
			}
		}, 500);
	}

	/**
	 * Only rows whose alarm_type is "1" are returned; on ConfigException the result stays the
	 * empty list created first.
	 */
	public List<AlarmDataModel> queryAlarms() {
		DbSession session = DbUtil.getDataManager();
		List<AlarmDataModel> result = new ArrayList<AlarmDataModel>();
		session.acquireConnection();
		try {
			result = session.queryList(AlarmDataModel.class, "alarm_type=?",
					new String[] { "1" });
		} catch (ConfigException e) {
			LogUtil.logWarnThrowable("AlarmDataAccess", e);
		} finally {
			session.releaseConnection();
		}
		return result;
	}

	public void saveAlarm(AlarmDataModel alarm) {
		if (alarm == null) {
			return;
		}
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try {
			session.insert(alarm);
		} catch (Exception e) {
			LogUtil.logWarnThrowable("AlarmDataAccess", e);
		}
		session.releaseConnection();
	}

	public boolean hasAlarm(int alarmId) {
		boolean result = false;
		AlarmDataModel alarm = null;
		DbSession session = DbUtil.getDataManager();
		session.acquireConnection();
		try {
			// Example: hasAlarm(7) looks up alarm_id "7"; no row leaves alarm null, so the result
			// is false.
			alarm = session.queryFirst(AlarmDataModel.class, "alarm_id=?",
					new String[] { alarmId + "" });
		} catch (Exception e) {
			LogUtil.logWarnThrowable("AlarmDataAccess", e);
		}
		session.releaseConnection();
		if (alarm != null) {
			result = true;
		}
		return result;
	}

	public void deleteAlarm(String alarmType, final String alarmId,
			boolean replaceNotifications) {
		DbSession session = DbUtil.getDataManager();
		try {
			// Opens the session first if it is closed, instead of acquiring a connection.
			if (!session.isOpen()) {
				session.open();
			}
			session.delete(AlarmDataModel.class, "alarm_id=?",
					new String[] { alarmId });
			session.releaseConnection();
		} catch (Exception e) {
			LogUtil.logWarnThrowable("AlarmDataAccess", e);
		} finally {
			// The session is closed only when the caller asked for it, it is still open and the
			// app is not in the foreground.
			if (replaceNotifications && session.isOpen() && !AppVersion.isAppForeground(PMHApplication.appContext)) {
				session.close();
			}
		}
	}

	public void deleteAlarm(String alarmType, String alarmId) {
		deleteAlarm(alarmType, alarmId, false);
	}

	public void deleteAlarm(String alarmType, final int alarmCountOffset) {
		// The count is used as the alarm id text, so 12 deletes the row whose alarm_id is "12".
		deleteAlarm(alarmType, alarmCountOffset + "");
	}
}
