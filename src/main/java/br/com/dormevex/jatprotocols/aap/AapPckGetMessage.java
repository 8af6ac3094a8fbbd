package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.FlagGuard;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.LongValue;
import unnamed.ShortValue;
import unnamed.StructValue;

/**
 * Client message to request that messages be returned. PDUs received in response
 * to this request should be ACKNOWLEDGED. PacketType: 210
 */
public class AapPckGetMessage extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''
    
	/** - GetMessageFlags */
    public final GetMessageFlags Flags1 = new GetMessageFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /** - Maximum number of messages to be returned */
    public final ShortValue MaxPduCount = new ShortValue(0, new FlagGuard(Flags1.maxPduCountFlag));
    /** - Requested maximum size of the message response */
    public final LongValue MaxPacketSize = new LongValue(0L, new FlagGuard(Flags1.maxPacketSizeFlag));
    /**
     * - Sequence number of the previously received packet. This field
     * is used to facilitate out of order packet reception. The client typically
     * sends the sequence number of the packet received out of order.
     */
    public final ShortValue PreviousSeqNumber = new ShortValue(0);
    /** - Position */
    public final StructValue Position = new StructValue(new AapFieldPosition(), new FlagGuard(Flags1.positionFlag));
    
    //---- GetMessageFlags --------------------------------------------------**''
    
    /** GetMessage flags */
    public static final class GetMessageFlags extends Flags {
		/**
		 * Bits 2, 3 and 4 decide whether MaxPduCount, MaxPacketSize and Position are encoded;
		 * PreviousSeqNumber is always present.
		 */
		public final BooleanFlag maxPduCountFlag = new BooleanFlag(this, 2);
		public final BooleanFlag maxPacketSizeFlag = new BooleanFlag(this, 3);
		public final BooleanFlag positionFlag = new BooleanFlag(this, 4);
		public final BooleanFlag flag5 = new BooleanFlag(this, 5);
		public final BooleanFlag flag7 = new BooleanFlag(this, 7);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapPckGetMessage(){
        // 210 matches case 210 in AapPckClass.createNew.
        super(210);
    }
}
