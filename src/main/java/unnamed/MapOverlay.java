/*
 * A contract for map marker layers: markers are grouped by an int type, so one group can be
 * removed at once. Points are GeoPoints, and moveTo recentres the map.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图覆盖层：标记的增删和地图中心
 */
public interface MapOverlay {

	/** 地图上的长按，坐标为屏幕像素 */
	public interface LongPressListener {
		/**
		 * x and y are screen pixels, not map coordinates.
		 */
		void onLongPress(float x, float y);
	}

	void addOverlay(GeoPoint point, Drawable drawable, int type);

	/** 加一个type类的标记，extra随标记保存，zIndex越大越靠上 */
	void addOverlayItem(GeoPoint point, Drawable drawable, int type, Object extra, int zIndex);

	/** 移除type类的所有标记 */
	void removeMarkers(int type);

	void clearOverlay();

	void moveTo(GeoPoint point);
}
