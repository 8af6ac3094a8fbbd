/*
 * Builds every PDU subtype that the handler map dispatches from its number alone, and checks that
 * a fresh instance parses the formatted bytes back to the same bytes. Two further tests cover
 * optional parts: a reason bit in a status-set request, and a form-group list response whose list
 * flag is clear.
 */
package br.com.dormevex.jatprotocols.aap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** AapPduClass.createNew builds every PDU that CommManager's handler map dispatches. */
public class AapPduClassTest {

    @Test
    public void createNewBuildsEveryHandledSubtype() {
        // The subtypes of CommManager's pduHandlers map.
        int[] subtypes = { 1, 103, 37, 5, 6, 9, 10, 42, 40, 47, 56, 57, 83, 84, 93, 94, 81 };
        // Each subtype is formatted with only its default values, so the defaults of each class
        // must survive parsing into a separate new instance.
        for (int subtype : subtypes) {
            AapPduClass pdu = AapPduClass.createNew(subtype);
            assertEquals(subtype, pdu.getPduSubtype());
            byte[] bytes = pdu.format();
            AapPduClass copy = AapPduClass.createNew(subtype);
            copy.parse(bytes);
            assertArrayEquals("subtype " + subtype, bytes, copy.format());
        }
    }

    @Test
    public void statusSetRequestCarriesItsReason() {
        AapPduCmuStatusSetRequest request = new AapPduCmuStatusSetRequest();
        request.Reason.ReasonCode.set(true);
        AapPduCmuStatusSetRequest copy = new AapPduCmuStatusSetRequest();
        copy.parse(request.format());
        assertTrue(copy.Reason.ReasonCode.isSet());
    }

    @Test
    public void formGroupAssocListResponseWithoutItsListParses() {
        // request id 1, request GMN 2, flags without the list bit, status 3
        byte[] bytes = { 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 3 };
        AapPduFormGroupAssocListResponse response = new AapPduFormGroupAssocListResponse();
        // Parsing from offset 0 returns 11 for these 11 bytes. The parser stops after the status
        // and reads no list when the flag is clear.
        assertEquals(bytes.length, response.parse(bytes, 0));
        assertEquals(Integer.valueOf(3), response.ReqStatus.getValue());
    }
}
