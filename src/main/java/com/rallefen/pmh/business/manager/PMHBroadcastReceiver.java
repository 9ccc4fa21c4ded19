/*
 * On every broadcast it first asks the app's push service to start. If the intent names an alarm,
 * it raises a one-off reminder notification. On boot, locale, clock or time-zone changes it calls
 * AlarmReminder.setArriveReminder(true) instead. The notification appears only while the
 * arrival-reminder preference is on, and the alarm is deleted once the notification is posted.
 */
package com.rallefen.pmh.business.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.LoadingActivity;
import com.rallefen.pmh.ui.activity.MainActivity;

import unnamed.AlarmDataAccess;
import unnamed.AlarmReminder;
import unnamed.AppVersion;
import unnamed.ConfigKeys;
import unnamed.LogUtil;
import unnamed.PreferenceUtil;
import unnamed.StringUtils;

/**
 * 广播管理
 */
public class PMHBroadcastReceiver extends BroadcastReceiver {

    /**
     * Read once, when the class is initialised, so it holds whatever PDWApplicationBase.appContext
     * was at that moment; the notification code uses it in place of the receiver's context.
     */
    private static Context appContext = PDWApplicationBase.appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logDebug("PMHBroadcastReceiver", " onReceive--" + action);
        // 启动后台提醒服务
        startPushService(context);
        // An intent with an alarm ID takes the alarm branch even when its action is one of the
        // refresh actions.
        String alarmID = intent.getStringExtra("AlarmID");
        String settingTime = intent.getStringExtra("settingTime");
        // The literal text "null" counts as no alarm ID, just as an empty one does.
        if (!StringUtils.isEmpty(alarmID) && !"null".equals(alarmID)) {
            LogUtil.logDebug("PMHBroadcastReceiver", " 接收闹钟  " + action + " alarmID --" + alarmID);
            showAlarmNotification(alarmID, settingTime, context);
        } else if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_LOCALE_CHANGED)
                || action.equals("android.intent.action.TIME_SET") || action.equals(Intent.ACTION_TIMEZONE_CHANGED))) {
            LogUtil.logDebug("PMHBroadcastReceiver", " 刷新闹钟  " + action + " alarmID --" + alarmID);
            AlarmReminder alarmReminder = AlarmReminder.getInstance();
            alarmReminder.setArriveReminder(true);
        }
    }

    /**
     * 启动pushservice后台服务
     */
    private void startPushService(Context context) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.rallefen.pmh.push.start.pushservice");
        // Since Android 5 a service is started only by an intent that names its package
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
        LogUtil.logDebug("PMHBroadcastReceiver", "====================start Push Service=");
    }

    /**
     * When the arrival-reminder flag in the system config preferences is off, this does nothing,
     * not even delete the alarm. A missing settingTime falls back to "20" in the shown text.
     */
    private void showAlarmNotification(String alarmID, String settingTime, Context context) {
        if (PreferenceUtil.getBoolean(context, "com.rallefen.system.config", ConfigKeys.systemConfigIsOpenArriveTimeRemain)) {
            if (StringUtils.isEmpty(settingTime)) {
                settingTime = "20";
            }
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.icon50, context.getString(R.string.order_notifycation_content, settingTime),
                    System.currentTimeMillis());
            RemoteViews customView = new RemoteViews(appContext.getPackageName(), R.layout.alarm_notifycation);
            customView.setTextViewText(R.id.text_notify, context.getString(R.string.order_notifycation_content, settingTime));
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentView = customView;
            // LoadingActivity is the default target; if the app is already running, MainActivity
            // opens with CLEAR_TOP, so activities above an existing MainActivity are closed rather
            // than a new one being stacked.
            Intent intent2 = new Intent(appContext, LoadingActivity.class);
            if (AppVersion.isAppRunning(appContext)) {
                intent2 = new Intent(appContext, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            notification.contentIntent = PendingIntent.getActivity(appContext, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification ID is fixed at 0, so a newer alarm notification replaces one still
            // showing.
            notificationManager.notify(0, notification);
            // The type argument "1" equals AlarmDataModel.AlarmType_ArriveRemind; the alarm is
            // removed only after its notification is posted.
            AlarmDataAccess.getInstance().deleteAlarm("1", alarmID, true);
            LogUtil.logDebug("PMHBroadcastReceiver", "删除单条闹钟信息");
        }
    }
}
