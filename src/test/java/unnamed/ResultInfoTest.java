/*
 * Feeds raw payment answers into ResultInfo's static fields and reads back the parsed status, the
 * 9000 and 6001 checks, and the toast message. The state is static, so each parse overwrites the
 * last and the assertions must follow the parse they check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ResultInfo reads Alipay's answer for AlipayProcessor: 9000 is paid, 6001 cancelled, anything else a failure
 * with a message for the toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultInfoTest {

    /**
     * rawResult has to be set before parseResult, which reads it from the static field.
     */
    private static void parse(String raw) {
        ResultInfo.rawResult = raw;
        ResultInfo.parseResult();
    }

    @Test
    public void theStatusDecidesPaidCancelledOrFailed() {
        // The raw answer is key={value} pairs separated by semicolons. Only the value of
        // resultStatus decides the checks.
        parse("resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"}");
        assertEquals("9000", ResultInfo.resultStatus);
        assertTrue(ResultInfo.isStatus9000());

        parse("resultStatus={6001};memo={cancelled};result={}");
        assertTrue(ResultInfo.isStatus6001());
        assertFalse(ResultInfo.isStatus9000());

        parse("resultStatus={4000};memo={order not paid};result={}");
        assertEquals("4000", ResultInfo.resultStatus);
        assertFalse(ResultInfo.isStatus9000() || ResultInfo.isStatus6001());
        assertFalse(ResultInfo.resultMsg.isEmpty());
    }

    @Test
    public void anEmptyOrUnknownAnswerIsAFailureWithTheGeneralMessage() {
        parse("resultStatus={4000};memo={};result={}");
        String failed = ResultInfo.resultMsg;
        parse("resultStatus={1234};memo={};result={}");
        String unknown = ResultInfo.resultMsg;
        // Status 4000 has its own message, different from the one given for an unknown status such
        // as 1234.
        assertNotEquals(failed, unknown);

        // An empty answer parses to an empty status and gets the same message as an unknown
        // status.
        parse("");
        assertEquals("", ResultInfo.resultStatus);
        assertFalse(ResultInfo.isStatus9000());
        assertEquals(unknown, ResultInfo.resultMsg);
    }
}
