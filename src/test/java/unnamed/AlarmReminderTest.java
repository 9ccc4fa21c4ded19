package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.business.manager.PMHBroadcastReceiver;
import com.rallefen.pmh.model.datamodel.AlarmDataModel;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/** Arrival reminders: which booked orders get one, its time and id, and the receiver setting them again after a boot. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlarmReminderTest {

    /**
     * A new process: the classes that keep the application context (or a session on its database) in a static field
     * take this test's application, as they would in a freshly started app.
     */
    public static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AlarmReminder.class, "context", app);
        ReflectionHelpers.setStaticField(PMHBroadcastReceiver.class, "appContext", app);
        ReflectionHelpers.setStaticField(DbUtil.class, "dataManager", null);
    }

    /** The reminder setting as SystemSettingActivity keeps it. */
    public static void remind(boolean on, String minutes) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.rallefen.system.config", 0).edit()
                .putBoolean(ConfigKeys.systemConfigIsOpenArriveTimeRemain, on).putString(ConfigKeys.systemConfigArriveTimeRemain, minutes).commit();
    }

    /** Tomorrow at the given time, as the server writes times. */
    public static String tomorrowAt(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    public static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Waits for the alarms being set on a timer thread. */
    private static void waitForAlarm() throws InterruptedException {
        for (int i = 0; i < 100 && alarms().getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Before
    public void start() throws Exception {
        AppStart.storeApiRoot("http://127.0.0.1:" + ApiServer.start(0) + "/");
        newProcess();
    }

    @After
    public void stop() {
        ApiServer.stop();
    }

    private static OrderInfoDataModel order(String num, String status, String arriveTime) {
        OrderInfoDataModel o = new OrderInfoDataModel();
        o.OrderNum = num;
        o.OrderStatus = status;
        o.OrderProperty = 1;
        o.ArriveTime = arriveTime;
        return o;
    }

    @Test
    public void aBookedOrderIsRemindedTheChosenMinutesBeforeArrival() throws Exception {
        remind(true, "30");
        String arrive = tomorrowAt(12, 5, 7);
        List<OrderInfoDataModel> orders = Arrays.asList(order("1234", "1", arrive), order("5678", "6", tomorrowAt(13, 0, 0)));
        AlarmReminder.getInstance().scheduleOrderAlarms(orders);
        waitForAlarm();
        // only the booked one (a cancelled order has none); its id is the arrival's minutes and seconds, then the order number
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(571234, shadowOf(alarm.operation).getRequestCode());
        assertTrue(AlarmDataAccess.getInstance().hasAlarm(571234));
        assertEquals(millis(arrive) - 30 * 60000, alarm.triggerAtTime, 3000);
    }

    @Test
    public void theReminderTimeAndIdRules() throws Exception {
        String arrive = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 2 * 3600000);
        assertEquals(90 * 60000, DateUtil2.getArriveRemainMillis("30", arrive), 3000);
        assertEquals("20 minutes when none is set", 100 * 60000, DateUtil2.getArriveRemainMillis("", arrive), 3000);
        assertTrue("passed", DateUtil2.getArriveRemainMillis("30", "2020-01-01 12:00:00") < 0);
        // the id keeps at most 9 digits, and is 0 (no alarm) for what is not a number
        assertEquals(1000000, AlarmReminder.getInstance().parseAlarmId("00100000001"));
        assertEquals(0, AlarmReminder.getInstance().parseAlarmId("12:05"));
    }

    @Test
    public void afterABootTheStoredRemindersAreSetAgainAndPushStarts() throws Exception {
        remind(true, "20");
        String arrive = tomorrowAt(19, 0, 0);
        AlarmDataModel stored = new AlarmDataModel();
        stored.AlarmID = 4321;
        stored.AlarmType = "1";
        stored.OrderTime = arrive;
        AlarmDataAccess.getInstance().saveAlarm(stored);

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.rallefen.pmh.push.start.pushservice", shadowOf(app).getNextStartedService().getAction());
        waitForAlarm();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(millis(arrive) - 20 * 60000, alarms().getScheduledAlarms().get(0).triggerAtTime, 3000);
    }
}
