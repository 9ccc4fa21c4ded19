/*
 * Wraps the dish endpoints: keyword search within a shop, the dish list of other people's orders,
 * and a shop's hot dishes. Each call posts form pairs and maps the ServerResponse into an
 * ApiResponse, with status "100" for a null response or an exception. Search differs from the
 * others: the server returns only dish ids, which are resolved against dish lists the caller
 * already holds.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.ConsumptionViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.HotDishViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 菜品Service
 */
public class DishService {
    private static DishService instance = null;
    private DishService() {
    }

    public static DishService getInstance() {
        if (instance == null) {
            instance = new DishService();
        }

        return instance;
    }

    /**
     * Searches a shop's dishes by keyword. The request is built before the try block, so the catch
     * covers only the post and the decoding.
     */
    public ApiResponse searchDishes(List<DishViewModel> localDishes, List<DishViewModel> selectedDishes, String keyword, String shopId) {
        ApiResponse apiResponse = new ApiResponse();

        String url = ServerApiUrls.getApiUrl("Search/DishSearch");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("ShopId", shopId));
        param.add(new BasicNameValuePair("KeyWord", keyword));

        List<String> dishListData = null;

        try {
            ServerResponse result = HttpClientUtil.postForm(url, param);
            if (result != null) {
                if (result.isSuccess()) {
                    // Only the DishList field is read, as a list of strings holding dish ids.
                    dishListData = (List<String>) result.getDataObject("DishList", new TypeToken<List<String>>() {}.getType());
                } else {
                    apiResponse.data = result.data;
                }

                apiResponse.status = result.status;
            } else {
                apiResponse.status = "100";
            }

        } catch (Exception e) {
            apiResponse.status = "100";
            LogUtil.logWarnThrowable("DishListReq", e);
        }

        // Runs after the try so that DishUtil.selectDishesByIds can turn the ids into dish objects
        // drawn from localDishes and selectedDishes. When the server fails, dishListData stays
        // null and data keeps the raw server payload.
        if (dishListData != null) {
            apiResponse.data = DishUtil.selectDishesByIds(localDishes, selectedDishes, dishListData);
        }

        return apiResponse;
    }

    public ApiResponse getOtherDishList(String shopId,String orderId) {
        ApiResponse apiResponse = new ApiResponse();

        String url = ServerApiUrls.getApiUrl("Order/GetOtherPeopleDishList");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("ShopId", shopId));
        // OrderID is sent only when an order id is present, so a null or empty id leaves the field
        // out instead of sending it blank.
        if(!StringUtils.isEmpty(orderId))
            param.add(new BasicNameValuePair("OrderID",orderId));

        try {
            ServerResponse result = HttpClientUtil.postForm(url, param);
            if (result != null) {
                if (result.isSuccess()) {
                    apiResponse.data = result.getDataObject(new TypeToken<ConsumptionViewModel>() {}.getType());
                } else {
                    apiResponse.data = result.data;
                }

                apiResponse.status = result.status;
            } else {
                apiResponse.status = "100";
            }

        } catch (Exception e) {
            apiResponse.status = "100";
            LogUtil.logWarnThrowable("DishListReq", e);
        }

        return apiResponse;
    }

    public ApiResponse getHotDishes(String shopId) {
        ApiResponse apiResponse = new ApiResponse();

        try {
            String url = ServerApiUrls.getApiUrl("Order/GetHotDishList");

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("ShopId", shopId));
            ServerResponse result = HttpClientUtil.postForm(url, param);
            if (result != null) {
                if (result.isSuccess()) {
                    // Hot dishes come back as a list of HotDishViewModel.
                    apiResponse.data = result.getDataObject(new TypeToken<List<HotDishViewModel>>() {}.getType());
                } else {
                    apiResponse.data = result.data;
                }

                apiResponse.status = result.status;
            } else {
                apiResponse.status = "100";
            }

        } catch (Exception e) {
            apiResponse.status = "100";
            LogUtil.logWarnThrowable("DishListReq", e);
        }

        return apiResponse;
    }

}
