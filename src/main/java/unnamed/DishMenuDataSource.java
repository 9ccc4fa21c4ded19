package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.DishMenuJsonViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * My saved dish menus (MyDishMenuListActivity).
 */
public class DishMenuDataSource {
	private static DishMenuDataSource instance = null;

	private DishMenuDataSource() {
	}

	public static DishMenuDataSource getInstance() {
		if (instance == null) {
			instance = new DishMenuDataSource();
		}
		return instance;
	}

	/**
	 * Success data is the page (15 a page, from 1) of the user's saved dish menus. Otherwise the
	 * usual convention applies: raw result.data, or status and code "100" (the list reads code).
	 */
	public ApiResponse getMyDishMenus(int pageIndex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("PageIndex", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("PageSize", String.valueOf(15)));
		return ApiResponse.post("Order/GetMyDishMenuList", params, new TypeToken<List<DishMenuJsonViewModel>>() {}.getType());
	}
	/** Success data is the saved dish menu (DishMenuJsonViewModel) with this id. */
	public ApiResponse getDishMenuDetail(String dishMenuId) {
		return ApiResponse.post("Order/GetDishMenuDetail", menuId(dishMenuId), DishMenuJsonViewModel.class);
	}

	/** Deletes the saved dish menu with this id; status "1" on success. */
	public ApiResponse deleteDish(String dishMenuId) {
		return ApiResponse.post("Order/DeleteDishMenu", menuId(dishMenuId), null);
	}

	private static List<NameValuePair> menuId(String dishMenuId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("DishMenuId", dishMenuId));
		return params;
	}
}
