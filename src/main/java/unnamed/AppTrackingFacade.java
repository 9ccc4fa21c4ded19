/*
 * Thin facade over the AnalyticsAgent singleton: each method forwards its arguments unchanged to
 * one agent call and keeps no state of its own, so call order is whatever the agent itself
 * requires.
 */
package unnamed;

import android.content.Context;

/**
 * 客户端埋点工具类
 */
public class AppTrackingFacade {

    /**
     * 开始
     */
    public void startTracking(final Context context) {
        AnalyticsAgent.getInstance().updateOnlineConfig(context);
    }

    /**
     * 设置上报周期
     *
     * @param time    周期
     */
    public void setPollInterval(final Context context, final int time) {
        AnalyticsAgent.getInstance().setReportPolicy(context, time);
    }

    /**
     * 设置上报机制
     *
     * @param policy  上报机制
     */
    public void setRetryCount(final Context context, final int policy) {
        // The value given as policy is passed on as the agent's report policy mode.
        AnalyticsAgent.getInstance().setReportPolicyMode(context, policy);
    }

    /**
     * 会话超时
     *
     * @param millis 毫秒数
     */
    public void setTimeoutMillis(final long millis) {
        AnalyticsAgent.getInstance().setSessionContinueMillis(millis);
    }

    /**
     * 结束
     */
    public void stopTracking(final Context context) {
        // Forwards to the agent's onResume, the counterpart of the onPause call made in
        // pauseTracking.
        AnalyticsAgent.getInstance().onResume(context);
    }

    /**
     * 暂停
     */
    public void pauseTracking(final Context context) {
        AnalyticsAgent.getInstance().onPause(context);
    }
}
