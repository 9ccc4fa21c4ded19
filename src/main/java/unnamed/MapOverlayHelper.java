/*
 * Keeps markers in a list and calls invalidate on the map view after each change. showData turns a
 * MapShowData into a marker and recentres on it. showCurrentLocation uses the map's own
 * my-location layer instead of the list.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MyLocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.rallefen.framework.map.BDMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图图层管理：当前位置、标记和地图中心
 */
public class MapOverlayHelper implements MapOverlay {

	private BDMapView mapView;

	private List<Marker> markers = new ArrayList<Marker>();

	static class Marker {
		GeoPoint point;
		Drawable drawable;
		int type;

		Marker(GeoPoint point, Drawable drawable, int type) {
			this.point = point;
			this.drawable = drawable;
			this.type = type;
		}
	}

	public MapOverlayHelper(BDMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 显示当前位置并移动过去
	 */
	public void showCurrentLocation(GeoPoint point) {
		mapView.getMap().setMyLocationEnabled(true);
		// GeoPoint stores degrees times 1e6 as ints, so 39915000 becomes 39.915 degrees.
		mapView.getMap().setMyLocationData(new MyLocationData.Builder()
				.latitude(point.getLatitudeE6() / 1E6).longitude(point.getLongitudeE6() / 1E6).build());
		moveTo(point);
	}

	public void clearOverlay() {
		markers.clear();
		mapView.invalidate();
	}

	public void addOverlay(GeoPoint point, Drawable drawable, int type) {
		markers.add(new Marker(point, drawable, type));
		mapView.invalidate();
	}

	public void addOverlayItem(GeoPoint point, Drawable drawable, int type, Object extra, int zIndex) {
		// extra and zIndex are not kept; the marker is added exactly as by addOverlay.
		addOverlay(point, drawable, type);
	}

	public void removeMarkers(int type) {
		// The loop walks backwards so removing index i does not shift entries that have not been
		// checked yet.
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (markers.get(i).type == type) {
				markers.remove(i);
			}
		}
		mapView.invalidate();
	}

	public void moveTo(GeoPoint point) {
		mapView.animateTo(point);
	}

	/**
	 * 标出要显示的地点并移动过去
	 */
	public void showData(MapShowData data) {
		if (data == null) {
			return;
		}
		// The cast truncates toward zero: 116.4038749 becomes 116403874.
		GeoPoint point = new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
		// The marker has no drawable and type 0, so removeMarkers(0) also removes it.
		addOverlay(point, null, 0);
		moveTo(point);
	}
}
