/*
 * Abstract base for clock-synchronization response fields, mirroring the request base. A subclass
 * passes a numeric sync type up through the constructor, getSyncType returns it, and the static
 * createNew turns a type number into a new subclass instance with its default values.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.UnknownTypeException;

/**
 * Data transmitted from a client during clock synchronization (see
 * [Clock synchronization]).
 */
public abstract class AapFieldSyncClockResClass
       extends GenericPacketFieldClass {
	//---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldSyncClockResClass(int syncType, Guard guard){
        super(AapPckClass.AAP_ENDIANESS, guard);
        m_syncType = syncType;
    }
    
    public AapFieldSyncClockResClass(int syncType){
        this(syncType, null);
    }
    
    //---- SyncType ---------------------------------------------------------**''
    
	/** Factory method for this field! */
	public static AapFieldSyncClockResClass createNew(int syncType){
        AapFieldSyncClockResClass field = null;
        
        switch (syncType){
        // Simple NTP like clock sync
        case 1: field = new AapFieldSyncClockResSimple(); break;
        }
        
        // Type 1 is the only mapped number. Every other value leaves field null and throws
        // UnknownTypeException with that number, so a null result is never returned.
        if (field == null)
            throw new UnknownTypeException("Can't create a AapPacket with type " + syncType + "!");
        
        return field;
    }
    
    private int m_syncType;
    
    public int getSyncType(){
        return(m_syncType);
    }
}
