/*
 * Contract for a location backend: registering listeners, stopping position or address lookups,
 * and releasing it.
 */
package unnamed;

public interface LocationEngine {

	void stopLocatePosition();
	
	void addListener(LocationProvider.LocationUpdateListener listener);

	void stopLocateAddress();
	
	void removeListener(LocationProvider.LocationUpdateListener listener);

	void release();
	
}
