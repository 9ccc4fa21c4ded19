/*
 * Turns a parsed home-page model into a flat list of display items, and maps one activity's
 * numeric action code to an Intent for the screen it opens. Callers of createHomeActivityIntent
 * must handle null, which comes back for a null model, an unknown action or unusable JSON in
 * actionData.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.HomeActivityJsonViewModel;
import com.rallefen.pmh.model.viewmodel.HomeActivitySchemeItemsViewModel;
import com.rallefen.pmh.model.viewmodel.HomeActivityViewModel;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.ui.activity.user.ShopMemberCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页活动的工具方法
 * 
 */
public class HomeActivityIntentHelper {
	/**
	 * 构建主页实体
	 */
	public static List<HomeActivitySchemeItemsViewModel> buildHomeActivityItems(
			HomeActivityJsonViewModel model) {
		// Never null: a null model or null lists give an empty list. Scheme items come first in
		// their own order, then one wrapper per activity, so 2 scheme items and 3 activities yield
		// 5 entries with the activities at indexes 2 to 4.
		List<HomeActivitySchemeItemsViewModel> itemModelList = new ArrayList<HomeActivitySchemeItemsViewModel>();
		if (model != null) {

			List<HomeActivitySchemeItemsViewModel> caseModelList = model.getSchemeItems();
			if (caseModelList != null) {
				itemModelList.addAll(caseModelList);
			}

			List<HomeActivityViewModel> activModelList = model
					.getActivityList();
			if (activModelList != null) {
				for (HomeActivityViewModel activityModel : activModelList) {
					HomeActivitySchemeItemsViewModel itemModel = new HomeActivitySchemeItemsViewModel();
					itemModel.setHomeActivityViewModel(activityModel);
					itemModelList.add(itemModel);
				}
			}
		}
		return itemModelList;
	}

	/**
	 * 根据配置项构建对应页面的Intent
	 */
	public static Intent createHomeActivityIntent(Context context,
			HomeActivityViewModel model) {
		Intent intent = null;
		if (model != null) {
			// actionData is passed through as text for actions 1, 4 and 8, and parsed as a JSON
			// object for actions 9 and 11.
			switch (model.getAction()) {
			case 1:// 跳转到h5页面
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("webviewloadingtype", 1);
				intent.putExtra("jump", 14);
				intent.putExtra("webviewtitle",
						context.getString(R.string.huodong));
				intent.putExtra("loadingtypeurl",
						model.getActionData());
				break;
			case 4://进入餐厅详情
				intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("jump", 13);
				intent.putExtra("jump_shop_id", model.getActionData());
				break;
			case 8:
				// Building this Intent is left to MessageRouter, and its result is returned as it
				// is.
				intent = MessageRouter.buildShopCouponIntent(context, model.getActionData());
				break;
			case 9://查看菜品列表
				try {
					// Malformed actionData, or a missing shopId or shopName, leaves intent
					// null.
					JSONObject jsonObject = new JSONObject(model.getActionData());
					intent = new Intent(context, DishListActivityGroup.class);
					intent.putExtra("jump_shop_id",
							jsonObject.getString("shopId"));
					intent.putExtra("jump_shop_name",
							jsonObject.getString("shopName"));
				} catch (JSONException e) {
					// Needed because intent may already hold a new Intent when getString throws;
					// without this reset a partly filled Intent would be returned.
					intent = null;
					LogUtil.logWarnThrowable("HomeActivityMgr", e);
				}
				break;
			case 11://进入餐厅会员卡
				try {
					// As with action 9, invalid JSON or a missing key gives null.
					JSONObject jsonObject = new JSONObject(model.getActionData());
					// Requires both shopId and merchantId; membercard_id is always empty and
					// other_card always false on this path.
					intent = new Intent(context, ShopMemberCardActivity.class);
					intent.putExtra("shop_id",
							jsonObject.getString("shopId"));
					intent.putExtra("formHome", true);
					intent.putExtra("membercard_id", "");
					intent.putExtra("merchant_id",
							jsonObject.getString("merchantId"));
					intent.putExtra("other_card", false);
				} catch (JSONException e) {
					intent = null;
					LogUtil.logWarnThrowable("HomeActivityMgr", e);
				}
				break;
			default:
				intent = null;
				break;
			}
		}
		return intent;
	}
}
