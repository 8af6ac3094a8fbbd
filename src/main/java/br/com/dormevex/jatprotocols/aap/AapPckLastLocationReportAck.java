package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.ShortValue;

/**
 * Server message to acknowledge the position and session control report.
 * PacketType: 611
 */
public class AapPckLastLocationReportAck extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''

    /** - Last location report acknowledge flags */
    public final LastLocationReportAckFlags Flags1 = new LastLocationReportAckFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /** - Message status, refer to the Message Status section for further information. */
    public final ShortValue Status = new ShortValue(0);
    
    //---- LastLocationReportAckFlags ---------------------------------------**''
    
    /** Last location report acknowledge flags */
    public static final class LastLocationReportAckFlags extends Flags {
		/**
		 * Only bits 0, 1 and 7 are declared; Status is always present.
		 */
		public final BooleanFlag flag0 = new BooleanFlag(this, 0);
		public final BooleanFlag flag1 = new BooleanFlag(this, 1);
		public final BooleanFlag flag7 = new BooleanFlag(this, 7);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''

    public AapPckLastLocationReportAck(){
        // 611 matches the createNew factory.
        super(611);
    }
}
