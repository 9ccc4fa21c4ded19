/*
 * Takes over as the process-wide uncaught-exception handler. init stores the context and log
 * settings and installs this singleton. On a crash, uncaughtException shows an exit toast,
 * collects package and Build fields into the shared deviceInfo map, and writes a JSON report to a
 * timestamped file under logDir on external storage; the report holds a device header and one log
 * entry with the stack trace. It then either hands the crash to the previously installed handler
 * or sleeps three seconds and kills the process itself. reportCrash is public, so handled
 * exceptions can be written the same way.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理器,在UncaughtException发生时会接管程序，结束进程
 * 捕捉所有未捕捉的异常，保存错误日志到外部存储目录
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Created when the class loads, so getInstance never returns null; init must still run before
	 * any crash, since mContext is only set there.
	 */
	private static CrashHandler instance = new CrashHandler();
	
	/**系统默认的UncaughtException处理类**/
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Default suffix only; init replaces it with the configured crash_report_ext value, and
	 * listLogFiles matches files by whatever value is current.
	 */
	private String fileExtension = ".log";
	
	/**程序的Context对象**/
	private Context mContext;
	
	/**
	 * Used only if init is never called; init overwrites it with its logDir argument.
	 */
	private String logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "paidui/crash/" + AppVersion.getString("AppSign") + "/";
	
	/**
	 * Shared formatter for file names; SimpleDateFormat is not thread-safe, so saveCrashLog
	 * synchronizes on it.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
	/**保存渠道和设备信息等信息**/
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	
	/** 保证只有一个CrashHandler实例 **/
    private CrashHandler(){}
	
	/**
	 * 获取CrashHandler实例
	 * 
	 * @return
	 */
	public static CrashHandler getInstance(){
		return instance;
	}
	
	/**
	 * 初始化，注册Context对象， 获取系统默认的UncaughtException处理器， 设置该CrashHandler为程序的默认处理器
	 * 
	 * @param ctx
	 */
	public void init(Context ctx, String logDir){
		mContext = ctx;
		this.logDir = logDir;
		
		this.fileExtension = AppVersion.getString("crash_report_ext");
		
		// The previous default handler is captured before this one is installed, so
		// uncaughtException can fall back to it.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleCrash returns reportCrash's result, which is false unless app settings report
		// debug mode. In that case the crash goes to the previous handler when one exists;
		// otherwise (debug mode, or no previous handler) this handler ends the process itself.
		if (!handleCrash(ex) && defaultHandler != null) {	//没有自行处理异常时，将它交给系统来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {	//暂停一段时间，让异常信息显示一下
				// Gives the toast thread about three seconds to show the exit prompt before the
				// process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				LogUtil.logException("CrashHandler", e); 
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
	
	/**
	 * 自定义异常处理，收集错误信息并保存，提示用户
	 * 
	 * @param ex
	 * @return true：如果处理了该异常，返回true，否则false
	 */
	private boolean handleCrash(Throwable ex){
		// A null throwable counts as handled, so uncaughtException goes straight to the
		// sleep-and-kill branch.
		if (ex == null){
			return true;
		}
		
		// A Toast needs a thread with a Looper; this thread prepares one and loops so the prompt
		// can show while the crashing thread goes on writing the report.
		new Thread(){
			@Override
			public void run(){
				Looper.prepare();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.exit_prompt), Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		
		return reportCrash(ex);
	}
	
	/**
	 * Collects device info and writes the crash file; any exception in those steps returns false.
	 * Otherwise it returns true only when app settings exist and are in debug mode, after also
	 * printing the stack trace to logcat. It does not end the process, so LogUtil can call it for
	 * exceptions the app survives.
	 */
	public boolean reportCrash(Throwable ex) {
		boolean flag = false;
		try{
			collectDeviceInfo(mContext);
			
			// save crash report locally
			saveCrashLog(ex);
			
			buildReportJson(ex);
		}catch (Exception e){
			return flag;
		}
		
		// write crash report to logcat
		AppSettings ast = PDWApplicationBase.getInstance().getAppSettings();
		if (ast != null && ast.isDebug()) {
			if (ex != null) {
				Log.e("CrashHandler", "", ex);
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns null when external storage is not mounted, and File.listFiles also returns null when
	 * logDir does not exist; otherwise only names ending in the current fileExtension are
	 * returned.
	 */
	public File[] listLogFiles(Context cxt) {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File(logDir);
			return dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.endsWith(fileExtension);
				}
			});
		}
		return null;
	}
	
	/**
	 * 收集设备参数信息
	 *
	 * @param ctx
	 */
	private void collectDeviceInfo(Context ctx) {
		// Version name and code come from the package manager; a missing package is logged and the
		// Build fields are still collected.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null", so the map always holds a
				// string for the JSON header.
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException("CrashHandler", e);
		}
		LogUtil.logDebug("CrashHandler", "device information--------------------------------->");
		// Reads every static field declared on Build by reflection; get(null) works because they
		// are static. A field whose value is null or unreadable throws inside the loop, is logged,
		// and the loop moves on. Entries build up in deviceInfo across calls, and later calls
		// overwrite the same keys.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				LogUtil.logDebug("CrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				LogUtil.logException("CrashHandler", e); 
			}
		}
		LogUtil.logDebug("CrashHandler", "device information---------------------------------<");
	}
	
	/**
	 * Builds the JSON from the current deviceInfo, so collectDeviceInfo should run first, as
	 * reportCrash does. Returns the file name, or null on any exception. When external storage is
	 * not mounted, nothing is written but the name is still returned.
	 */
	public String saveCrashLog(Throwable ex) {
		String data = buildReportJson(ex);
		String filename = null;
		try {
			long timestamp = System.currentTimeMillis();
			String time;
			synchronized (dateFormat) {
				time = dateFormat.format(new Date());
			}
			// The millisecond suffix keeps two crashes within the same second in separate files,
			// giving crash-<formatted time>-<epoch millis>.log with the default extension.
			filename = "crash-" + time + "-" + timestamp + fileExtension;
			// check Environment.MEDIA_MOUNTED firstly!!
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				File dir = new File(logDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File logFile = new File(dir, filename);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(logFile);
				try {
					// String.getBytes uses the platform default charset; the finally block closes
					// the stream even when the write fails.
					fos.write(data.getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			LogUtil.logWarnThrowable("CrashHandler", e); 
			filename = null;
		}
		return filename;
	}
	
	/**
	 * Builds {"Header": deviceInfo entries, "Body": {"Logs": [one entry]}}; with a null throwable
	 * Body stays an empty object. Each failed put is logged and the rest of the object is still
	 * built.
	 */
	private String buildReportJson(Throwable ex) {
		JSONObject json = new JSONObject();
		
		JSONObject headerJson = new JSONObject();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				headerJson.put(key, value);
			} catch (JSONException e) {
				LogUtil.logError("CrashHandler", e.getMessage());
			}
		}
		
		JSONObject logInfo = new JSONObject();
		JSONArray logInfoArray = new JSONArray();
		JSONObject bodyJson = new JSONObject();
		if (ex != null) {
			String stackTrace = getStackTrace(ex);
			try {
				logInfo.put("Level", 4);
				
				// EmailEnabled follows the app setting and defaults to true when no settings are
				// available.
				AppSettings ast = PDWApplicationBase.getInstance().getAppSettings();
				if (ast != null) {
					logInfo.put("EmailEnabled", ast.isEmailEnabled());
				} else {
					logInfo.put("EmailEnabled", true);
				}
				
				// Message joins client info and the exception's toString with "||"; it and the
				// stack trace both go through StringUtils.encode before being stored.
				logInfo.put("Message", StringUtils.encode(PDWApplicationBase.getInstance().getClientInfo() + "||" + ex.toString()));
				logInfo.put("StackTrace", StringUtils.encode(stackTrace));
				// Time the report was built, in GMT, unlike the local-time stamp in the file name.
				logInfo.put("DateTime", getGmtTimestamp());
				logInfoArray.put(logInfo);
				bodyJson.put("Logs", logInfoArray);
			} catch (JSONException e) {
				LogUtil.logError("CrashHandler", e.getMessage());
			}
		}
		
		try {
			json.put("Header", headerJson);
			json.put("Body", bodyJson);
		} catch (JSONException e) {
			LogUtil.logError("CrashHandler", e.getMessage());
		}
		return json.toString();
	}
	
	/**
	 * Renders the full trace, causes included, exactly as printStackTrace prints it.
	 */
	public static String getStackTrace(Throwable ex) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		final String stacktrace = sw.toString();
		return stacktrace;
	}
	
	private String getGmtTimestamp() {
		// A fresh formatter on each call avoids sharing the synchronized file-name formatter.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String timestamp = dateFormat.format(new Date());
		return timestamp;
	}
}
