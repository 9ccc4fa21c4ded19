/*
 * Checks ServerResponse's reading of the server's JSON envelope of status, data and an optional
 * code, as a plain JUnit test without Robolectric. Status "1" is success, while "3" and "0" are
 * not. getDataObject maps a named object inside data onto a model, and on a failure answer it
 * throws MessageException carrying the data text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallefen.framework.business.model.AreaModel;

import org.json.JSONException;
import org.junit.Test;

public class ServerResponseTest {

    @Test
    public void statusOneAloneIsSuccessAndDataIsParsedIntoTheModel() throws Exception {
        // The Area object sits under data and is named by the first argument to getDataObject.
        ServerResponse ok = new ServerResponse("{\"status\":\"1\",\"data\":{\"Area\":{\"AreaId\":\"310100\",\"AreaName\":\"Shanghai\",\"IsHotCity\":1}}}");
        assertTrue(ok.isSuccess());
        AreaModel area = ok.getDataObject("Area", AreaModel.class);
        assertEquals("310100", area.AreaId);
        // A JSON number fills the Integer field.
        assertEquals(Integer.valueOf(1), area.IsHotCity);
        // An answer without code leaves the field null.
        assertNull(ok.code);
        assertNull("an empty object is no model", new ServerResponse("{\"status\":\"1\",\"data\":{\"Area\":{}}}").getDataObject("Area", AreaModel.class));
        assertFalse(new ServerResponse("{\"status\":\"3\",\"data\":\"login first\"}").isSuccess());
    }

    @Test
    public void failureCarriesTheDataTextAsTheMessage() throws Exception {
        // The code is read even from a failure answer.
        ServerResponse no = new ServerResponse("{\"status\":\"0\",\"data\":\"Coupon already obtained\",\"code\":\"60002\"}");
        assertEquals("60002", no.code);
        try {
            no.getDataObject("Area", AreaModel.class);
            fail("a failure answer gives no data");
        } catch (MessageException e) {
            assertEquals("Coupon already obtained", e.getMessage());
        }
    }

    @Test(expected = JSONException.class)
    public void anAnswerWithoutStatusIsRefused() throws Exception {
        // The constructor parses at once and rejects an envelope with no status.
        new ServerResponse("{\"data\":\"x\"}");
    }
}
