/*
 * Collects a description of the device and app into one JSONObject, which its debug log calls a
 * header. getDeviceInfo calls the other helpers in turn. Each helper adds keys such as ids, host
 * IP, channel, model, app sign, version, locale, resolution, network access, carrier, location and
 * CPU. Most helpers fall back to "Unknown", "" or null instead of failing. Nothing is cached, so
 * each call reads the system again.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.encrypt.DesUtils;
import com.rallefen.framework.encrypt.Nadd;

import java.io.BufferedReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
	
   public static JSONObject getDeviceInfo(Context context)
   {
	   JSONObject json = new JSONObject();
	   
	   // Any exception that no inner handler catches, including a JSONException, discards the
	   // whole object and makes the method return null.
	   try{
		   // IMEI
		   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		   // The JNI value goes to IDMd5, and the telephony or MAC value goes to DeviceId; a null
		   // or empty JNI value is stored as Unknown.
		   String IMEI = getDeviceIdByJni(context);
		   if(IMEI == null || "".equals(IMEI))
		   {
			   IMEI = "Unknown";
			   LogUtil.logWarn("DeviceInfo", "No device id");
		   }
		   json.put("DeviceId", getDeviceId(context));
		   json.put("IDMd5", IMEI);
		   json.put("HostIP", getHostIp());
		   //渠道
		   json.put("Channel", getChannel(context));
		   //设备型号
		   json.put("DeviceModel", Build.MODEL);
		   String appSign = getAppSign(context);
		   if (appSign==null) {
			   LogUtil.logWarn("DeviceInfo", "没有app sign");
			   appSign = "Unknown";
		   }
		   //AppSign
		   json.put("AppSign", appSign);
		   //版本号
		   putVersionCode(context,json);
		   
		   //操作系统
		   json.put("OS","Android");
		   
		   //系统版本
		   json.put("OSVersion",Build.VERSION.RELEASE);

		   //区域、语言、时区信息
		   putLocaleInfo(context, json);

		   //分辨率
		   putResolution(context, json);
		   
		   // Access
		   try{
		        // An exception from getAccessInfo, for example from a null NetworkInfo, lands here
		        // and records Access as Unknown. AccessSubtype is written only for a mobile
		        // connection.
		        String[] access = getAccessInfo(context);
		        json.put("Access", access[0]);
		        if (access[0].equals("2G/3G"))
		        	json.put("AccessSubtype", access[1]);
		   }
		   catch(Exception e)
		   {
			   LogUtil.logInfo("DeviceInfo", "read access fail");
			   json.put("Access", "Unknown");
		   }
		   
		   // Carrier
		   try{
			   // A null TelephonyManager also ends in this catch and records Unknown.
			   json.put("Carrier", tm.getNetworkOperatorName());
		   }
		   catch(Exception e)
		   {
			   LogUtil.logInfo("DeviceInfo", "read carrier fail");
			   json.put("Carrier", "Unknown");
		   }
		   
		   //获取经纬度
		   putLocation(context, json);
		   
		   //CPU
		   json.put("Cpu", DeviceInfo.readCpuInfo());
		   
		   //当前应用包名
		   json.put("Package", context.getPackageName());
		   
	   }catch(Exception e)
	   {
		   LogUtil.logErrorWithToast("DeviceInfo", "读取设备信息异常", false);
		   return null;
	   }
	   LogUtil.logDebug("DeviceInfo", "getDeviceInfo header:" + json.toString());
	   return json;
   }

/**
 * VersionCode is an int on success but the string Unknown when the package is not found, so
 * readers must accept both types.
 */
private static void putVersionCode(Context context, JSONObject json)
		throws JSONException {
	try{
	   PackageManager pm = context.getPackageManager();
	   PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	   json.put("VersionCode", pi.versionCode);
	   
	}catch(PackageManager.NameNotFoundException e)
	   {
		   json.put("VersionCode", "Unknown");
	   }
}

/**
 * Falls back to the coordinates held in PDWApplicationBase when no last-known location is
 * available.
 */
private static void putLocation(Context context, JSONObject json)
		throws JSONException {
		LocationFetcher locationExpr = new LocationFetcher(context);
	    Location locationInfo = locationExpr.getLocation();
	    if(locationInfo != null)
	    {
    	   json.put("Lat", locationInfo.getLatitude());
    	   json.put("Lng", locationInfo.getLongitude());
	    }
	    else
	    {
    	   json.put("Lat", PDWApplicationBase.currentLatitude);
    	   json.put("Lng", PDWApplicationBase.currentLongitude);
	    }
	}

