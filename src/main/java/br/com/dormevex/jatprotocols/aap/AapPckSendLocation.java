/*
 * Builds the location report packet, passing 0 to the base constructor. The packet carries a
 * header byte whose protocolId is fixed at 1 at construction, a timestamp, latitude and longitude
 * bitfields, a report reason, direction and ignition bits, speed, and an odometer or hourmeter
 * word. The last word is variable length: its custom format and parse handle only the top byte
 * unless bit 30 (odoHourmeterPresent) is set, in which case the lower bits are carried as well.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.IntBitFlags;
import unnamed.BitRange;
import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.Clock;
import unnamed.DataStream;
import unnamed.DateTimeValue;
import unnamed.DirectionIgnitionBits;
import unnamed.FieldLayout;
import unnamed.LatitudeBits;
import unnamed.LongitudeBits;
import unnamed.UInt8Value;

@FieldLayout(inheritSuperFields=false)
public class AapPckSendLocation extends AapPckClass {
    /**
     * Stored into bits 5 to 7 of the header byte.
     */
    private final static int SEND_LOCATION_PROTOCOL_ID = 1;
    public final SendLocationHeaderBits Header;
    protected final BitfieldValue m_header;

    public final DateTimeValue PosDateTime;
    public final LatitudeBits Latitude;
    protected final BitfieldValue m_latitude;
    public final LongitudeBits Longitude;
    protected final BitfieldValue m_longitude;
    public final UInt8Value ReportReason;
    public final DirectionIgnitionBits DirectionIgnition;
    protected final BitfieldValue m_dirIgnition;
    public final UInt8Value Speed;
    public final OdoHourmeterBits OdoHourmeterInfo;
    protected final BitfieldValue m_odoHourmeterInfo;

    /**
     * Header byte: bits 5 to 7 hold the protocol id (0 to 7), and bits 0 to 4 are spare.
     */
    public static final class SendLocationHeaderBits extends ByteBitfield {
        public final BitRange protocolId   = new BitRange( this /* base */ , 5/*start*/ , 7/*end*/ ); /* bit # */
        public final BitRange headerSpare   = new BitRange( this /* base */ , 0/*start*/ , 4/*end*/ ); /* bit # */
    }

    /**
     * Thirty-two-bit word: bit 30 says whether a value follows, bit 29 is hourmeterFlag, and bits
     * 0 to 28 hold the value; bit 31 is not named.
     */
    public static final class OdoHourmeterBits extends IntBitFlags {
        public final BooleanFlag odoHourmeterPresent  = new BooleanFlag( this /* base */ , 30 ); /* bit # */
        public final BooleanFlag hourmeterFlag        = new BooleanFlag( this /* base */ , 29 ); /* bit # */
        public final BitRange odoHourmeterValue   = new BitRange( this /* base */ , 0/*start*/ , 28/*end*/ ); /* bit # */
    }

    public AapPckSendLocation() {
        super(0);
        Header = new SendLocationHeaderBits();
        m_header = new BitfieldValue(Header);
        Header.protocolId.set(SEND_LOCATION_PROTOCOL_ID);

        PosDateTime = new DateTimeValue(Clock.now());
        Latitude = new LatitudeBits();
        m_latitude = new BitfieldValue(Latitude);
        Longitude = new LongitudeBits();
        m_longitude = new BitfieldValue(Longitude);
        ReportReason  = new UInt8Value(0);
        DirectionIgnition = new DirectionIgnitionBits();
        m_dirIgnition = new BitfieldValue(DirectionIgnition);
        Speed  = new UInt8Value(0);

        OdoHourmeterInfo = new OdoHourmeterBits();
        // The top byte is always sent; the lower three bytes only when odoHourmeterPresent is set
        m_odoHourmeterInfo = new BitfieldValue( OdoHourmeterInfo ) {
            @Override
            public void format(DataStream stream) {
                if ( OdoHourmeterInfo.odoHourmeterPresent.isSet() ) {
                    super.format(stream);
                } else {
                    // Masking with 0x70000000 keeps bits 28 to 30, and the shift moves them to
                    // bits 4 to 6 of one byte; with only hourmeterFlag set, 0x20000000 becomes
                    // 0x20.
                    stream.writeByte( (byte)((OdoHourmeterInfo.getBits()&0x70000000)>>24) );
                }
            }

            @Override
            public void parse(DataStream stream) {
                byte movingStopped = stream.readByte();
                // The first byte always fills the top eight bits with the lower bits zeroed, so
                // odoHourmeterPresent can be tested before deciding whether more bytes follow.
                OdoHourmeterInfo.setBits( movingStopped<<24 );
                if ( OdoHourmeterInfo.odoHourmeterPresent.isSet() ) {
                    byte oHourX = stream.readByte();
                    short oHourYZ = stream.readShort();
                    // Rebuilds the word from the three extra bytes; bytes 0x40 0x01 0x02 0x03 give
                    // 0x40010203, and the 0xFF and 0xFFFF masks stop sign extension from
                    // corrupting higher bits.
                    OdoHourmeterInfo.setBits( (oHourYZ & 0xFFFF) | ((oHourX & 0xFF)<<16) | (movingStopped<<24) );
                }
            }
        };
    }

}
