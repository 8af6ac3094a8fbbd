/*
 * Builds the read-confirmation packet, passing 0 to the base constructor. It carries a header byte
 * (protocolId 1 and readConfirmationFlag set at construction), a one-byte flag value, the read
 * time, latitude and longitude bitfields, direction and ignition bits, a speed byte and the 32-bit
 * ReadGmn. None of its values carries a presence condition.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitRange;
import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.Clock;
import unnamed.DateTimeValue;
import unnamed.DirectionIgnitionBits;
import unnamed.FieldLayout;
import unnamed.LatitudeBits;
import unnamed.LongitudeBits;
import unnamed.UInt32Value;
import unnamed.UInt8Value;

@FieldLayout(inheritSuperFields=false)
public class AapPckSendReadConfirmation extends AapPckClass {
    private final static int SEND_READ_CONFIRMATION_PROTOCOL_ID = 1;

    /**
     * Header byte: bits 5 to 7 hold the protocol id, bit 4 is readConfirmationFlag, and bits 0 to
     * 3 are spare.
     */
    public static final class ReadConfirmationHeaderBits extends ByteBitfield {
        public final BitRange protocolId   = new BitRange( this /* base */ , 5/*start*/ , 7/*end*/ ); /* bit # */
        public final BooleanFlag readConfirmationFlag= new BooleanFlag( this /* base */ , 4/*bit#*/ ); /* bit # */
        public final BitRange headerSpare   = new BitRange( this /* base */ , 0/*start*/ , 3/*end*/ ); /* bit # */
    }

    /**
     * Exposes the whole byte as one range, so callers set or read all eight flag bits as a single
     * number.
     */
    public static final class ReadConfirmationFlagBits extends ByteBitfield {
        /**
         * Bits 0 to 7, the whole one-byte bitfield.
         */
        public final BitRange flagsValue   = new BitRange( this /* base */ , 0/*start*/ , 7/*end*/ ); /* bit # */
    }

    public final ReadConfirmationHeaderBits Header;
    protected final BitfieldValue m_header;
    public final ReadConfirmationFlagBits Flags;
    protected final BitfieldValue m_flags;

    public final DateTimeValue ReadTime;
    public final LatitudeBits Latitude;
    protected final BitfieldValue m_latitude;
    public final LongitudeBits Longitude;
    protected final BitfieldValue m_longitude;
    public final DirectionIgnitionBits DirectionIgnition;
    protected final BitfieldValue m_dirIgnition;
    public final UInt8Value SpeedInfo;
    public final UInt32Value ReadGmn;

    public AapPckSendReadConfirmation() {
        super(0);
        Header  = new ReadConfirmationHeaderBits();
        m_header  = new BitfieldValue(Header);
        Flags  = new ReadConfirmationFlagBits();
        m_flags  = new BitfieldValue(Flags);

        // The header values are fixed only after the bitfields exist; they form the defaults that
        // a freshly built packet formats.
        Header.protocolId.set(SEND_READ_CONFIRMATION_PROTOCOL_ID);
        Header.readConfirmationFlag.set(true);

        // The default read time is the construction time of the packet object.
        ReadTime  = new DateTimeValue(Clock.now());
        Latitude = new LatitudeBits();
        m_latitude = new BitfieldValue(Latitude);
        Longitude = new LongitudeBits();
        m_longitude = new BitfieldValue(Longitude);
        DirectionIgnition  = new DirectionIgnitionBits();
        m_dirIgnition = new BitfieldValue(DirectionIgnition);
        // SpeedInfo and ReadGmn both start at 0 until set.
        SpeedInfo  = new UInt8Value(0);
        ReadGmn = new UInt32Value( 0L );
   }

}
