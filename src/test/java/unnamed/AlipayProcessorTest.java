package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.android.app.sdk.AliPay;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment step: AlipayProcessor hands the order to the billing stand-in and reads its answer through
 * ResultInfo; only a test's own call makes the stand-in answer paid.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayProcessorTest {

    @After
    public void unpaidAgain() {
        AliPay.setPaidForTest(false);
    }

    private String pay() throws InterruptedException {
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        AlipayProcessor processor = new AlipayProcessor(Robolectric.buildActivity(Activity.class).create().get());
        processor.setCallback(new StringEventListener() {
            public void onPrimary(String status) { outcome[0] = "paid " + status; done.countDown(); }
            public void onSecondary(String status) { outcome[0] = "failed " + status; done.countDown(); }
            public void onTertiary(String status) { outcome[0] = "cancelled " + status; done.countDown(); }
        });
        processor.pay2("partner=\"p\"&out_trade_no=\"20261216001\"&total_fee=\"12.00\"");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void thePaymentAnswersUnpaidUnlessTheTestMakesItPaid() throws Exception {
        assertEquals("failed 4000", pay());

        AliPay.setPaidForTest(true);
        assertEquals("paid 9000", pay());
    }
}
