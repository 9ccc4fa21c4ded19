/*
 * Sends saved crash reports to the analytics service. sendCrashReports takes the log files listed
 * by CrashHandler, reads one as UTF-8 JSON and passes its "Body" object to AnalyticsAgent. The
 * file is deleted only when the agent's success callback fires, so an unsent report stays on disk
 * for a later call. The single instance holds the application context.
 */
package unnamed;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportSender {
    private static CrashReportSender instance;
    private Context context;

    private CrashReportSender(Context context) {
        this.context = context;
    }

    public void onLog(String tag, String message) {
    }

    public static CrashReportSender getInstance() {
        if (instance == null) {
            instance = new CrashReportSender(PDWApplicationBase.appContext);
        }
        return instance;
    }

    /**
     * If the JSON has no "Body" object, the JSONException is logged, nothing is sent and the file
     * is kept.
     */
    private void sendLog(JSONObject json, final File file) {
        try {
            final JSONObject jObj = json.getJSONObject("Body");
            AnalyticsAgent.getInstance().reportEvent(context, jObj, new ReportCallback() {
                @Override
                public void onReportSuccess() {
                    if (file != null){
                        file.delete();
                    }
                }
            });
            LogUtil.logDebug("ExceptionReportsService", "send error log to server:" + jObj.toString());
        } catch (JSONException e2) {
            LogUtil.logWarn("ExceptionReportsService", "log json错误");
        }
    }

    /**
     * Returns true only when a file was parsed and handed to sendLog. Since i advances only on
     * success, the loop keeps trying files until one parses. For example, with files [unparseable,
     * valid, other], the first fails (false), the second is sent (true, i becomes 2) and the third
     * is skipped, so the result is true.
     */
    public boolean sendCrashReports(Context context) {
        LogUtil.logDebug("ExceptionReportsService", "sendCrashReportsToServer开始");
        File[] listLogFiles = CrashHandler.getInstance().listLogFiles(context);
        boolean z = false;
        if (listLogFiles == null || listLogFiles.length == 0) {
            LogUtil.logDebug("ExceptionReportsService", "get 0 crash report files");
        } else {
            LogUtil.logDebug("ExceptionReportsService", "长度==" + listLogFiles.length);
            // only the first readable report is sent per call
            int i = 1;
            for (File file : listLogFiles) {
                LogUtil.logDebug("ExceptionReportsService", "current error log :" + file);
                if (i == 1) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        byte[] bArr;
                        try {
                            // available() is used as the file length, so the whole report is read
                            // in one call.
                            bArr = new byte[fileInputStream.available()];
                            fileInputStream.read(bArr);
                        } finally {
                            fileInputStream.close();
                        }
                        String str = EncodingUtils.getString(bArr, "UTF-8");
                        LogUtil.logDebug("ExceptionReportsService", ">异常信息的内容" + StringUtils.compact(str) + "<");
                        sendLog(new JSONObject(str), file);
                        i++;
                        z = true;
                    } catch (Exception e) {
                        LogUtil.logWarnThrowable("ExceptionReportsService", e);
                        z = false;
                    }
                }
            }
        }
        return z;
    }
}
