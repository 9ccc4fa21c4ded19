/*
 * Counts coupons by status into a Pair: first the number with status 1, second the number with
 * status 3; other statuses and null entries add nothing, and a null or empty list gives (0, 0).
 */
package unnamed;

import android.util.Pair;

import com.rallefen.pmh.model.viewmodel.CouponDetailViewModel;

import java.util.List;

public class CouponCounter {
	public static Pair<Integer, Integer> countCouponStatus(
			List<CouponDetailViewModel> coupons) {
		int availableCount = 0;
		int usedCount = 0;

		if (coupons == null || coupons.isEmpty()) {
			return new Pair<Integer, Integer>(Integer.valueOf(0), Integer
					.valueOf(0));
		}

		for (CouponDetailViewModel coupon : coupons) {
			if (coupon == null)
				continue;

			if (coupon.getCouponStatus() == 1) {
				availableCount++;
			}
			if (coupon.getCouponStatus() == 3) {
				usedCount++;
			}
		}

		return new Pair<Integer, Integer>(Integer.valueOf(availableCount),
				Integer.valueOf(usedCount));
	}
}
