/*
 * Wraps the Baidu LocationClient behind LocationEngine as a process-wide singleton. Each
 * registration starts a fresh client with GPS, high accuracy, address and direction enabled and a
 * 1000 ms scan span. The nested BaiduLocationListener stops that client on its first callback, so
 * each registration yields one fix. The listener reports coordinates to the callback, using
 * 1000/1000 when the fix is missing or its type code is not accepted, and then reports an address
 * or a city depending on its mode.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rallefen.framework.location.Address;

/**
 * 实现百度定位功能
 */
public class BaiduLocationService implements LocationEngine
{
	//定位模式
	enum LocateMode
	{
		//坐标 
		Point,
		//地址 
		Address,
		//城市名 
		CityName
	};
	
	private Context context = null;
	
	private static BaiduLocationService instance = null;
	
	private BaiduLocationService(Context ctx)
	{
		this.context = ctx;
	}
	
	/**
	 * Only the first context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static BaiduLocationService getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new BaiduLocationService(context);
		}
		return instance;
	}
	
	@Override
	public void addListener(LocationProvider.LocationUpdateListener listener) 
	{
		// The client is not stored here; the BaiduLocationListener holding it calls stop after the
		// first callback.
		LocationClient mLocationClient = new LocationClient(this.context);
        BDLocationListener bdLocationListener = new BaiduLocationListener(LocateMode.Address,listener,mLocationClient); 
        mLocationClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = createOption(); 
        mLocationClient.setLocOption(option); 
        mLocationClient.start();
	}

	@Override
	public void removeListener(LocationProvider.LocationUpdateListener listener) 
	{
		LocationClient mLocationClient = new LocationClient(this.context);
        BDLocationListener bdLocationListener = new BaiduLocationListener(LocateMode.CityName,listener,mLocationClient); 
        mLocationClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = createOption(); 
        mLocationClient.setLocOption(option); 
        mLocationClient.start();
	}

	private LocationClientOption createOption()
	{
		LocationClientOption option = new LocationClientOption(); 
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
        option.setScanSpan(1000); 
        option.setIsNeedAddress(true); 
        option.setNeedDeviceDirect(true); 
        return option;
	}
	
	@Override
	public void stopLocatePosition() {
	}

	@Override
	public void stopLocateAddress() {
	}

	@Override
	public void release() {
	}

    /**
     * 
     * 注释: 判断是不是百度定位回调code 
     *
     */
    public static boolean isValidLocType(int code)
    {
        // Only these five codes count as a usable fix; any other code makes the listener report
        // 1000/1000.
        switch (code)
        {
        case 61:
        case 65:
        case 66:
        case 68:
        case 161:
            return true;
        default:
            return false;
        }
    }
    
    public static class BaiduLocationListener implements BDLocationListener
	{
		private LocateMode mode;
		private LocationProvider.LocationUpdateListener callback;
		private LocationClient client; 
		
		public BaiduLocationListener(LocateMode mode,LocationProvider.LocationUpdateListener listener,LocationClient client)
		{
			this.mode = mode;
			this.callback = listener;
			this.client = client;
		}

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			Location loc = new Location("baidu");
			//位置定位失败
			if(location == null || callback == null || client == null)
			{
				// A latitude and longitude of 1000 lie outside any valid range and serve as the
				// failure marker.
				loc.setLatitude(1000);
				loc.setLongitude(1000);
				if(callback != null)
				{
					callback.onPositionChanged(loc);
				}
				return;
			}
			//停止定位
			client.stop();
			loc.setLatitude(location.getLatitude());
			loc.setLongitude(location.getLongitude());
			// Coordinates are copied first and overwritten only when the type code is rejected, so
			// in Address mode the callback still gets 1000/1000 followed by an address.
			if (!isValidLocType(location.getLocType()))
			{//定位失败
			   loc.setLatitude(1000);
               loc.setLongitude(1000);
            }
			//通知坐标
			callback.onPositionChanged(loc);
			//通知地址 
			if(this.mode == LocateMode.Address)
			{
			 	Address address = new Address(loc);
				address.setAddress(location.getAddrStr());
				callback.onAddressResolved(address);
			}
			//通知城市名 
			if(this.mode == LocateMode.CityName)
			{
				callback.onLocateError(location.getCity());
			}
		}
	}
}
