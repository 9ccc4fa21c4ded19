/*
 * Looks up a last-known device location without requesting fresh updates. With fine-location
 * permission it tries the GPS provider first. Failing that, with coarse permission, it tries the
 * network provider. It returns null when neither provider yields a location or when anything
 * throws.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationFetcher {
	
	private LocationManager locationManager;
	
	private Context context;

	
	public LocationFetcher(Context ctx)
	{
		this.context = ctx;
	}
	
	
	public Location getLocation()
	{
		Location location = null;
		try
		{			
			// The manager is fetched again on every call, so the field holds only the latest one.
			this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		    String fine_permission=android.Manifest.permission.ACCESS_FINE_LOCATION;
		    if (DeviceInfo.hasPermission(context,fine_permission))
		    {
		    	//only fetch location by gps
		    	try
		    	{
		    		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
		    	}
		    	catch(Exception e)
		    	{
		    		location=null;
		    		LogUtil.logWarnThrowable("LocationInfo", e);
		    	}

		    	if(location!=null)
		    	{
		    		LogUtil.logDebug("LocationInfo", "经纬度:" + location.getLatitude() + "," + location.getLongitude());
		    		return location;
		    	}
		    }
		    
		    // This is also reached when fine permission is granted but GPS has no cached fix, so a
		    // network fix can still be returned.
		    String coarse_permission=android.Manifest.permission.ACCESS_COARSE_LOCATION;
		    if (DeviceInfo.hasPermission(context,coarse_permission))
		    {
		    		try
		    		{
		    			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    		}catch(Exception e)
		    		{
		    			LogUtil.logWarnThrowable("LocationInfo", e);
		    		}
		    		if(location!=null) 
		    		{
			    		LogUtil.logInfo("LocationInfo", 
			    				"get location from network:" + location.getLatitude() + "," + location.getLongitude());  
			    		return location;  
		    		} 
		    }
		    LogUtil.logDebug("LocationInfo", "不能获取到位置信息");
		}
		catch(Exception e)
		{
			LogUtil.logErrorWithToast("LocationInfo", "获取位置信息出错", false);
		}
	    return null;
	}
	
}
