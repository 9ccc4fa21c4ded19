/*
 * Gets a shop's table types for an arrival time and party size by posting a form to the
 * Shop/GetShopTableInfo API. Each returned TableTypeInfo becomes a TableTypeModel for display. The
 * result is an ApiResponse. On success it holds the server status and the model list, and on
 * failure the server's data. Its status is "100" when no response was parsed or any exception was
 * thrown. The single instance is created on the first getInstance call.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rallefen.pmh.model.viewmodel.TableTypeInfo;
import com.rallefen.pmh.model.viewmodel.TableTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 桌型服务（选择桌型列表的数据来源）
 *
 */
public class TableService {

	private static TableService instance = null;

	private TableService() {
	}

	public static TableService getInstance() {
		if (instance == null) {
			instance = new TableService();
		}
		return instance;
	}

	/**
	 * 获取商家桌型列表
	 * @param shopId 商家ID
	 * @param arriveTime 到店时间
	 * @param reservationCount 预订人数
	 */
	public ApiResponse getTableTypes(String shopId, String arriveTime, String reservationCount) {
		ApiResponse response = new ApiResponse();

		try {
			String apiUrl = ServerApiUrls.getApiUrl("Shop/GetShopTableInfo");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("ShopId", shopId));
			list.add(new BasicNameValuePair("ArriveTime", arriveTime));
			list.add(new BasicNameValuePair("ReservationCount", reservationCount));
			ServerResponse jsonResult = HttpClientUtil.postForm(apiUrl, list);
			if (jsonResult != null) {
				response.status = jsonResult.status;
				if (jsonResult.isSuccess()) {
					// The TableTypeInfoList field is read as a typed list through the Gson type
					// token. A null result still gives an empty, non-null tableTypes list.
					List<TableTypeInfo> infos = (List<TableTypeInfo>) jsonResult.getDataObject("TableTypeInfoList", new TypeToken<List<TableTypeInfo>>() {
					}.getType());
					List<TableTypeModel> tableTypes = new ArrayList<TableTypeModel>();
					if (infos != null) {
						for (TableTypeInfo info : infos) {
							TableTypeModel model = new TableTypeModel();
							model.setTypeName(info.getTableTypeName());
							model.setMinimumChargeDescription(info.getTableTypeInfo());
							// The status becomes text, e.g. 1 → "1". TableTypeAdapter shows "1" or
							// "2" as free and "0" as full.
							model.setHasVacant(String.valueOf(info.getTableTypeStatus()));
							tableTypes.add(model);
						}
					}
					response.data = tableTypes;
				} else {
					response.data = jsonResult.data;
				}
			} else {// json格式不正确，提示网络问题
				response.status = "100";
			}
		} catch (Exception e) {
			response.status = "100";
			// On an exception data is "100" too, while after a null response only status is set.
			response.data = "100";
			LogUtil.logWarnThrowable("TableService", e);
		}
		return response;
	}
}
