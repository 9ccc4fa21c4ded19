/*
 * Static helpers that pass the shop screen's requests to service singletons: location goes to
 * LocationManager, shop lists to ShopService, and areas to BaseDataService. The two list methods
 * keep the service's data only when its status is "1".
 */
package unnamed;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;

import java.util.List;

/**
 * 店铺列表页的数据：定位、附近/商圈店铺、搜索店铺和商圈。列表取不到时返回null
 */
public class ShopDataManager {

	public static void locate(LocationManager.LocationListener listener) {
		LocationManager.getInstance().requestLocation(listener);
	}

	@SuppressWarnings("unchecked")
	public static List<ShopListViewModel> getShopList(String latitude, String longitude, String areaId, int pageIndex, int orderType) {
		// The arguments are reordered to the service's parameter order, with an empty string and 0
		// passed for the last two.
		ApiResponse response = ShopService.getInstance().getNearbyShops(orderType, latitude, longitude, pageIndex, areaId, "", 0);
		// Putting the literal first means a null status gives null instead of a
		// NullPointerException.
		return "1".equals(response.status) ? (List<ShopListViewModel>) response.data : null;
	}

	@SuppressWarnings("unchecked")
	public static List<ShopListViewModel> searchShops(String keyword, int pageIndex, int orderType) {
		ApiResponse response = ShopService.getInstance().searchShops(keyword, pageIndex, orderType);
		return "1".equals(response.status) ? (List<ShopListViewModel>) response.data : null;
	}

	public static AreaModel getCurrentArea() {
		return BaseDataService.getInstance().getCurrentCity();
	}

	/**
	 * areaId下一级的区域
	 */
	public static List<AreaModel> getAreas(String areaId) {
		// Only AreaId is set on this parent; its other fields keep their defaults.
		AreaModel parent = new AreaModel();
		parent.AreaId = areaId;
		return BaseDataService.getInstance().getChildCities(parent);
	}
}
