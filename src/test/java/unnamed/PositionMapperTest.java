/*
 * Round-trips a stored position through PositionMapper. The mapped AAP position field and the
 * send-location packet are formatted to bytes, parsed into fresh objects and checked field by
 * field. A history row with nothing set must still map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.jatprotocols.aap.AapFieldPosition;
import br.com.dormevex.jatprotocols.aap.AapPckSendLocation;

import java.util.Date;

import org.junit.Test;

/** A stored position turned into the AAP position field and the send-location packet, and parsed back. */
public class PositionMapperTest {

    @Test
    public void storedPositionParsesBackFromBytes() {
        BusPositionHistory stored = new BusPositionHistory();
        stored.setLatitude(-23550000);
        stored.setLongitude(-46633000);
        stored.setPositionTime(new Date(1700000000000L));
        stored.setSpeed(537);
        stored.setHeading(90.0f);
        stored.setAging(12);
        stored.setReason(3);

        AapFieldPosition copy = new AapFieldPosition();
        // Formatting and then parsing makes the check cover the byte encoding, not just the
        // mapper's in-memory values.
        copy.parse(PositionMapper.historyToFieldPosition(stored).format());
        assertEquals(-23550000, copy.Latitude.toInt());
        assertEquals(-46633000, copy.Longitude.toInt());
        assertEquals(new Date(1700000000000L), copy.PosDateTime.getValue());
        // A stored speed of 537 comes back as 53.0 here and as 53 in the packet; heading 90 comes
        // back as the coded value 4.
        assertEquals(53.0, copy.SpeedInfo.getSpeed(), 0.0);
        assertEquals(Short.valueOf((short) 3), copy.ReportReason.getValue());
        assertEquals(Integer.valueOf(12), copy.PosAging.getValue());
        assertEquals(4, copy.DirectionIgnition.heading.get());

        AapPckSendLocation location = new AapPckSendLocation();
        location.parse(PositionMapper.historyToSendLocation(stored).format());
        assertEquals(1, location.Header.protocolId.get());
        assertEquals(-23550000, location.Latitude.toInt());
        assertEquals(-46633000, location.Longitude.toInt());
        assertEquals(new Date(1700000000000L), location.PosDateTime.getValue());
        assertEquals(Short.valueOf((short) 53), location.Speed.getValue());
        assertEquals(Short.valueOf((short) 3), location.ReportReason.getValue());
        // The mapped packet carries no odometer or hourmeter data.
        assertFalse(location.OdoHourmeterInfo.odoHourmeterPresent.isSet());
    }

    @Test
    public void storedPositionWithoutSpeedMapsToSpeedZero() {
        // With no values set on the history row, the speed maps to 0 rather than failing on the
        // missing value.
        assertEquals(0.0, PositionMapper.historyToFieldPosition(new BusPositionHistory()).SpeedInfo.getSpeed(), 0.0);
    }
}
