package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.ShortValue;

/**
 * This packet is used to send arbitrary information and error reports to and
 * from the client. It also serves as an acknowledgement in response to Sign On
 * and Signoff messages. PacketType: 199
 */
public class AapPckGenericInfoResponse extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''
    
    /** - Generic information flags */
    public final GenericInfoResponseFlags Flags1 = new GenericInfoResponseFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /**
     * - Message status, refer to the Message Status section for further information.
     * This field could be used by the client to indicate what initialization
     * settings (e.g. baud rates) were implemented.
     */
    public final ShortValue Status = new ShortValue(0);
    
    //---- GenericInfoResponseFlags -----------------------------------------**''
    
    /** Generic information response flags */
    public static final class GenericInfoResponseFlags extends Flags {
		/**
		 * Only bits 0 and 1 are declared.
		 */
		public final BooleanFlag flag0 = new BooleanFlag(this, 0);
		public final BooleanFlag flag1 = new BooleanFlag(this, 1);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapPckGenericInfoResponse(){
        // 199 is also listed in getPacketType and createNew.
        super(199);
    }
}
