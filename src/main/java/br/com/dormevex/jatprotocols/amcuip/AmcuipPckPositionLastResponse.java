/*
 * Holds the 0x85 reply with the latest position. RequestStatus comes first, and all ten fields
 * after it carry a StatusDefault referencing RequestStatus with the value 0. Latitude and
 * Longitude default to -2147483648, which equals Integer.MIN_VALUE, while the other numeric fields
 * default to 0. Both date fields start at new Date(0L), the epoch instant. RequestStatus must stay
 * declared above those ten fields, since each initializer reads it.
 */
package br.com.dormevex.jatprotocols.amcuip;

import java.util.Date;

import unnamed.BitFlags;
import unnamed.BooleanFlag;
import unnamed.DateValue;
import unnamed.FlagsProperty;
import unnamed.LongValue;
import unnamed.ShortValue;
import unnamed.StatusDefault;
import unnamed.UnsignedByteValue;

public class AmcuipPckPositionLastResponse extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final PositionLastResponseFlags Flags1 = new PositionLastResponseFlags();
    /**
     * Flags1 only feeds this wrapper; the position fields below depend on RequestStatus rather
     * than on any flag bit.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: RequestStatus
    public final ShortValue RequestStatus = new ShortValue(0);
    // ----------------------------------------
    // Field: Latitude
    public final LongValue Latitude = new LongValue(
    //Default:
            -2147483648L,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Longitude
    public final LongValue Longitude = new LongValue(
    //Default:
            -2147483648L,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Altitude
    public final ShortValue Altitude = new ShortValue(
    //Default:
            0,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Time
    public final DateValue Time = new DateValue(
    //Default:
            new Date(0L),
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Speed
    public final ShortValue Speed = new ShortValue(
    //Default:
            0,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Heading
    public final ShortValue Heading = new ShortValue(
    //Default:
            0,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Aging
    public final LongValue Aging = new LongValue(
    //Default:
            0L,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: Accuracy
    public final ShortValue Accuracy = new ShortValue(
    //Default:
            0,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: LastUpdateTime
    public final DateValue LastUpdateTime = new DateValue(
    //Default:
            new Date(0L),
            // Ppty1:
            new StatusDefault(RequestStatus, 0));
    // ----------------------------------------
    // Field: SourceType
    public final UnsignedByteValue SourceType = new UnsignedByteValue(
    //Default:
            0,
            // Ppty1:
            new StatusDefault(RequestStatus, 0));

    /**
     * Bit 7 is the only named flag of this reply.
     */
    public static final class PositionLastResponseFlags extends BitFlags {

        public PositionLastResponseFlags() {
            super();
        }

        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckPositionLastResponse() {
        // 0x85 is the 0x05 request code with bit 0x80 set.
        super(0x85);
    }
}
