/*
 * Groups static helpers: it opens three private preference files keyed by the app's package name,
 * stamps the current time, gzips a string to bytes and reads a stream into text. Failures are
 * logged and turned into partial or null results instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

public class AgentUtils {

    private static String logTag = "LogUtil";

    /**
     * Each of the three getters appends the package name, so the state, header and setting stores
     * are separate files for each app.
     */
    public static SharedPreferences getStateSharedPreferences(Context context) {
        return context.getSharedPreferences("mobclick_agent_state_" + context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences getHeaderSharedPreferences(Context context) {
        return context.getSharedPreferences("mobclick_agent_header_" + context.getPackageName(),
                Context.MODE_PRIVATE);
    }


    public static SharedPreferences getSettingSharedPreferences(Context context) {
        return context.getSharedPreferences("mobclick_agent_setting_" + context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public static String getCurrentTime() {
        return DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
    }


    /**
     * Text is encoded with the platform default charset, and the gzip stream is closed before
     * toByteArray so that its trailer is flushed. On an IOException the bytes written so far are
     * returned, not null.
     */
    public static byte[] gzipCompress(String compressStr) {
        ByteArrayOutputStream out2 = new ByteArrayOutputStream(compressStr.length());
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out2);
            gzip.write(compressStr.getBytes());
            gzip.close();
            out2.close();
        } catch (IOException e) {
        	LogUtil.logErrorWithToast(AgentUtils.logTag, "数据压缩异常", false);
        }

        return out2.toByteArray();
    }

    /**
     * Every line, including the last, gets a trailing newline, so "a\r\nb" becomes "a\nb\n" and an
     * empty stream gives "". The stream is closed in all cases, and a read or close failure
     * returns null.
     */
    public static String readStreamToString(InputStream is) {

        BufferedReader br = new BufferedReader(new InputStreamReader(is), 8 * 1024);
        StringBuilder responseString = new StringBuilder();
        String line = "";

        try {
            while ((line = br.readLine()) != null) {
                responseString.append(line + "\n");
            }
        } catch (IOException e) {
        	LogUtil.logErrorWithToast(AgentUtils.logTag, "转换到字符串报错", false);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            	LogUtil.logErrorWithToast(AgentUtils.logTag, "转换到字符串报错", false);
                return null;
            }
        }
        return responseString.toString();
    }

}
