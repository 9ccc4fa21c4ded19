/*
 * Trims a free-text address down to a city name, using marker words taken from string resources.
 */
package unnamed;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;

public class CityNameUtil {
	
	static String mapApiKey = "YOUR_MAP_API_KEY";
	
	static String geocodeUrl = "http://api.map.baidu.com/geocoder?location=%s,%s&output=json&key=" + mapApiKey;
	
	/**
	 * Cuts the text in a fixed order. It drops everything through the country marker, then through
	 * the province marker, then up to three characters past the start of the municipality marker.
	 * It then keeps only the text before the county marker and before the first "-". The first two
	 * cuts treat their markers as one character long: with the country marker at index 2, the kept
	 * text starts at index 3.
	 */
	public static String extractCityName(String addrDesc) {
		String cityName = null;
		if (addrDesc == null) {
			return cityName;
		}
		StringBuilder sb = new StringBuilder(addrDesc);
		
		String country = PDWApplicationBase.appContext.getString(R.string.country);
		String province = PDWApplicationBase.appContext.getString(R.string.province);
		String county = PDWApplicationBase.appContext.getString(R.string.town);
		String city = PDWApplicationBase.appContext.getString(R.string.municipality);

		try {
			if (sb.indexOf(country) != -1) {
				String s = sb.substring(sb.indexOf(country) + 1, sb.length());
				sb.delete(0, sb.length());
				sb.append(s);
			}
			if (sb.indexOf(province) != -1) {
				String s = sb.substring(sb.indexOf(province) + 1, sb.length());
				sb.delete(0, sb.length());
				sb.append(s);
			}
			if (sb.indexOf(city) != -1) {
				String s = sb.substring(sb.indexOf(city) + 3, sb.length());
				sb.delete(0, sb.length());
				sb.append(s);
			}
			if (sb.indexOf(county) != -1) {
				String s = sb.substring(0, sb.indexOf(county));
				sb.delete(0, sb.length());
				sb.append(s);
			}
			if (sb.indexOf("-") != -1) {
				String s = sb.substring(0, sb.indexOf("-"));
				sb.delete(0, sb.length());
				sb.append(s);
			}
		} catch (Exception e) {
			LogUtil.logErrorWithToast("GeoUtil", "fetchCityNameFromAddr failed, addr: " + addrDesc, false);
			LogUtil.logWarnThrowable("GeoUtil", e);
		}
		
		// If any cut throws, the exception is logged and the text trimmed so far is returned; null
		// input returns null at once.
		cityName = sb.toString();
		return cityName;
	}

}
