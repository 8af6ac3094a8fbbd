package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BooleanFlag;
import unnamed.FlagGuard;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.ShortValue;

/**
 * Contains the property status: PropertyId, (optionally) IndexId and PropErrorCode.
 */
public class AapFieldRecPropertyStatus extends GenericPacketFieldClass {
    //---- Fields -----------------------------------------------------------**''
    
    /// PropertyStatusFlags 
    public final PropertyStatusFlags Flags1 = new PropertyStatusFlags();
    /// Flags field 
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /// Property identifier 
    public final ShortValue PropertyId = new ShortValue(0);
    /// This field is optional. It holds the index value of the identifier. 
    public final ShortValue IndexId = new ShortValue(0, new FlagGuard(Flags1.indexIdFlag));
    /** This field is optional, its default value is zero. A zero value means
     * there is no error. */
    public final ShortValue PropErrorCode = new ShortValue(0, new FlagGuard(Flags1.propErrorCodeFlag));
    
    //---- PropertyStatusFlags ----------------------------------------------**''
    
    /// Property Status Flags 
    public static final class PropertyStatusFlags extends Flags {
		/**
		 * Bit 1 guards IndexId and bit 0 guards PropErrorCode; PropertyId has no guard and is
		 * always encoded.
		 */
		public final BooleanFlag indexIdFlag = new BooleanFlag(this, 1);
		public final BooleanFlag propErrorCodeFlag = new BooleanFlag(this, 0);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldRecPropertyStatus(Guard guard){
        // A null guard (from the no-argument constructor) means the record is always present.
        super(AapPckClass.AAP_ENDIANESS, guard);
    }
    
    public AapFieldRecPropertyStatus(){
        this(null);
    }
}
