/*
 * Sends analytics screen views, events and page-duration timings through one shared Google
 * Analytics tracker. getInstance creates the single instance lazily, and its setup builds the
 * tracker and a map from the app's activity class names to their labels. Each send method wraps
 * its arguments in a TrackingTask thread. That thread looks up the calling context's class in the
 * map and sends only when a label is found. onPageStart stores a start time that onPageEnd reads,
 * so the two must be called in that order on the same instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;

import java.util.Date;
import java.util.HashMap;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    private Context context;
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;
    private HashMap<String, String> activityNames = new HashMap<String, String>();
    private PackageManager packageManager;
    private Date pageStartTime;

    /**
     * The context passed on the first call is kept for the instance's whole life; later calls
     * ignore their argument.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    private AnalyticsTracker(Context context) {
        this.context = context;
        setup();
    }

    /**
     * Creates the tracker and maps activity class names to their labels.
     */
    private void setup() {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        // The tracking ID comes from the app settings' config item, with an empty ID used when no
        // settings are loaded.
        String trackingId = PDWApplicationBase.getInstance().getAppSettings() != null ? PDWApplicationBase.getInstance().getAppSettings().getConfigItem().getTrackingId() : "";
        tracker = googleAnalytics.getTracker(trackingId);
        // A rate of 100 percent means every hit is kept rather than sampled.
        tracker.setSampleRate(100);

        packageManager = context.getPackageManager();
        try {
            // Reads the activities declared in the app's own package. If the package is not found,
            // the warning is logged and the map stays empty, so every later TrackingTask sends
            // nothing.
            PackageInfo p = packageManager.getPackageInfo(
                    "com.rallefen.pmh",
                    PackageManager.GET_ACTIVITIES
            );

            for (ActivityInfo info : p.activities) {
                if (info != null) {
                    // Only activities with both a non-empty label and name are mapped. The key is
                    // the fully qualified class name, which run() later matches against
                    // getClass().getName().
                    String label = info.loadLabel(packageManager).toString();
                    String activityName = info.name;

                    if (!StringUtils.isEmpty(label) && !StringUtils.isEmpty(activityName)) {
                        activityNames.put(activityName, label);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarnThrowable("PDWGoogleAnalyticsImpl", e);
        }
    }

    /**
     * Records the page start time.
     */
    public void onPageStart(Context activity) {
        // The argument is unused, and each call overwrites the previous start time.
        pageStartTime = new Date();
    }

    public void onPageEnd(Context context) {
        Date endTime = new Date();
        // durationMillis is the exact span in ms; h, m and s split that span into hours, minutes
        // and seconds.
        long durationMillis = endTime.getTime() - pageStartTime.getTime();
        // Example: a span of 3,725,000 ms gives h = 1, m = 3725 / 60 % 60 = 2, and s = 3725 % 60 =
        // 5.
        int h = (int) (durationMillis / 3600000L);
        int m = (int) (durationMillis / 60000L % 60);
        int s = (int) (durationMillis / 1000L % 60);
        // The unit words come from the app's string resources through the context stored at
        // creation, not the one passed in.
        String durationText = "" + h + this.context.getString(R.string.hours) + m + this.context.getString(R.string.minutes) + s + this.context.getString(R.string.seconds);

        // Sent as event plus timing: category "view_duration", label "duration_time", action the
        // h/m/s text, value durationMillis.
        sendEventAndTiming(
                context,
                "view_duration",
                durationMillis,
                "duration_time",
                durationText
        );
    }

    /**
     * Which constructor is used decides which fields are set. Type 1 uses screenName; type 2 uses
     * category, label and value; type 3 uses timingCategory, duration, label and action.
     */
    class TrackingTask extends Thread {
        private int type;
        private Context context;
        private String category;        //event
        private String timingCategory;  //timing
        private String action;          //timing
        private String label;
        private long value;             //event
        private long duration;          //timing
        private String screenName;      //screen

        public TrackingTask(Context context, int type, String screenName) {
            this.context = context;
            this.type = type;
            this.screenName = screenName;
        }

        public TrackingTask(Context context, int type, String category, String label, long value) {
            this.context = context;
            this.type = type;
            this.category = category;
            this.label = label;
            this.value = value;
        }

        public TrackingTask(Context context, int type, String timingCategory, long duration, String label, String action) {
            this.context = context;
            this.type = type;
            this.timingCategory = timingCategory;
            this.duration = duration;
            this.label = label;
            this.action = action;
        }

        @Override
        public void run() {
            // The context must be an activity whose class is in the map, otherwise nothing is
            // sent; for example, an application context never matches.
            String activityName = activityNames.get(context.getClass().getName());
            if (!StringUtils.isEmpty(activityName)) {
                switch (type) {
                    case 1: //screen
                        tracker.sendView(screenName);
                        break;
                    case 2: //event
                        // The activity label is passed first in every event and timing call.
                        tracker.sendEvent(activityName, category, label, value);
                        break;
                    case 3: //timing
                        // A timing task sends two hits: an event carrying the duration as its
                        // value, then a timing hit.
                        tracker.sendEvent(activityName, timingCategory, action, duration);
                        tracker.sendTiming(activityName, duration, timingCategory, label);
                        break;
                }
            }
        }
    }

    public void sendEvent(Context context, String category, String label, int value) {
        // The int value is widened to the long field, and every send runs on its own new thread.
        new TrackingTask(context, 2, category, label, value).start();
    }

    public void sendView(Context context, String screenName) {
        new TrackingTask(context, 1, screenName).start();
    }

    public void sendEventAndTiming(Context context, String timingCategory, long duration, String label, String action) {
        new TrackingTask(context, 3, timingCategory, duration, label, action).start();
    }

}
