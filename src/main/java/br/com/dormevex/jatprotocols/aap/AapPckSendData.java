/*
 * Builds the send-data packet (type 1100), whose optional values are each tied to a presence bit
 * in Flags1 or Flags2 through a FlagCondition, so the flag bits decide which values are read or
 * written. Parsing Flags1 throws a PacketException when its version range differs from
 * AAP_PROTOCOL_VERSION. Formatting stamps that version first, then delegates to the base class.
 * While PacketSize is written it stores its stream position in m_packetSizePos, and after the base
 * format returns, the outer format seeks back there to write the final position. PduList's add and
 * remove overrides keep pduListPresent in step with whether the list holds any PDUs.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitRange;
import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.Clock;
import unnamed.DataStream;
import unnamed.DateTimeValue;
import unnamed.FieldLayout;
import unnamed.FlagCondition;
import unnamed.ObjectValue;
import unnamed.PacketException;
import unnamed.PduListValue;
import unnamed.ShortBitfield;
import unnamed.UInt16Value;
import unnamed.UInt32Value;

/**
 * Packet carrying a list of PDUs; each optional field is present only when its flag bit is set.
 */
@FieldLayout(inheritSuperFields=false)
public class AapPckSendData extends AapPckClass {
    /**
     * Holds the same 1100 that the constructor passes to super.
     */
    protected static final UInt16Value m_packetType = new UInt16Value( 1100 );

    /**
     * Sixteen-bit flag word: bits 0 to 7 gate the optional values, bits 8 to 11 are spare, and
     * bits 12 to 15 hold the protocol version, so it can range from 0 to 15.
     */
    public static final class Flags1Bits extends ShortBitfield {
        public final BooleanFlag flags2Present      = new BooleanFlag( this /* base */ , 0 ); /* bit # */
        public final BooleanFlag destAddressPresent = new BooleanFlag( this /* base */ , 1 ); /* bit # */
        public final BooleanFlag sourceAddressPresent = new BooleanFlag( this /* base */ , 2 ); /* bit # */
        public final BooleanFlag seqNumberEchoPresent = new BooleanFlag( this /* base */ , 3 ); /* bit # */
        public final BooleanFlag seqNumberPresent = new BooleanFlag( this /* base */ , 4 ); /* bit # */
        public final BooleanFlag datetimeTransPresent = new BooleanFlag( this /* base */ , 5 ); /* bit # */
        public final BooleanFlag pduListPresent     = new BooleanFlag( this /* base */ , 6 ); /* bit # */
        public final BooleanFlag positionPresent    = new BooleanFlag( this /* base */ , 7 ); /* bit # */
        public final BooleanFlag spareFlag8           = new BooleanFlag( this /* base */ , 8 ); /* bit # */
        public final BooleanFlag spareFlag9           = new BooleanFlag( this /* base */ , 9 ); /* bit # */
        public final BooleanFlag spareFlag10          = new BooleanFlag( this /* base */ , 10 ); /* bit # */
        public final BooleanFlag spareFlag11          = new BooleanFlag( this /* base */ , 11 ); /* bit # */
        public final BitRange protocolVersion   = new BitRange( this /* base */ , 12 , 15 ); /* bit # */
    }
    public Flags1Bits Flags1;

    /**
     * One-byte flag word in which bits 5 to 7 gate MaxPduCount, MaxPacketSize and PacketSize; bits
     * 0 to 2 are not named here.
     */
    public static final class Flags2Bits extends ByteBitfield {
        public final BooleanFlag flags2Spare3        = new BooleanFlag( this /* base */ , 3 ); /* bit # */
        public final BooleanFlag flags2Spare4        = new BooleanFlag( this /* base */ , 4 ); /* bit # */
        public final BooleanFlag maxPduCountPresent  = new BooleanFlag( this /* base */ , 5 ); /* bit # */
        public final BooleanFlag maxPacketSizePresent= new BooleanFlag( this /* base */ , 6 ); /* bit # */
        public final BooleanFlag packetSizePresent   = new BooleanFlag( this /* base */ , 7 ); /* bit # */
    }
    protected final BitfieldValue m_flags1;
    public Flags2Bits Flags2;
    protected final BitfieldValue m_flags2;

