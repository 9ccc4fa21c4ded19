/*
 * Maps message view models to Intents for the app's screens, and builds such messages from
 * deep-link Uris. createIntent runs normalizePushAction, which rewrites the message in place, then
 * buildActionIntent, which switches on the action code to pick an activity and extras; the order
 * matters because the builder reads the rewritten action and action data. parseDeepLink picks a
 * link type with extractLinkType and hands the Uri to one parser. buildClickIntent is a second
 * mapping for taps inside an Activity, and isCenterAction and isShopAction sort action codes into
 * two groups.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivity;
import com.rallefen.pmh.ui.activity.coupon.MyCouponDetailActivity;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.ui.activity.shop.ShopCouponActivity;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.ui.activity.user.MemberCardDetailActivity;
import com.rallefen.pmh.ui.activity.user.MyCouponActivity;
import com.rallefen.pmh.ui.activity.user.MyGiftsActivity;
import com.rallefen.pmh.ui.activity.user.MyPointActivity;
import com.rallefen.pmh.ui.activity.user.ShopMemberCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRouter {
	/**
	 * Collects, in list order, the ids of messages whose isRead is not 1 and joins them with
	 * StringUtils.join; a null or empty list gives an empty string. For three messages with isRead
	 * 1, 0 and 2, the second and third ids are joined.
	 */
	public static String joinUnreadIds(List<MessageViewModel> messages) {
		String join = "";
		List<String> unReadList = new ArrayList<String>();
		unReadList.clear();

		if (messages == null || messages.isEmpty())
			return join;

		for (int i = 0, s = messages.size(); i < s; i++) {
			MessageViewModel msg = messages.get(i);
			if (1 == msg.getIsRead())
				continue;
			unReadList.add(msg.getMessageId());
		}
		join = StringUtils.join(unReadList);
		return join;
	}

	/**
	 * msg itself is changed by normalizePushAction, so callers see its rewritten action and data
	 * afterwards. The result is also null when the action has no mapping, or is home or order list
	 * without isToCenter.
	 */
	public static Intent createIntent(Context context, MessageViewModel msg,
			boolean isToCenter) {
		if (msg == null)
			return null;
		normalizePushAction(msg);
		return buildActionIntent(context, msg, isToCenter);
	}

	/**
	 * ACTION_8_COUPON_LIST is in neither this group nor the one isShopAction accepts, so both
	 * return false for it.
	 */
	public static boolean isCenterAction(MessageViewModel msg) {
		int action = msg.getAction();
		switch (action) {
		case MessageViewModel.ACTION_5_POINT:
		case MessageViewModel.ACTION_6_GIFTS:
		case MessageViewModel.ACTION_7_COUPON_DETIAL:
		case MessageViewModel.ACTION_10_MEMBER_CARD_DETAIL:
		case MessageViewModel.ACTION_11_MEMBER_CARD_LIST:
		case MessageViewModel.ACTION_12_MY_COUPON_DETIAL:
		case MessageViewModel.ACTION_14_COUPON_LIST:
		case MessageViewModel.ACTION_18_MY_COUPON_LIST:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Unknown codes, like all codes outside these five, give false.
	 */
	public static boolean isShopAction(MessageViewModel msg) {
		int action = msg.getAction();

		switch (action) {
		case MessageViewModel.ACTION_1_WEB:
		case MessageViewModel.ACTION_2_HOME:
		case MessageViewModel.ACTION_3_ORDER_LIST:
		case MessageViewModel.ACTION_4_SHOP_DETIAL:
		case MessageViewModel.ACTION_9_ORDER_DISH:
			return true;

		default:
			return false;
		}
	}

	public static boolean isHandledLocally(MessageViewModel msg) {
		return false;
	}

	/**
	 * Only the point, gifts, coupon detail and my coupon list actions are touched. A message
	 * passes when it is a push message whose action data is non-empty and contains the current
	 * user id as a substring; a failing push message is redirected to ACTION_2_HOME, while a
	 * non-push message is left unchanged.
	 */
	private static void normalizePushAction(MessageViewModel msg) {
		switch (msg.getAction()) {
		case MessageViewModel.ACTION_5_POINT:
		case MessageViewModel.ACTION_6_GIFTS:
		case MessageViewModel.ACTION_7_COUPON_DETIAL:
		case MessageViewModel.ACTION_18_MY_COUPON_LIST:
			if (!msg.isIsPushMessage()
					|| StringUtils.isEmpty(msg.getActionData())
					|| !msg.getActionData().contains(
							UserManager.getUserId())) {
				if (msg.isIsPushMessage())
					msg.setAction(MessageViewModel.ACTION_2_HOME);
				break;
			}
			// Of the four actions only coupon detail has its action data unpacked from JSON.
			if (msg.getAction() != MessageViewModel.ACTION_7_COUPON_DETIAL)
				break;
			String couponId = null;
			String jsonString = msg.getActionData();
			if (jsonString != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// CouponID is tried first, then CouponId; getString throws when that key is
					// absent, and the catch leaves couponId null or empty.
					couponId = jsonObject.optString("CouponID", null);
					if (StringUtils.isEmpty(couponId))
						couponId = jsonObject.getString("CouponId");
				} catch (JSONException e) {
					LogUtil.logWarnThrowable("MessageMgr", e);
				}
			}
			// buildActionIntent puts the action data straight into the coupon id extra, so it must
			// be the bare id; if none was found the message goes home. Example: action data
			// holding the user id and CouponID c1 becomes just c1.
			if (!StringUtils.isEmpty(couponId)) {
				msg.setActionData(couponId);
			} else
				msg.setAction(MessageViewModel.ACTION_2_HOME);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns null when the Uri is null, no type is found, or the chosen parser gives null.
	 */
	public MessageViewModel parseDeepLink(Uri uri, String schema) {
		String action = extractLinkType(uri, schema);
		if (uri == null || StringUtils.isEmpty(action))
			return null;

		MessageViewModel msg = null;
		if (action.equalsIgnoreCase("shopDetail"))
			msg = parseShopLink(uri);
		else if (action.equalsIgnoreCase("couponDetail"))
			msg = parseCouponLink(uri);
		else if (action.equalsIgnoreCase("jump"))
			msg = parseJumpLink(uri);

		return msg;
	}

	/**
	 * Takes the shopId query parameter, falling back to ShopId; null when both are empty.
	 */
	private MessageViewModel parseShopLink(Uri uri) {
		String shopId = uri.getQueryParameter("shopId");
		if (StringUtils.isEmpty(shopId)) {
			shopId = uri.getQueryParameter("ShopId");
		}
		if (!StringUtils.isEmpty(shopId)) {
			MessageViewModel msg = new MessageViewModel();
			msg.setAction(MessageViewModel.ACTION_4_SHOP_DETIAL);
			msg.setActionData(shopId);
			return msg;
		}

		return null;
	}

	/**
	 * Also needs a non-empty current user id; the bare coupon id becomes the action data, the form
	 * buildActionIntent expects for coupon detail.
	 */
	private MessageViewModel parseCouponLink(Uri uri) {
		String couponId = uri.getQueryParameter("couponId");
		if (StringUtils.isEmpty(couponId)) {
			couponId = uri.getQueryParameter("CouponId");
		}
		if (!StringUtils.isEmpty(couponId)
				&& !StringUtils.isEmpty(UserManager.getUserId())) {
			MessageViewModel msg = new MessageViewModel();
			msg.setAction(MessageViewModel.ACTION_7_COUPON_DETIAL);
			msg.setActionData(couponId);
			return msg;
		}

		return null;
	}

	/**
	 * Accepts any integer Action and copies ActionData unchanged, even null. For
	 * ?Action=4&ActionData=s1 the message has action 4 and data s1; a non-numeric Action is logged
	 * and gives null.
	 */
	private MessageViewModel parseJumpLink(Uri uri) {
		String action = uri.getQueryParameter("Action");
		String actionData = uri.getQueryParameter("ActionData");
		if (!StringUtils.isEmpty(action)) {
			try {
				int act = Integer.parseInt(action);
				MessageViewModel msg = new MessageViewModel();
				msg.setAction(act);
				msg.setActionData(actionData);
				return msg;
			} catch (NumberFormatException e) {
				LogUtil.logWarnThrowable("MessageMgr", e);
			}
		}
		return null;
	}

	/**
	 * The schema itself may name the type, in any case. Only when it does not, and it equals the
	 * site host string, is the Uri path compared, so path /Jump gives jump. A null schema or no
	 * match gives null.
	 */
	private String extractLinkType(Uri uri, String schema) {
		String type = null;
		if (schema != null) {
			if (schema.equalsIgnoreCase("couponDetail"))
				type = "couponDetail";
			else if (schema.equalsIgnoreCase("shopDetail"))
				type = "shopDetail";
			else if (schema.equalsIgnoreCase("jump"))
				type = "jump";

			if (type == null) {
				String path = null;
				if (uri != null)
					if (uri.getPath() != null)
						path = uri.getPath();
				if (!StringUtils.isEmpty(path)) {
					if (schema.equalsIgnoreCase("www.dining-app.example")
							&& path.equalsIgnoreCase("/couponDetail"))
						type = "couponDetail";
					if (schema.equalsIgnoreCase("www.dining-app.example")
							&& path.equalsIgnoreCase("/shopDetail"))
						type = "shopDetail";
					if (schema.equalsIgnoreCase("www.dining-app.example")
							&& path.equalsIgnoreCase("/jump")) {
						type = "jump";
					}
				}
			}

		}

		return type;
	}

	private static Intent buildActionIntent(Context context,
			MessageViewModel msg, boolean isToCenter) {
		Intent intent = null;
		switch (msg.getAction()) {
		case MessageViewModel.ACTION_1_WEB:
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("webviewloadingtype", 1);
			intent.putExtra("jump", 14);
			intent.putExtra("webviewtitle",
					context.getString(R.string.huodong));
			intent.putExtra("loadingtypeurl", msg.getActionData());
			break;
		// Without isToCenter these two actions return null.
		case MessageViewModel.ACTION_2_HOME:
		case MessageViewModel.ACTION_3_ORDER_LIST:
			if (isToCenter) {
				intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			break;
		case MessageViewModel.ACTION_4_SHOP_DETIAL:
			intent = new Intent(context, ShopDetailActivity.class);
			intent.putExtra("jump", 13);
			intent.putExtra("jump_shop_id", msg.getActionData());
			break;
		case MessageViewModel.ACTION_5_POINT:
			intent = new Intent(context, MyPointActivity.class);
			break;
		case MessageViewModel.ACTION_6_GIFTS:
			intent = new Intent(context, MyGiftsActivity.class);
			break;
		case MessageViewModel.ACTION_7_COUPON_DETIAL:
			intent = new Intent(context, CouponDetailActivity.class);
			intent.putExtra("conuponID", msg.getActionData());
			intent.putExtra("isFromCenter", true);
			break;
		case MessageViewModel.ACTION_8_COUPON_LIST:
			intent = buildShopCouponIntent(context, msg.getActionData());
			break;
		case MessageViewModel.ACTION_9_ORDER_DISH:
			intent = new Intent(context, ShopDetailActivity.class);
			intent.putExtra("jump", 13);
			// Sends the whole message as an extra instead of parsing its action data.
			intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", msg);
			break;
		// Action data must be JSON with MemberCardId and MerchantId; a parse error or missing key
		// is logged and yields null, as in the my coupon detail case with CouponId and OrderId.
		case MessageViewModel.ACTION_10_MEMBER_CARD_DETAIL:
			try {
				JSONObject jsonOBJ = new JSONObject(msg.getActionData());
				intent = new Intent(context, MemberCardDetailActivity.class);
				intent.putExtra("KEY_JUMP_MEMBERCARD_ID",
						jsonOBJ.getString("MemberCardId"));
				intent.putExtra("Merchant_Id", jsonOBJ.getString("MerchantId"));
			} catch (Exception e) {
				LogUtil.logWarnThrowable("MessageMgr", e);
				intent = null;
			}
			break;
		case MessageViewModel.ACTION_11_MEMBER_CARD_LIST:
			intent = buildShopMemberCardIntent(context, msg.getActionData());
			break;
		case MessageViewModel.ACTION_12_MY_COUPON_DETIAL: {
			try {
				JSONObject jsonOBJ = new JSONObject(msg.getActionData());
				intent = new Intent(context, MyCouponDetailActivity.class);
				intent.putExtra("conuponID", jsonOBJ.getString("CouponId"));
				intent.putExtra("orderId", jsonOBJ.getString("OrderId"));
			} catch (Exception e) {
				LogUtil.logWarnThrowable("MessageMgr", e);
				intent = null;
			}
		}
			break;
		// Same activity as ACTION_18, but with jump_draw_back set.
		case MessageViewModel.ACTION_14_COUPON_LIST:
			intent = new Intent(context, MyCouponActivity.class);
			intent.putExtra("jump_draw_back", true);
			break;
		case MessageViewModel.ACTION_18_MY_COUPON_LIST:
			intent = buildMyCouponIntent(context);
			break;
		default:
			break;
		}
		return intent;
	}

	/**
	 * Needs JSON with MerchantId and ShopId; the member card id extra is an empty string and
	 * other_card is false. Any failure is logged and gives null.
	 */
	public static Intent buildShopMemberCardIntent(Context context,
			String jsonString) {
		Intent intent = null;
		try {
			JSONObject jsonOBJ = new JSONObject(jsonString);
			intent = new Intent(context, ShopMemberCardActivity.class);
			intent.putExtra("membercard_id", "");
			intent.putExtra("merchant_id", jsonOBJ.getString("MerchantId"));
			intent.putExtra("shop_id", jsonOBJ.getString("ShopId"));
			intent.putExtra("other_card", false);
		} catch (Exception e) {
			LogUtil.logWarnThrowable("MessageMgr", e);
			intent = null;
		}
		return intent;
	}

	/**
	 * Always returns an intent: on bad JSON or a missing lowercase shopId key the failure is
	 * logged and the jumpviewdata extra is simply absent.
	 */
	public static Intent buildShopCouponIntent(Context context, String jsonString) {
		Intent intent = new Intent(context, ShopCouponActivity.class);
		try {
			JSONObject jsonOb = new JSONObject(jsonString);
			intent.putExtra("jumpviewdata", jsonOb.getString("shopId"));
		} catch (Exception e) {
			LogUtil.logWarnThrowable("MessageMgr", e);
		}
		return intent;
	}

	public static Intent buildMyCouponIntent(Context context) {
		return new Intent(context, MyCouponActivity.class);
	}

	/**
	 * Unlike createIntent it does not normalize the message, has no ACTION_14_COUPON_LIST case,
	 * and its coupon detail intent omits isFromCenter.
	 */
	public Intent buildClickIntent(Activity activity, MessageViewModel msg) {
		Intent intent = null;
		switch (msg.getAction()) {
		case MessageViewModel.ACTION_1_WEB:
			intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("webviewloadingtype", 1);
			intent.putExtra("jump", 14);
			intent.putExtra("webviewtitle", activity.getString(R.string.huodong));
			intent.putExtra("loadingtypeurl", msg.getActionData());
			break;
		case MessageViewModel.ACTION_2_HOME:
		case MessageViewModel.ACTION_3_ORDER_LIST: {
			ActivityStack activityStack = ActivityStack.getInstance();
			// Home and order list always produce an intent here, with side effects at build time:
			// every activity except the caller's class is finished, and a non-null
			// MainActivity.instance switches to its home tab.
			activityStack.finishAllExcept(activity.getClass());
			intent = new Intent(activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (MainActivity.instance != null)
				MainActivity.instance.switchToHomeTab();
			break;
		}
		case MessageViewModel.ACTION_5_POINT:
			intent = new Intent(activity, MyPointActivity.class);
			break;
		case MessageViewModel.ACTION_6_GIFTS:
			intent = new Intent(activity, MyGiftsActivity.class);
			break;
		case MessageViewModel.ACTION_10_MEMBER_CARD_DETAIL:
			try {
				JSONObject jsonOBJ = new JSONObject(msg.getActionData());
				intent = new Intent(activity, MemberCardDetailActivity.class);
				intent.putExtra("KEY_JUMP_MEMBERCARD_ID",
						jsonOBJ.getString("MemberCardId"));
				intent.putExtra("Merchant_Id", jsonOBJ.getString("MerchantId"));
			} catch (Exception e) {
				LogUtil.logWarnThrowable("MessageMgr", e);
				intent = null;
			}
			break;
		case MessageViewModel.ACTION_7_COUPON_DETIAL:
			intent = new Intent(activity, CouponDetailActivity.class);
			intent.putExtra("conuponID", msg.getActionData());
			break;
		case MessageViewModel.ACTION_4_SHOP_DETIAL:
			intent = new Intent(activity, ShopDetailActivity.class);
			intent.putExtra("jump", 13);
			intent.putExtra("jump_shop_id", msg.getActionData());
			break;
		case MessageViewModel.ACTION_8_COUPON_LIST:
			intent = MessageRouter.buildShopCouponIntent(activity,
					msg.getActionData());
			break;
		case MessageViewModel.ACTION_12_MY_COUPON_DETIAL: {
			try {
				JSONObject jsonOBJ = new JSONObject(msg.getActionData());
				intent = new Intent(activity, MyCouponDetailActivity.class);
				intent.putExtra("conuponID", jsonOBJ.getString("CouponId"));
				intent.putExtra("orderId", jsonOBJ.getString("OrderId"));
			} catch (Exception e) {
				LogUtil.logWarnThrowable("MessageMgr", e);
				intent = null;
			}
		}
			break;
		case MessageViewModel.ACTION_11_MEMBER_CARD_LIST:
			intent = MessageRouter.buildShopMemberCardIntent(activity,
					msg.getActionData());
			break;
		// Here order dish opens DishListActivityGroup and needs JSON with shopId and shopName;
		// failure is logged and gives null.
		case MessageViewModel.ACTION_9_ORDER_DISH:
			try {
				JSONObject jsonOBJ = new JSONObject(msg.getActionData());
				intent = new Intent(activity, DishListActivityGroup.class);
				intent.putExtra("jump_shop_id", jsonOBJ.getString("shopId"));
				intent.putExtra("jump_shop_name", jsonOBJ.getString("shopName"));
			} catch (Exception e) {
				LogUtil.logWarnThrowable("MessageMgr", e);
				intent = null;
			}
			break;
		case MessageViewModel.ACTION_18_MY_COUPON_LIST:
			intent = MessageRouter.buildMyCouponIntent(activity);
			break;
		default:
			break;
		}
		return intent;
	}
}
