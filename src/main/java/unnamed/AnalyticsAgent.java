/*
 * Runs analytics commands off the caller's thread through a lazily created single instance. Each
 * lifecycle or event call starts a new CommandThread carrying the context and an integer command
 * code. The other calls write shared settings: report and log policies via their stores, and a
 * session interval in a static field. The constructor also starts a dedicated HandlerThread,
 * exposed through getHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.rallefen.framework.app.PDWApplicationBase;

import org.json.JSONObject;

public class AnalyticsAgent {
    private static AnalyticsAgent instance;
    private final Handler handler;
    private String channel;

    private AnalyticsAgent() {
        super();
        // The thread is started before its looper is read, because getLooper on an unstarted
        // HandlerThread returns null.
        HandlerThread localHandlerThread = new HandlerThread("MobclickAgent");
        localHandlerThread.start();
        this.handler = new Handler(localHandlerThread.getLooper());
    }

    /**
     * Creates the instance on first call and returns that same instance on every later call.
     */
    public static AnalyticsAgent getInstance() {
        if (instance == null) {
            instance = new AnalyticsAgent();
        }
        return instance;
    }

    public void onResume(Context ctx) {
        LogUtil.logDebug("MobclickAgent", "onResume");
        // Code 1 marks resume; onPause sends 0 and reportEvent sends 4 with the event and
        // callback.
        new CommandThread(ctx, 1).start();
    }

    public void reportEvent(Context context, JSONObject event, ReportCallback callback) {
        new CommandThread(context, event, 4, callback).start();
    }

    public void onPause(Context ctx) {
        LogUtil.logDebug("MobclickAgent", "onPause");
        new CommandThread(ctx, 0).start();
    }

    /**
     * Updates the online configuration.
     *
     * @param paramContext
     *            context
     */
    public void updateOnlineConfig(Context paramContext) {
        // Any exception from the config update is caught and logged, so this method never throws
        // to the caller.
        try {
            if (paramContext == null) {
                LogUtil.logErrorWithToast("MobclickAgent", "unexpected null context in updateOnlineConfig", false);
                return;
            }
            new MessageHandler().onlineConfig(paramContext);
            return;
        } catch (Exception localException) {
            LogUtil.logErrorWithToast("MobclickAgent", "exception in updateOnlineConfig", false);
        }
    }

    /**
     * Set the upload strategy.
     *
     * @param paramContext
     *            context
     * @param paramInt
     *            mode
     */
    public void setReportPolicy(Context paramContext, int paramInt) {
        // Values outside 0 to 2 are rejected by the store and leave the saved policy unchanged.
        ReportPolicyStore.setReportPolicy(paramContext, paramInt);
    }

    /**
     * Set the log policy
     *
     * @param context
     *            context
     * @param mode
     *            policy value
     */
    public void setReportPolicyMode(Context context, int mode) {
        LogPolicy.setPolicy(context, mode);
    }

    /**
     * Set session interval
     *
     * @param sessionContinueMillis
     *            session interval time
     */
    public void setSessionContinueMillis(long sessionContinueMillis) {
        // This writes a static field, so the new interval applies to every user of TimeConfig, not
        // only this instance.
        TimeConfig.sessionInterval = sessionContinueMillis;
    }

    /**
     * Get the handler to run this client
     *
     * @return handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * If app settings are null, the channel from an earlier call is returned, or null if none was
     * ever read.
     */
    public String getChannel(Context ctx) {
        AppSettings appSettings = PDWApplicationBase.getInstance().getAppSettings();
        if (appSettings != null) {
            channel = appSettings.getStatUrl();
        }
        return channel;
    }

}