    public final ObjectValue Position;
    public final UInt16Value SeqNumber;
    public final UInt16Value SeqNumberEcho;
    public final AapFieldAddress SourceAddress;
    public final AapFieldAddress DestAddress;
    public final DateTimeValue DatetimeTrans;
    protected final UInt32Value PacketSize;
    public final UInt32Value MaxPacketSize;
    public final UInt16Value MaxPduCount;
    public final PduListValue PduList;

    public AapPckSendData() {
        super(1100);

        Flags1 = new Flags1Bits();
        m_flags1 = new BitfieldValue(Flags1) {
            @Override
            public void parse(DataStream stream) {
                super.parse(stream);
                // Runs after super.parse so the version range holds the bits just read; any
                // mismatch aborts the parse with the exception.
                if ( Flags1.protocolVersion.get() != AAP_PROTOCOL_VERSION ) {
                    throw new PacketException("Invalid protocol version: " + Flags1.protocolVersion.get() + "! Expected: 4!");
                }
            }
        };

        Flags2 = new Flags2Bits();
        // The Flags2 byte itself is present only when flags2Present is set, while the conditions
        // of the Flags2-gated values read the Flags2 bits directly.
        m_flags2 = new BitfieldValue(Flags2, new FlagCondition(Flags1.flags2Present));

        Position            = new ObjectValue(new AapFieldPosition(), new FlagCondition(Flags1.positionPresent));
        SeqNumber           = new UInt16Value(0, new FlagCondition(Flags1.seqNumberPresent));
        SeqNumberEcho       = new UInt16Value(0, new FlagCondition(Flags1.seqNumberEchoPresent));
        SourceAddress       = new AapFieldAddress(new FlagCondition(Flags1.sourceAddressPresent));
        DestAddress         = new AapFieldAddress(new FlagCondition(Flags1.destAddressPresent));
        // The default timestamp is taken when the packet object is built, not when it is
        // formatted.
        DatetimeTrans       = new DateTimeValue(Clock.now(), new FlagCondition(Flags1.datetimeTransPresent));

        // The value written here is a placeholder (0 unless set); the real number is patched in by
        // the outer format.
        PacketSize = new UInt32Value(0L, new FlagCondition(Flags2.packetSizePresent)) {
            @Override
            public void format(DataStream stream) {
                // Remember where the size goes so it can be filled in once the whole packet is written
                setPacketSizePos( AapPckSendData.this , stream.getPosition());
                super.format(stream);
            }
        };

        MaxPacketSize       = new UInt32Value(0L, new FlagCondition(Flags2.maxPacketSizePresent));
        MaxPduCount         = new UInt16Value(0, new FlagCondition(Flags2.maxPduCountPresent));
        // Overriding add and remove makes the presence flag follow the list, so adding a PDU is
        // enough to get the list serialized.
        PduList             = new PduListValue(-2, true,new FlagCondition(Flags1.pduListPresent)) {
            @Override
            public void addPdu(AapPduClass pduToAdd, long fieldAffinity) {
                super.addPdu(pduToAdd, fieldAffinity);
                Flags1.pduListPresent.set(true);
            }

            @Override
            public void removePdu(int index) {
                super.removePdu(index);
                // Clears the flag only when the last PDU is removed; with two PDUs, removing one
                // leaves the flag set.
                Flags1.pduListPresent.set(size() > 0);
            }
        };
    }

    public static void setPacketSizePos(final AapPckSendData self, final int pos) { self.m_packetSizePos = pos; }
    /**
     * Stays 0 until PacketSize is formatted; it is refreshed on every format that writes that
     * field.
     */
    private int m_packetSizePos = 0;

    @Override
    public void format(DataStream stream) {
        // Set before formatting so every packet written carries the version that parse accepts.
        Flags1.protocolVersion.set(AAP_PROTOCOL_VERSION);
        super.format(stream);

        // Example: if PacketSize was written at position 10 and formatting ends at 58, the stream
        // seeks to 10, writes 58 as an int, then returns to 58 so later writes append after the
        // packet.
        if ( Flags2.packetSizePresent.isSet() ) {
            // Go back, write the final packet size and return to the end
            int posAux = stream.getPosition();
            stream.setPosition( m_packetSizePos );
            stream.writeInt(posAux);
            stream.setPosition( posAux );
        }
    }
}
