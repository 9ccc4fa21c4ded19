/*
 * Wraps the platform locator in a single shared service that serves one-shot position, address and
 * city-name requests. Callers add a listener; the matching start method either replies at once
 * from a cached result or arms the provider and a LocateTimer that stops it after the timeout. The
 * provider's callbacks arrive through locateListener, which updates the cached address, cityName,
 * areaModel and location, stops locating and drains the matching listener list. Each listener is
 * called once and then removed, so a caller must register again for a new result. Cached values
 * are never cleared here, so once a city is known every later request is answered immediately.
 */
package unnamed;

import android.location.Location;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService {
    private static LocationService instance;
    private Address address;
    private AreaModel areaModel;
    private ArrayList<AddressListener> addressListeners;
    private ArrayList<CityNameListener> cityNameListeners;
    private String cityName;
    private ArrayList<PositionListener> positionListeners;
    private Location location;
    private LocationProvider locator;
    private LocationProvider.LocationUpdateListener locateListener;
    /**
     * Each timer's number selects what it stops when it fires: 1 stops position updates, 2 stops
     * address updates and 3 releases the locator.
     */
    private LocateTimer positionTimer = new LocateTimer(1);
    private LocateTimer addressTimer = new LocateTimer(2);
    private LocateTimer cityNameTimer = new LocateTimer(3);

    public interface AddressListener {
        void onAddressLocated(Address address, AreaModel areaModel);
    }

    public interface CityNameListener {
        void onCityNameLocated(String cityName, AreaModel areaModel);
    }

    public interface PositionListener {
        void onPositionLocated(Location location);
    }

    // Stops the locate request of its type once the timeout has passed.
    class LocateTimer {
        private Timer timer;
        private int type;

        public LocateTimer(int type) {
            this.type = type;
        }

        /**
         * A new Timer is created only when none is pending, so a second call before expiry keeps
         * the first deadline. The delay is in milliseconds, so 10000 stops locating after ten
         * seconds.
         */
        public void schedule(int locateTimeOut) {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.logDebug("LocationService", "StopLocateTimer, type: " + LocateTimer.this.type);
                        switch (type) {
                            case 1:
                                locator.stopLocatePosition();
                                break;
                            case 2:
                                locator.stopLocateAddress();
                                break;
                            case 3:
                                locator.release();
                                break;
                            default:
                                LogUtil.logWarn("LocationService", "StopLocateTimer, error type");
                                break;
                        }
                        // Clearing the timer after it fires lets the next schedule call arm a
                        // fresh one.
                        LocateTimer.this.cancel();
                    }
                }, (long) locateTimeOut);
            }
        }

        /**
         * Does nothing when no timer is pending, so the stop methods can call it on all three
         * timers without checking.
         */
        public void cancel() {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Exception e) {
                LogUtil.logWarnThrowable("LocationService", e);
            }
        }
    }

    private LocationService() {
        this.positionListeners = new ArrayList<>();
        this.addressListeners = new ArrayList<>();
        this.cityNameListeners = new ArrayList<>();
        // Routes the provider's three callbacks into this service. Error text goes to
        // onCityNameReceived, so any non-empty error string is processed the same way as a city
        // name.
        this.locateListener = new LocationProvider.LocationUpdateListener() {
            @Override
            public void onAddressResolved(Address address) {
                onAddressReceived(address);
            }

            @Override
            public void onPositionChanged(Location location) {
                onPositionLocated(location);
            }

            @Override
            public void onLocateError(String error) {
                onCityNameReceived(error);
            }
        };
        this.locator = PdwLocator.getInstance(PDWApplicationBase.appContext);
    }

    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public void addAddressListener(AddressListener addressListener) {
        synchronized (this.addressListeners) {
            this.addressListeners.add(addressListener);
        }
        // Address requests always use a 10000 ms timeout.
        startLocateAddress(10000);
    }

    public void removeAddressListener(AddressListener addressListener) {
        synchronized (this.addressListeners) {
            this.addressListeners.remove(addressListener);
        }
    }

    /**
     * The timeout is in milliseconds and applies only when no city name is cached yet.
     */
    public void requestCityNameWithTimeout(CityNameListener cityNameListener, int timeout) {
        synchronized (this.cityNameListeners) {
            this.cityNameListeners.add(cityNameListener);
        }
        startLocateCityName(timeout);
    }

    public void requestCityName(CityNameListener cityNameListener) {
        synchronized (this.cityNameListeners) {
            this.cityNameListeners.add(cityNameListener);
        }
        startLocateCityName(10000);
    }

    /**
     * A null position still drains the listeners, passing whatever location was cached before, but
     * leaves the provider running. A real position stops locating first, then caches the value and
     * notifies.
     */
    private void onPositionLocated(Location location) {
        if (location == null) {
            LogUtil.logWarn("LocationService", "notifyReceived, null location");
            notifyPositionListeners();
            return;
        }
        // stopLocatePosition also cancels the address and city-name timers, not just this one.
        stopLocatePosition();
        LogUtil.logDebug("LocationService",
                "notifyReceived, coorder: lat: " + location.getLatitude() + ", lon: " + location.getLongitude());
        this.location = location;
        notifyPositionListeners();
    }

    /**
     * An address with no text is treated like no address: listeners get the previously cached
     * address and areaModel, and locating continues.
     */
    private void onAddressReceived(Address address) {
        if (address == null || address.getAddress() == null) {
            LogUtil.logWarn("LocationService", "notifyReceived, null coorder or coorder.address");
            notifyAddressListeners();
            return;
        }
        stopLocateAddress();
        this.address = address;
        String addr = address.getAddress();
        LogUtil.logDebug("LocationService", "onReceive, mLocateCity地址: " + addr);
        LogUtil.logDebug("LocationService", "notifyReceived, coorder: lat: " + address.getLatitude() + ", lon: " + address.getLongitude() + ", addr: "
                        + address.getAddress());
        // The city name is derived from the full address text, so an address result also fills the
        // cache that city-name requests reply from.
        this.cityName = CityNameUtil.extractCityName(addr);
        updateLocateCity();
        notifyAddressListeners();
    }

    /**
     * A null or empty name still drains the city-name listeners, handing them the cached cityName
     * and areaModel.
     */
    private void onCityNameReceived(String cityName) {
        if (cityName == null || "".equals(cityName)) {
            LogUtil.logWarn("LocationService", "notifyReceived, null cityname");
            notifyCityNameListeners();
            return;
        }
        stopLocateCityName();
        LogUtil.logDebug("LocationService", "notifyReceived, cityName: " + cityName);
        this.cityName = CityNameUtil.extractCityName(cityName);
        updateLocateCity();
        notifyCityNameListeners();
    }

    /**
     * When the name has no matching city, areaModel becomes null and listeners receive null. When
     * cityName is null, the previous areaModel is kept.
     */
    private void updateLocateCity() {
        if (this.cityName != null) {
            this.areaModel = BaseDataService.getInstance().findCityByName(this.cityName);
            if (this.areaModel == null) {
                LogUtil.logWarn("LocationService", "mLocateCity为空");
            } else {
                LogUtil.logDebug("LocationService", "onReceive, received city: " + this.cityName + ", query the model, areaId: " + this.areaModel.AreaId +
                                ", areaName: " + this.areaModel.AreaName);
            }
        }
    }

    /**
     * Listeners are drained first-in, first-out, and null entries are skipped but still removed.
     * The list's lock is held during each callback, so registrations from other threads wait until
     * the drain finishes.
     */
    private void notifyPositionListeners() {
        synchronized (this.positionListeners) {
            while (this.positionListeners.size() > 0) {
                PositionListener positionListener = this.positionListeners.get(0);
                if (positionListener != null) {
                    LogUtil.logDebug("LocationService", "notifyReceived" + positionListener.toString());
                    positionListener.onPositionLocated(this.location);
                }
                this.positionListeners.remove(0);
            }
        }
    }

    private void notifyAddressListeners() {
        synchronized (this.addressListeners) {
            while (this.addressListeners.size() > 0) {
                AddressListener addressListener = this.addressListeners.get(0);
                if (addressListener != null) {
                    LogUtil.logDebug("LocationService", "notifyReceived" + addressListener.toString());
                    addressListener.onAddressLocated(this.address, this.areaModel);
                }
                this.addressListeners.remove(0);
            }
        }
    }

    private void notifyCityNameListeners() {
        synchronized (this.cityNameListeners) {
            while (this.cityNameListeners.size() > 0) {
                CityNameListener cityNameListener = this.cityNameListeners.get(0);
                if (cityNameListener != null) {
                    LogUtil.logDebug("LocationService", "notifyReceived" + cityNameListener.toString());
                    cityNameListener.onCityNameLocated(this.cityName, this.areaModel);
                }
                this.cityNameListeners.remove(0);
            }
        }
    }

    /**
     * With a cached address, waiting listeners, including the one just added, are answered
     * immediately. Otherwise the timer is armed in finally, so the timeout runs even when the
     * provider call throws.
     */
    private void startLocateAddress(int locateTimeOut) {
        LogUtil.logDebug("LocationService", "startLocateAddress(int ), " + locateTimeOut + ", cached address: " + this.address);
        if (this.address == null) {
            try {
                this.locator.addListener(this.locateListener);
            } catch (Exception exception) {
                LogUtil.logWarnThrowable("LocationService", exception);
            } finally {
                this.addressTimer.schedule(locateTimeOut);
            }
        } else {
            notifyAddressListeners();
        }
    }

    /**
     * With a cached city name, every waiting city-name listener is answered at once. Otherwise the
     * timer is armed in finally whatever the provider call does.
     */
    private void startLocateCityName(int locateTimeOut) {
        LogUtil.logDebug("LocationService", "startLocateCityName(int ), " + locateTimeOut + ", cached cityName: " + this.cityName);
        if (this.cityName == null) {
            try {
                this.locator.removeListener(this.locateListener);
            } catch (Exception exception) {
                LogUtil.logWarnThrowable("LocationService", exception);
            } finally {
                this.cityNameTimer.schedule(locateTimeOut);
            }
        } else {
            notifyCityNameListeners();
        }
    }

    /**
     * Each of the three stop methods cancels all three timers, so stopping one kind of request
     * also disarms the others' timeouts.
     */
    public void stopLocatePosition() {
        LogUtil.logDebug("LocationService", "stopLocatePosition");
        try {
            this.locator.stopLocatePosition();
        } catch (Exception exception) {
            LogUtil.logWarnThrowable("LocationService", exception);
        } finally {
            this.positionTimer.cancel();
            this.addressTimer.cancel();
            this.cityNameTimer.cancel();
        }
    }

    public void stopLocateAddress() {
        LogUtil.logDebug("LocationService", "stopLocateAddress");
        try {
            this.locator.stopLocateAddress();
        } catch (Exception exception) {
            LogUtil.logWarnThrowable("LocationService", exception);
        } finally {
            this.positionTimer.cancel();
            this.addressTimer.cancel();
            this.cityNameTimer.cancel();
        }
    }

    public void stopLocateCityName() {
        LogUtil.logDebug("LocationService", "stopLocateCityName");
        try {
            this.locator.release();
        } catch (Exception exception) {
            LogUtil.logWarnThrowable("LocationService", exception);
        } finally {
            this.positionTimer.cancel();
            this.addressTimer.cancel();
            this.cityNameTimer.cancel();
        }
    }
}
