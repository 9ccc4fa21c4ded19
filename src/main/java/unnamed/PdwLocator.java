/*
 * Singleton LocationProvider that forwards every call to a location engine obtained once, at
 * construction.
 */
package unnamed;

import android.content.Context;

public class PdwLocator implements LocationProvider {
	private static Context appContext;
	private static PdwLocator instance;
	private LocationEngine engine;

	public static PdwLocator getInstance(Context context) {
		// Not synchronized; only the first caller's context is kept, and later contexts are
		// ignored while the instance exists.
		if (instance == null) {
			instance = new PdwLocator(context);
		}
		return instance;
	}

	private PdwLocator(Context context) {
		LogUtil.logDebug("PDWLocate", "PDWLocate");
		appContext = context;
		// Every listener, stop and release call after this goes straight to this engine.
		engine = BaiduLocationService.getInstance(appContext);
	}

	@Override
	public void addListener(LocationProvider.LocationUpdateListener listener) {
		engine.addListener(listener);
	}

	@Override
	public void removeListener(LocationProvider.LocationUpdateListener listener) {
		engine.removeListener(listener);
	}

	@Override
	public void stopLocatePosition() {
		LogUtil.logDebug("PDWLocate", "stopLocatePosition()");
		engine.stopLocatePosition();
	}

	@Override
	public void stopLocateAddress() {
		LogUtil.logDebug("PDWLocate", "stopLocateAddress()");
		engine.stopLocateAddress();
	}

	@Override
	public void release() {
		engine.release();
	}

}
