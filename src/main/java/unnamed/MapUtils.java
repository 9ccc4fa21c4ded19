/*
 * Converts between screen pixels, degrees and GeoPoint's integer microdegrees, and computes the
 * great-circle distance between two points.
 */
package unnamed;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.rallefen.framework.map.BDMapView;

/**
 * 地图坐标工具
 */
public class MapUtils {

	/** 地球半径，米 */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * 屏幕像素点对应的地图坐标
	 */
	public static GeoPoint fromPixels(BDMapView mapView, float x, float y) {
		// The float pixel coordinates are truncated to whole pixels before projecting.
		LatLng latLng = mapView.getMap().getProjection().fromScreenLocation(new Point((int) x, (int) y));
		return toPoint(latLng.latitude, latLng.longitude);
	}

	public static GeoPoint toPoint(double latitude, double longitude) {
		// Degrees are scaled by 1e6 and truncated, which keeps about 0.1 m of precision.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * 两点间的距离，米
	 */
	public static double distance(GeoPoint p1, GeoPoint p2) {
		double lat1 = Math.toRadians(p1.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(p2.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((p2.getLongitudeE6() - p1.getLongitudeE6()) / 1E6);
		// Haversine formula on a sphere of EARTH_RADIUS. Two equator points 0.001 degrees apart
		// give dLng of about 1.745e-5 rad, which is about 111.3 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
