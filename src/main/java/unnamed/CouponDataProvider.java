package unnamed;

import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.model.datamodel.MyCouponDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's unused coupons for MyCouponLisActivity, a page at a time, from Coupon/GetMyCouponList (ListType 1).
 * The first page is kept in my_coupon_data_model; a refresh that gets no answer gives those kept coupons with
 * status "5", which the screen shows in place of its list.
 */
public class CouponDataProvider {

	public static ApiResponse fetchCoupons(int page, boolean refresh) {
		ApiResponse response = CouponService.getInstance().getMyCouponList(page, 1);
		DbSession session = DbUtil.getDataManager();
		try {
			if ("1".equals(response.status)) {
				List<MyCouponDataModel> coupons = new ArrayList<MyCouponDataModel>();
				for (CouponListDataModel item : (List<CouponListDataModel>) response.data) {
					MyCouponDataModel coupon = new MyCouponDataModel();
					coupon.CouponId = item.getCouponId();
					coupon.CouponName = item.getCouponName();
					coupon.MerchantName = item.getShopName();
					coupon.CouponImageThumb = item.getCouponThumbnailImage();
					coupon.CouponEndTime = item.getExpireDate();
					coupon.VerifyCode = item.getCouponCode();
					coupon.UserID = item.getUserId();
					coupons.add(coupon);
				}
				if (page == 1) {
					session.delete(MyCouponDataModel.class, null, null);
					for (MyCouponDataModel coupon : coupons) {
						session.insert(coupon);
					}
				}
				response.data = coupons;
			} else if (refresh && "100".equals(response.status)) {
				List<MyCouponDataModel> kept = session.queryList(MyCouponDataModel.class, null, null);
				if (kept != null && !kept.isEmpty()) {
					response.status = "5";
					response.data = kept;
				}
			}
		} catch (ConfigException e) {
			LogUtil.logException("CouponDataProvider", e);
		}
		return response;
	}
}
