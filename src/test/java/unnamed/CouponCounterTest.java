/*
 * Checks CouponCounter.countCouponStatus, which returns a pair: the count of unused codes first,
 * then the count of used codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.rallefen.pmh.model.viewmodel.CouponDetailViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The counts MyCouponDetailActivity offers a refund by: unused codes (status 1), and used codes (status 3),
 * which stop a refund.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CouponCounterTest {

    private static CouponDetailViewModel code(int status) {
        CouponDetailViewModel code = new CouponDetailViewModel();
        code.setCouponStatus(status);
        return code;
    }

    @Test
    public void unusedAndUsedCodesAreCountedOthersNot() {
        // Statuses 1, 6, 1, 3, 5, 0 and a null entry give two unused (1) and one used (3); the
        // other statuses and the null are not counted, and the null causes no error.
        List<CouponDetailViewModel> codes = Arrays.asList(code(1), code(6), code(1), code(3), code(5), code(0), null);
        Pair<Integer, Integer> counts = CouponCounter.countCouponStatus(codes);
        assertEquals(Integer.valueOf(2), counts.first);
        assertEquals(Integer.valueOf(1), counts.second);

        // An empty list gives a pair of zeros.
        counts = CouponCounter.countCouponStatus(new ArrayList<CouponDetailViewModel>());
        assertEquals(Integer.valueOf(0), counts.first);
        assertEquals(Integer.valueOf(0), counts.second);
    }
}