private static void putResolution(Context context, JSONObject json)
		throws JSONException {
	try{
       DisplayMetrics dm = new DisplayMetrics();
	   WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	   Display display = wm.getDefaultDisplay();
	   display.getMetrics(dm);//得到屏幕的分辨率，单位是像素,一定要从display中得到分辨率
	   
	   int width = dm.widthPixels;
	   int height = dm.heightPixels;
	   // Stored as width*height in pixels, e.g. 1080*1920.
	   json.put("Resolution", width+"*"+height);
	}catch(Exception e)
	{
		LogUtil.logErrorWithToast("DeviceInfo", "read resolution fail", false);
		json.put("Resolution", "Unknown");
	}
}

private static void putLocaleInfo(Context context, JSONObject json)
		throws JSONException {
	Configuration config = new Configuration();
	// Fills config from system settings; config itself is never null here, so the first branch
	// runs whenever a locale was set.
	Settings.System.getConfiguration(context.getContentResolver(), config);
	   
	if (config!=null && config.locale!=null) {
		json.put("Country", config.locale.getCountry());
	    // Here Language is the full locale string, e.g. zh_CN, while the fallback branch stores
	    // only the language code, e.g. zh.
	    json.put("Language", config.locale.toString());
	    //时区
	    Calendar cal = Calendar.getInstance(config.locale);
	    if (cal != null) {
		   TimeZone timeZone = cal.getTimeZone();
		   if (timeZone != null) {
		       // Calendar.getInstance(Locale) uses the default time zone, so the locale does not
		       // change it. The raw offset ignores daylight saving, and integer division
		       // truncates: +5:30 is 19800000 ms, which gives 5.
		       int gmtOffset = timeZone.getRawOffset() / (1000 * 60 * 60);
			   json.put("TimeZone", gmtOffset);
		   }else {
			   // When no zone is available, the hour offset falls back to 8.
			   json.put("TimeZone", 8);
		   }
	    }else {
		    json.put("TimeZone", 8);
	    }	
	}else {
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		if(!TextUtils.isEmpty(country)) {
			json.put("Country", country);
		}else{
			json.put("Country", "Unknown");
		}
		String localeString = defaultLocale.getLanguage();
		if (!TextUtils.isEmpty(localeString)) {
			json.put("Language", localeString);
		}else {
			json.put("Language", "Unknown");
		}

		//时区
		Calendar cal = Calendar.getInstance(defaultLocale);
		if (cal != null) {
		    TimeZone timeZone = cal.getTimeZone();
			if (timeZone != null) {
			    int gmtOffset = timeZone.getRawOffset() / (1000 * 60 * 60);
				json.put("TimeZone", gmtOffset);
			}else {
				json.put("TimeZone", 8);
			}
		}else {
		     json.put("TimeZone", 8);
	    }
	}
} 

   
   /**
    * Returns only the first line of /proc/cpuinfo, trimmed, or null when the file is missing,
    * unreadable or empty.
    */
   public static String readCpuInfo()
   {
	   String cpuData = null;
	   FileReader cpuinfoReader = null;
	   try {
           cpuinfoReader = new FileReader("/proc/cpuinfo");
       } catch (FileNotFoundException e) {
	       LogUtil.logDebug("DeviceInfo", "读CPU信息失败");
	   }
	   if(cpuinfoReader != null){
		   try {
			   BufferedReader in = new BufferedReader(cpuinfoReader, 1024);
	           cpuData = in.readLine();
	           in.close();
	           cpuinfoReader.close();
	       } catch (IOException e) {
	    	 LogUtil.logDebug("DeviceInfo", "读CPU信息失败");
	       }
	    }
	   return cpuData == null ? null : cpuData.trim();
   }
   
   /**
    * 用于判断联网方式
    * @param context
    * @return 联网方式及移动网络子类型
    */
   public static String[] getAccessInfo(Context context)
   {
	   
	   // Index 0 holds the access type and index 1 the mobile subtype, which stays Unknown unless
	   // a mobile connection is found.
	   String[] numArray = new String[]{"Unknown","Unknown"};

	   PackageManager pm = context.getPackageManager();
	   if ( PackageManager.PERMISSION_GRANTED != pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) ) {
		      numArray[0] = "Unknown";
	   }else{
		   ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		   if ( cm== null ) {
			  numArray[0] = "Unknown";
		  }else {
	          NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
	       
	          // Wi-Fi is checked first, so a device connected to both reports Wi-Fi; if neither is
	          // connected, the result stays Unknown.
	          if (wifiState== NetworkInfo.State.CONNECTED) {
		           numArray[0] = "Wi-Fi";
	          }else{
		           NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	                if(mobileInfo.getState() == NetworkInfo.State.CONNECTED){
                       numArray[0] = "2G/3G";
                       numArray[1] = mobileInfo.getSubtypeName();
	                }
	                
	          }
		  }
	   }
	   return numArray;
   }
   
   /**
    * 本机第一个非回环IPv4地址，取不到时为空串
    */
   private static String getHostIp()
   {
	   try
	   {
		   // The search follows the system's enumeration order, so on a device with several
		   // interfaces that order decides the pick; an IPv6-only device gets the empty string.
		   for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		   {
			   for (InetAddress address : Collections.list(ni.getInetAddresses()))
			   {
				   if (!address.isLoopbackAddress() && address instanceof Inet4Address)
				   {
					   return address.getHostAddress();
				   }
			   }
		   }
	   }
	   catch (Exception e)
	   {
		   LogUtil.logWarn("DeviceInfo", "No host ip");
	   }
	   return "";
   }

   /**
    * Ignores context and reads the AppSign key from AppVersion; getDeviceInfo replaces a null
    * result with Unknown.
    */
   public static String getAppSign(Context context)
   {
	    return AppVersion.getString(APPSIGN);
   }
   
   private static final String APPSIGN="AppSign";
   
   /**
    * Uses the telephony device id only when READ_PHONE_STATE is granted. When that id is empty,
    * unavailable or throws, the method falls back to the Wi-Fi MAC, so the result can be a MAC or
    * even null.
    */
   public static String getDeviceId(Context context)
   {
	   String imei = "";
	   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	   try
	   {
	       String phone_permission=android.Manifest.permission.READ_PHONE_STATE; 
	       if (hasPermission(context, phone_permission))
	       {
	    	   imei = tm.getDeviceId();
	       }
	   }
	   catch(Exception e)
	   {
		   imei="";
		   LogUtil.logWarn("DeviceInfo", "No IMEI.");
	   }

	   if (TextUtils.isEmpty(imei)) {
		   LogUtil.logWarn("DeviceInfo", "No IMEI.");
		   imei = getMacAddress(context);
		   if(imei == null)
		   {
			   LogUtil.logWarn("DeviceInfo", "Failed to take mac as IMEI.");
		   }
	   }

	   return imei;
   }
   
   /**
    * Returns an empty string when the native call throws; otherwise whatever Nadd returns is
    * passed through unchanged.
    */
   public static String getDeviceIdByJni(Context context)
   {
	   String imei = "";
	   try
	   {
		   Nadd nadd = new Nadd();
		   imei = nadd.nadd(context);
		   LogUtil.logDebug("DeviceInfo", "getDeviceIdByJNI IMEI:" + imei);
	   }
	   catch(Exception e)
	   {
		   imei="";
		   LogUtil.logWarn("DeviceInfo", "No IMEI.");
	   }
	   return imei;
   }
   
	/**
	 * Returns null on any failure, such as a missing Wi-Fi service or missing connection info.
	 */
	public static String getMacAddress(Context context)
	{
		String mac = null;
		try
		{
	        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	
	        mac = info.getMacAddress();
		}catch(Exception e) {
			mac = null;
			LogUtil.logDebug("DeviceInfo", "不能读mac地址");
	    }
	    return mac;
	}
	
	
	/**
	 * Passes the value and the key, each as platform-default-charset bytes, to the native call
	 * together with a DesUtils instance, and returns an empty string on failure.
	 */
	public static String encryptValue(String value)
	{
		LogUtil.logDebug("DeviceInfo", "JNI encrypt value:" + value);
		String encryptValue = "";
		try
		{
			Nadd jni = new Nadd();
			DesUtils des = new DesUtils();
			
			encryptValue = jni.naddd(value.getBytes(), "YOUR_DES_KEY".getBytes(),des);
		}
		catch(Exception e)
		{
			LogUtil.logWarn("DeviceInfo", "JNI encrpt error") ;
		}
		LogUtil.logDebug("DeviceInfo", "JNI encrypt result:" + encryptValue);
		return encryptValue;
	}
	
	
	
	/**
	 * Returns an empty string when AppVersion throws.
	 */
	public static String getChannel(Context context)
	{
		String channel = ""; 
		try
		{
			channel = AppVersion.getChannel(context);
		}
		catch(Exception e) {
			LogUtil.logWarn("DeviceInfo","get Channel error");
		}
		return channel;
	}
	
	/**
	 * Checks the permission for this app's package through PackageManager and returns true only
	 * for PERMISSION_GRANTED.
	 */
	public static boolean hasPermission(Context context,String permission) 
	{
		PackageManager pm = context.getPackageManager();   
		int permission_code=pm.checkPermission(permission, context.getPackageName());   
		return permission_code== PackageManager.PERMISSION_GRANTED;
	}
  
}
