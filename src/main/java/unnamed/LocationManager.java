/*
 * A single shared instance passes LocationService results on to registered listeners. One shared
 * addressListener copies the listener list under its lock and notifies each entry. addListener and
 * requestLocation() register that shared listener with LocationService. requestLocation(listener)
 * registers a separate one that reaches only the given listener. stopLocation is the only call
 * here that asks LocationService to stop.
 */
package unnamed;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图页的定位：注册的监听器在每次定位到地址时得到通知，直到注销；定位交给LocationService
 */
public class LocationManager {

	private static LocationManager instance;

	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	public interface LocationListener {
		void onLocated(Address address, AreaModel areaModel);
	}

	private final LocationService.AddressListener addressListener = new LocationService.AddressListener() {
		@Override
		public void onAddressLocated(Address address, AreaModel areaModel) {
			List<LocationListener> copy;
			synchronized (listeners) {
				// The copy lets a listener add or remove listeners during the callback without a
				// ConcurrentModificationException, and no lock is held while callbacks run.
				copy = new ArrayList<LocationListener>(listeners);
			}
			for (LocationListener listener : copy) {
				listener.onLocated(address, areaModel);
			}
		}
	};

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}

	/**
	 * 注册监听并开始定位
	 */
	public void addListener(LocationListener listener) {
		synchronized (listeners) {
			// Adding the same listener twice makes it notified twice; removeListener drops one
			// occurrence per call.
			listeners.add(listener);
		}
		LocationService.getInstance().addAddressListener(addressListener);
	}

	public void removeListener(LocationListener listener) {
		synchronized (listeners) {
			// Removing the last listener does not stop locating; stopLocation does that.
			listeners.remove(listener);
		}
	}

	/**
	 * 为已注册的监听重新定位一次
	 */
	public void requestLocation() {
		LocationService.getInstance().addAddressListener(addressListener);
	}

	/**
	 * 定位一次，结果只通知listener
	 */
	public void requestLocation(final LocationListener listener) {
		LocationService.getInstance().addAddressListener(new LocationService.AddressListener() {
			@Override
			public void onAddressLocated(Address address, AreaModel areaModel) {
				listener.onLocated(address, areaModel);
			}
		});
	}

	public void stopLocation() {
		LocationService.getInstance().stopLocateAddress();
	}
}
