/*
 * Gates logcat output behind two switches set once from the app's debug setting. Exceptions are
 * routed by type: message exceptions are logged as errors and toasted to the user, and network
 * failures are logged at lower levels. Anything else is written as a crash report through
 * CrashHandler. logError always shows a toast on the active tab, and logErrorWithToast does so
 * when asked.
 */
package unnamed;

import android.util.Log;

import com.rallefen.framework.app.BottomTab;
import com.rallefen.framework.app.PDWApplicationBase;

import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 日志输出工具，按配置开关输出调试和错误日志
 */
public class LogUtil {
	static {
		// Both switches default to on and stay on when app settings are unavailable; otherwise
		// they follow the debug flag. The fields below have no initializers, so these assignments
		// survive; adding initializers would reset the fields after this block runs.
		verboseEnabled = true;
		errorEnabled = true;
		
		AppSettings ast = PDWApplicationBase.getInstance().getAppSettings();
		if (ast != null) {
			verboseEnabled = ast.isDebug();
			errorEnabled = ast.isDebug();
		}
	}
	
	public static boolean verboseEnabled;
	
	public static boolean errorEnabled;
	
	public static void logDebug(String tag, String msg) {
		if (verboseEnabled && msg != null) {
			Log.d(tag, msg);
		}
	}
	
	public static void logInfo(String tag, String msg) {
		if (verboseEnabled && msg != null) {
			Log.i(tag, msg);
		}
	}
	
	public static void logWarn(String tag, String msg) {
		if (verboseEnabled && msg != null) {
			Log.w(tag, msg);
		}
	}
	
	public static void logWarnThrowable(String tag, Throwable tr) {
		if (verboseEnabled && tr != null) {
			Log.w(tag, tr);
		}
	}
	
	public static void logError(String tag, String msg) {
		if (errorEnabled && msg != null) {
			Log.e(tag, msg);
		}
		// The toast is shown whether or not the message was logged.
		BottomTab.showToastOnActive(msg);
	}
	
	public static void logErrorWithToast(String tag, String msg, boolean toastEnabled) {
		if (errorEnabled && msg != null) {
			Log.e(tag, msg);
		}
		if (toastEnabled) {
			BottomTab.showToastOnActive(msg);
		}
	}
	
	public static void logException(String tag, Throwable e) {
		String tips = "";
		if (errorEnabled) {
			if (e instanceof MessageException) {
				if (e != null && e.getMessage() != null) {
					tips = e.getMessage();
					Log.e(tag, tips);
				}
			} else if (e instanceof NetworkUnavailableException) {
				if (e != null && e.getMessage() != null) {
					tips = e.getMessage();
					Log.w(tag, tips);
				}
			} else if (isNetworkException(e)) {
				if (e != null && e.getMessage() != null) {
					Log.d(tag, e.getMessage());
				}
			} else {
				// Unrecognized exceptions are saved as crash reports even though the process keeps
				// running.
				CrashHandler.getInstance().reportCrash(e);
				Log.e(tag, "", e);
			}
		}
		
		if (e instanceof MessageException) {
			BottomTab.showToastOnActive(tips);
		}
	}
	
	/**
	 * Any single match is enough. BindException, ConnectException, NoRouteToHostException and
	 * PortUnreachableException are also SocketException subclasses, so the list overlaps.
	 */
	private static boolean isNetworkException(Throwable e) {
		return e != null && (e instanceof BindException
				|| e instanceof ConnectException
				|| e instanceof HttpRetryException
				|| e instanceof MalformedURLException
				|| e instanceof NoRouteToHostException
				|| e instanceof PortUnreachableException
				|| e instanceof ProtocolException
				|| e instanceof SocketException
				|| e instanceof SocketTimeoutException
				|| e instanceof UnknownHostException
				|| e instanceof UnknownServiceException
				|| e instanceof URISyntaxException
				|| e instanceof ConnectTimeoutException);
	}	
}
