/*
 * Abstract base for clock-synchronization request fields. Each one carries a numeric sync type
 * that a subclass passes up through the constructor. The static createNew maps a type number to a
 * new subclass instance built with its defaults, and getSyncType returns the number stored at
 * construction.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.UnknownTypeException;

/**
 * Data transmitted from a client during clock synchronization (see
 * [Clock synchronization]).
 */
public abstract class AapFieldSyncClockReqClass
       extends GenericPacketFieldClass {
	//---- Constructor(s) ---------------------------------------------------**''

    public AapFieldSyncClockReqClass(int syncType, Guard guard){
        super(AapPckClass.AAP_ENDIANESS, guard);
        m_syncType = syncType;
    }

    public AapFieldSyncClockReqClass(int syncType){
        this(syncType, null);
    }
    
    //---- SyncType ---------------------------------------------------------**''

	/** Factory method for this field! */
	public static AapFieldSyncClockReqClass createNew(int syncType){
        AapFieldSyncClockReqClass field = null;
        
        switch (syncType){
        // Simple NTP like clock sync
        case 1: field = new AapFieldSyncClockReqSimple(); break;
        }
        
        // Only type 1 is mapped. Any other number leaves field null and ends in an
        // UnknownTypeException naming that number, so callers never get null back.
        if (field == null)
            throw new UnknownTypeException("Can't create a AapPacket with type " + syncType + "!");
        
        return field;
    }

    private int m_syncType;

    public int getSyncType(){
        return(m_syncType);
    }
}
