/*
 * Reverse-geocodes a coordinate given as text with the platform Geocoder, asking for a single
 * result and returning its first address line.
 */
package unnamed;

import android.location.Geocoder;

import com.rallefen.framework.app.PDWApplicationBase;

import java.util.List;

/**
 * 由经纬度查地址（逆地理编码），在子线程调用
 */
public class AddressResolver {

	/**
	 * 返回经纬度处的地址，查不到时返回null
	 */
	public static String getAddress(String latitude, String longitude) {
		try {
			List<android.location.Address> list = new Geocoder(PDWApplicationBase.appContext).getFromLocation(
					Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			return list.get(0).getAddressLine(0);
		} catch (Exception e) {
			// A coordinate that doesn't parse or a failing geocoder ends here with null, like an
			// empty result.
			LogUtil.logWarnThrowable("AddressResolver", e);
			return null;
		}
	}
}
