/*
 * Builds the sign-on packet (type 10). A 32-bit Flags1 word holds two-bit ranges and presence
 * bits, and each optional value is tied to its bit through a FlagCondition. SyncPayload and
 * AuthPayload override setValue to cast the new payload and copy its type number into m_syncType
 * or m_authType before storing it. This keeps each type byte matched to the payload object it
 * describes. AuthPayload, m_authType and PacketFamily are always present.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.IntBitFlags;
import unnamed.BitRange;
import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.FlagCondition;
import unnamed.ObjectValue;
import unnamed.UInt16Value;
import unnamed.UInt32Value;
import unnamed.UInt8Value;

public class AapPckSignOn extends AapPckClass {
    /**
     * Bits 3 to 4, 5 to 6 and 14 to 15 are two-bit ranges (0 to 3); bits 8 to 11, 13, 16 and 17
     * gate optional values; bits 0 to 2, 7, 12 and those above 17 are not named.
     */
    public static final class SignOnFlag1Bits extends IntBitFlags {
        public final BitRange versionBits  = new BitRange( this /* base */ , 3,4 );
        public final BitRange packetFamilyBits    = new BitRange( this /* base */ , 5,6 );
        public final BooleanFlag positionPresent      = new BooleanFlag( this /* base */ , 8 ); /* bit # */
        public final BooleanFlag osVersionPresent     = new BooleanFlag( this /* base */ , 9 ); /* bit # */
        public final BooleanFlag appVersionPresent    = new BooleanFlag( this /* base */ , 10 ); /* bit # */
        public final BooleanFlag hwVersionPresent     = new BooleanFlag( this /* base */ , 11 ); /* bit # */
        public final BooleanFlag syncTypePresent      = new BooleanFlag( this /* base */ , 13 ); /* bit # */
        public final BitRange authTypeBits= new BitRange( this /* base */ , 14,15 );
        public final BooleanFlag maxPacketSizePresent = new BooleanFlag( this /* base */ , 16 ); /* bit # */
        public final BooleanFlag maxPduCountPresent  = new BooleanFlag( this /* base */ , 17 ); /* bit # */
    }
    public final SignOnFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;
    /**
     * Starts at 0 and changes only through AuthPayload.setValue, which writes the payload's auth
     * type number into it.
     */
    protected final UInt8Value     m_authType;

    public final UInt16Value    MaxPduCountToReceive;
    public final UInt32Value   MaxPacketSizeToReceive;
    public final UInt8Value    PacketFamily;
    public final ObjectValue Position;
    public final UInt32Value   OsVersion;
    public final UInt32Value   AppVersion;
    public final UInt32Value   HwVersion;
    protected final UInt8Value     m_syncType;
    public final ObjectValue SyncPayload;
    /**
     * The only value field here that is not final, so the reference itself can be replaced after
     * construction.
     */
    public ObjectValue AuthPayload;

    public AapPckSignOn() {
        super(10);

        Flags1  = new SignOnFlag1Bits();
        m_flags1 = new BitfieldValue(Flags1);
        m_authType     = new UInt8Value(0);

        MaxPduCountToReceive = new UInt16Value(0, new FlagCondition(Flags1.maxPduCountPresent));
        MaxPacketSizeToReceive = new UInt32Value(0L, new FlagCondition(Flags1.maxPacketSizePresent));
        // Defaults to 1 and is an unconditional byte, separate from packetFamilyBits in Flags1.
        PacketFamily    = new UInt8Value(1);
        Position        = new ObjectValue(new AapFieldPosition(), new FlagCondition(Flags1.positionPresent));
        OsVersion       = new UInt32Value(0L, new FlagCondition(Flags1.osVersionPresent));
        AppVersion      = new UInt32Value(0L, new FlagCondition(Flags1.appVersionPresent));
        HwVersion       = new UInt32Value(0L, new FlagCondition(Flags1.hwVersionPresent));
        // Shares syncTypePresent with SyncPayload, so the type byte and its payload are either
        // both present or both absent.
        m_syncType      = new UInt8Value(1, new FlagCondition(Flags1.syncTypePresent));
        // A value of the wrong class fails the cast with ClassCastException before anything is
        // stored, and null reaches obj.getSyncType() and throws NullPointerException.
        SyncPayload     = new ObjectValue( new AapFieldSyncClockReqSimple(), new FlagCondition(Flags1.syncTypePresent) ) {
            @Override
            public void setValue(final Object obj) {
                applySyncType((AapFieldSyncClockReqClass)obj);
            }

            public void applySyncType(final AapFieldSyncClockReqClass obj) {
                // The type number is updated before the payload, so the two are never out of step
                // once setValue returns.
                m_syncType.setNumber(obj.getSyncType());
                super.setValue(obj);
            }
        };
        // Unconditional payload that defaults to the clear-text request; its setValue keeps
        // m_authType equal to the payload's auth type.
        AuthPayload    = new ObjectValue( new AapFieldAuthTypeReqClearText() ) {
            @Override
            public void setValue(final Object obj) {
                applyAuthType((AapFieldAuthTypeReqClass)obj);
            }

            public void applyAuthType(final AapFieldAuthTypeReqClass obj) {
                m_authType.setNumber( obj.getAuthType());
                super.setValue(obj);
            }
        };
    }

}
