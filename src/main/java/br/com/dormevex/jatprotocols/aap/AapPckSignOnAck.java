/*
 * Builds the sign-on acknowledgement packet (type 11). Bit 7 of Flags1 (syncPresent) decides
 * whether the Flags2 byte is present, and bit 0 of Flags2 decides whether the sync type byte and
 * SyncPayload are present. The remaining values are unconditional. SyncPayload's setValue copies
 * the payload's sync type into m_syncType before storing it, while AuthInfoResponse has no
 * matching type byte.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.Clock;
import unnamed.DateTimeValue;
import unnamed.FlagCondition;
import unnamed.ObjectValue;
import unnamed.UInt16Value;
import unnamed.UInt32Value;
import unnamed.UInt8Value;

public class AapPckSignOnAck extends AapPckClass {
    /**
     * Bits 0 to 5 are spare, bit 6 is not named, and only bit 7 gates anything.
     */
    public static final class SignOnAckFlag1Bits extends ByteBitfield {
        public final BooleanFlag flag0Spare= new BooleanFlag( this /* base */ , 0 ); /* bit # */
        public final BooleanFlag flag1Spare= new BooleanFlag( this /* base */ , 1 ); /* bit # */
        public final BooleanFlag flag2Spare                = new BooleanFlag( this /* base */ , 2 ); /* bit # */
        public final BooleanFlag flag3Spare                = new BooleanFlag( this /* base */ , 3 ); /* bit # */
        public final BooleanFlag flag4Spare                = new BooleanFlag( this /* base */ , 4 ); /* bit # */
        public final BooleanFlag flag5Spare                = new BooleanFlag( this /* base */ , 5 ); /* bit # */
        public final BooleanFlag syncPresent               = new BooleanFlag( this /* base */ , 7 ); /* bit # */
    }
    public final SignOnAckFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public static final class SignOnAckFlag2Bits extends ByteBitfield {
        public final BooleanFlag syncTypePresent= new BooleanFlag( this /* base */ , 0 ); /* bit # */
    }
    public final SignOnAckFlag2Bits Flags2;
    protected final BitfieldValue m_flags2;

    public final UInt8Value PacketFamily;
    public final UInt32Value MaxPacketSize;
    public final DateTimeValue ReceivedPacketTime;
    public final UInt16Value ReceivedSeqNumber;
    public final UInt16Value Status;
    public final UInt32Value SignOnExpiration;
    public final UInt8Value MinAuthTypeSupported;
    protected final UInt8Value m_syncType;
    public final ObjectValue SyncPayload;
    public final ObjectValue AuthInfoResponse;

    public AapPckSignOnAck() {
        super(11);
        Flags1  = new SignOnAckFlag1Bits();
        m_flags1 = new BitfieldValue(Flags1);
        Flags2  = new SignOnAckFlag2Bits();
        // Flags2 is read or written only when syncPresent is set, so the sync type and payload are
        // reachable only through both flags.
        m_flags2 = new BitfieldValue(Flags2, new FlagCondition(Flags1.syncPresent));
        PacketFamily  = new UInt8Value(1);
        MaxPacketSize  = new UInt32Value(0L);
        // The default time is the construction time of the packet object.
        ReceivedPacketTime  = new DateTimeValue(Clock.now());
        ReceivedSeqNumber  = new UInt16Value(0);
        Status  = new UInt16Value(0);
        SignOnExpiration  = new UInt32Value(0L);

        MinAuthTypeSupported  = new UInt8Value(0);
        // Defaults to 1 and shares its condition with SyncPayload, so both appear or are absent
        // together.
        m_syncType =  new UInt8Value( 1, new FlagCondition(Flags2.syncTypePresent) );
        // setValue accepts only AapFieldSyncClockResClass; any other class throws
        // ClassCastException and leaves the type byte and payload unchanged.
        SyncPayload = new ObjectValue( new AapFieldSyncClockResSimple(), new FlagCondition(Flags2.syncTypePresent))  {
            @Override
            public void setValue(final Object obj) {
                applySyncType((AapFieldSyncClockResClass)obj);
            }

            public void applySyncType(final AapFieldSyncClockResClass obj) {
                m_syncType.setNumber(obj.getSyncType());
                super.setValue(obj);
            }
        };

        // A plain ObjectValue: replacing its payload updates no type number.
        AuthInfoResponse  = new ObjectValue( new AapFieldAuthTypeResClearText() );
    }

}
