package br.com.dormevex.jatprotocols.aap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** AapPduClass.createNew builds every PDU that CommManager's handler map dispatches. */
public class AapPduClassTest {

    @Test
    public void createNewBuildsEveryHandledSubtype() {
        // The subtypes of CommManager's pduHandlers map.
        int[] subtypes = { 1, 103, 37, 5, 6, 9, 10, 42, 40, 47, 56, 57, 83, 84, 93, 94, 81 };
        for (int subtype : subtypes) {
            AapPduClass pdu = AapPduClass.createNew(subtype);
            assertEquals(subtype, pdu.getPduSubtype());
            byte[] bytes = pdu.format();
            AapPduClass copy = AapPduClass.createNew(subtype);
            copy.parse(bytes);
            assertArrayEquals("subtype " + subtype, bytes, copy.format());
        }
    }
}
