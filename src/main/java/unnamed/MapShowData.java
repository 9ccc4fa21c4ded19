/*
 * A serializable place for the map page, holding a title and a latitude and longitude in degrees.
 */
package unnamed;

import java.io.Serializable;

/**
 * 地图页要显示的地点：标题和经纬度，作为"MapShowData"传给地图页
 */
public class MapShowData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;

	public double latitude;

	public double longitude;
}
