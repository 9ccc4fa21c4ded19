/*
 * Client-facing location contract that mirrors the engine's operations, plus the callback type
 * shared by both.
 */
package unnamed;

import android.location.Location;

import com.rallefen.framework.location.Address;

public interface LocationProvider {

	void stopLocatePosition();
	
	void addListener(LocationUpdateListener listener);

	void stopLocateAddress();
	
	void removeListener(LocationUpdateListener listener);
	
	void release();

	/**
	 * Receives raw positions, resolved addresses and error messages.
	 */
	public interface LocationUpdateListener {
		void onPositionChanged(Location location);
		void onAddressResolved(Address location);
		void onLocateError(String message);
	}
}
