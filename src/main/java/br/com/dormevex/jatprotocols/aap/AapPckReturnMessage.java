package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.ListValue;

/**
 * Server message to send one or more PDUs to the client. In response to a
 * "Get Message" packet. PDUs sent as a response to the "GetMessage" packet
 * should be ACKNOWLEDGED by the client.
 * 
 * PacketType: 211
 */
public class AapPckReturnMessage extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''
    
	/** - Return message flags */
    public final ReturnMessageFlags Flags1 = new ReturnMessageFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
	/** - Pdu list */
    public final ListValue PduList = new ListValue(-2);
    
    //---- ReturnMessageFlags -----------------------------------------------**''
    
    /** Return message flags */
    public static final class ReturnMessageFlags extends Flags {
		/**
		 * No field here is guarded by these bits; PduList is always encoded.
		 */
		public final BooleanFlag flag0 = new BooleanFlag(this, 0);
		public final BooleanFlag flag1 = new BooleanFlag(this, 1);
		public final BooleanFlag flag2 = new BooleanFlag(this, 2);
		public final BooleanFlag flag3 = new BooleanFlag(this, 3);
		public final BooleanFlag flag7 = new BooleanFlag(this, 7);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapPckReturnMessage(){
        // 211 matches the createNew factory.
        super(211);
    }
}
