/*
 * Parses a raw result string held in static fields: it extracts the text inside resultStatus={...}
 * and maps that status code to a stored message. Callers set rawResult, call parseResult, then
 * read resultStatus and resultMsg or test them with isStatus9000 and isStatus6001. All state is
 * static and shared, so overlapping parses overwrite each other's results.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ResultInfo {

    public static String rawResult;
    public static String resultStatus;
    public static String resultMsg;
    /**
     * Maps each known status code to its message; any other code gets the fallback message in
     * parseResult.
     */
    private static final Map<String, String> statusMessages = new HashMap<>();

    static {
        statusMessages.put("9000", "\ufffd\ufffd\ufffd\u6d63\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        statusMessages.put("4000", "\u7481\u3220\ufffd\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd\u6fb6\u8fab\u89e6");
        statusMessages.put("4001", "\ufffd\ufffd\u7248\ufffd\ufffd\ufffd\ufffd\u714e\ufffd\ufffd\u6d93\ufffd\u59dd\uff47\u2018");
        statusMessages.put("4003", "\u7487\u30e7\ufffd\u3126\ufffd\u98ce\ufffd\ufffd\u7039\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd\u7039\ufffd\u7490\ufffd\ufffd\ufffd\u75af\ufffd\ufffd\ufffd\ufffd\u8364\ufffd\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\u7481\u544a\ufffd\ufffd\u6d60\ufffd");
        statusMessages.put("4004", "\u7487\u30e7\ufffd\u3126\ufffd\u5cf0\u51e1\u7459\uff49\ufffd\u3087\ufffd\ufffd\u7039\ufffd");
        statusMessages.put("4005", "\u7f01\ufffd\u7039\ufffd\u6fb6\u8fab\u89e6\ufffd\ufffd\ufffd\u5a0c\u2103\ufffd\ufffd\u7f01\ufffd\u7039\ufffd");
        statusMessages.put("4006", "\u7481\u3220\ufffd\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd\u6fb6\u8fab\u89e6");
        statusMessages.put("4010", "\ufffd\ufffd\ufffd\ufffd\ufffd\u626e\ufffd\ufffd\u7039\ufffd\u7490\ufffd\ufffd\ufffd\ufffd");
        statusMessages.put("6000", "\ufffd\ufffd\ufffd\u6d60\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u2103\ufffd\uff45\ufffd\u3128\ufffd\ufffd\u741b\ufffd\ufffd\ufffd\ufffd\u7efe\u0444\ufffd\ufffd\u6d63\ufffd");
        statusMessages.put("6001", "\ufffd\ufffd\u3126\ufffd\u8702\u8151\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u5a11\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd\ufffd\ufffd\ufffd\u6d63\ufffd");
        statusMessages.put("7001", "\u7f03\ufffd\u6924\u57ab\ufffd\ufffd\u6d60\ufffd\u6fb6\u8fab\u89e6");
        statusMessages.put("6002", "\u7f03\ufffd\u7f01\ufffd\u6769\ufffd\ufffd\ufffd\u30e5\ufffd\u6d2a\ufffd\ufffd");
        statusMessages.put("8000", "\u59dd\uff45\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd");
    }

    public static boolean isStatus9000() {
        // Calling equals on the constant keeps this false rather than throwing when resultStatus
        // is still null before any parse.
        return "9000".equals(ResultInfo.resultStatus);
    }

    public static boolean isStatus6001() {
        return "6001".equals(ResultInfo.resultStatus);
    }

    public static void parseResult() {
        try {

            // For the rawResult "resultStatus={9000};memo={}" this yields "9000". An empty or null
            // rawResult, or one with no closing brace after the key, yields an empty string.
            resultStatus = getItemContent(rawResult, "resultStatus={");
            LogUtil.logInfo("Result", "RESULT_CODE =" + resultStatus);

            // The empty status from a failed extraction is not a key, so it also gets the fallback
            // message.
            if (statusMessages.containsKey(resultStatus)) {
                resultMsg = statusMessages.get(resultStatus);
            }
            else {
                resultMsg = "\u7481\u3220\ufffd\ufffd\ufffd\ufffd\ufffd\u6d60\ufffd\u6fb6\u8fab\u89e6  ";
            }

        }
        catch (Exception e) {
            LogUtil.logWarn("Result", "parseResult " + e);
        }

    }

    /**
     * When key is present, returns the text between its first occurrence and the next closing
     * brace; index errors are caught and an empty string is returned instead.
     */
    private static String getItemContent(String str, String key) {
        LogUtil.logWarn("Result", "getItemContent str =" + str);
        try {
            if (!TextUtils.isEmpty(str)) {
                int idx = str.indexOf(key);
                String temp = str.substring(idx + key.length());
                String result = temp.substring(0, temp.indexOf("}"));
                return result;
            }
        }
        catch (Exception e) {
            LogUtil.logWarn("Result", "getItemContent Exception =" + e);
        }
        return "";
    }
}
