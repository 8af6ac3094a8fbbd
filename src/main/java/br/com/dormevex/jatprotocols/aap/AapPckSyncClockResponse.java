/*
 * Builds the clock-sync response packet (type 121): a flag byte whose named bits 0, 1 and 7 are
 * all spare, a status, a sync type byte and a sync payload. None of these values is conditional.
 * Setting the payload copies its sync type into m_syncType before storing it.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.ObjectValue;
import unnamed.UInt16Value;
import unnamed.UInt8Value;

public class AapPckSyncClockResponse extends AapPckClass {
    public static final class SyncClockResponseFlag1Bits extends ByteBitfield {
        public final BooleanFlag flag0Spare= new BooleanFlag( this /* base */ , 0 ); /* bit # */
        public final BooleanFlag flag1Spare= new BooleanFlag( this /* base */ , 1 ); /* bit # */
        public final BooleanFlag flag7Spare= new BooleanFlag( this /* base */ , 7 ); /* bit # */
    }
    public final SyncClockResponseFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public final UInt16Value  Status;
    protected final UInt8Value     m_syncType;
    public final ObjectValue SyncPayload;

    public AapPckSyncClockResponse() {
        super(121);
        Flags1  = new SyncClockResponseFlag1Bits();
        m_flags1 = new BitfieldValue(Flags1);
        Status  = new UInt16Value(0);
        m_syncType =  new UInt8Value(1);
        // Only AapFieldSyncClockResClass objects are accepted; the cast throws for anything else
        // before m_syncType changes, and the type is written before the payload.
        SyncPayload = new ObjectValue( new AapFieldSyncClockResSimple() ) {
            @Override public void setValue(final Object obj) {
                applySyncType((AapFieldSyncClockResClass)obj);
            }
            public void applySyncType(final AapFieldSyncClockResClass obj) {
                m_syncType.setNumber(obj.getSyncType());
                super.setValue(obj);
            }
        };
    }

}
