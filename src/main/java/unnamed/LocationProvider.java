package unnamed;

import android.location.Location;

import com.rallefen.framework.location.Address;

public interface LocationProvider {

	void stopLocatePosition2();
	
	void addListener(LocationUpdateListener listener);

	void stopLocateAddress2();
	
	void removeListener(LocationUpdateListener listener);
	
	void release();

	public interface LocationUpdateListener {
		void onPositionChanged(Location location);
		void onAddressResolved(Address location);
		void onLocateError(String message);
	}
}
