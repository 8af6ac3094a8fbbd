/*
 * Builds the clock-sync request packet (type 120): a flag byte whose bit 7 gates Position, then a
 * sync type byte and the sync payload, both always present. The payload's setValue copies the new
 * object's sync type into m_syncType before storing it, so the two stay consistent.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.FlagCondition;
import unnamed.ObjectValue;
import unnamed.UInt8Value;

public class AapPckSyncClockRequest extends AapPckClass {
    public static final class SyncClockRequestFlag1Bits extends ByteBitfield {
        public final BooleanFlag positionPresent= new BooleanFlag( this /* base */ , 7 ); /* bit # */
    }
    public final SyncClockRequestFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public final ObjectValue Position;
    protected final UInt8Value     m_syncType;
    public final ObjectValue SyncPayload;

    public AapPckSyncClockRequest() {
        super(120);
        Flags1  = new SyncClockRequestFlag1Bits();
        m_flags1 = new BitfieldValue(Flags1);
        Position    = new ObjectValue(new AapFieldPosition(), new FlagCondition(Flags1.positionPresent));
        m_syncType  = new UInt8Value(1);
        // Casting to AapFieldSyncClockReqClass rejects other classes with ClassCastException
        // before m_syncType is touched; the type is copied first, then the payload is stored.
        SyncPayload = new ObjectValue( new AapFieldSyncClockReqSimple() ) {
            @Override public void setValue(final Object obj) {
                applySyncType((AapFieldSyncClockReqClass)obj);
            }
            public void applySyncType(final AapFieldSyncClockReqClass obj) {
                m_syncType.setNumber( obj.getSyncType());
                super.setValue(obj);
            }
        };
    }

}
