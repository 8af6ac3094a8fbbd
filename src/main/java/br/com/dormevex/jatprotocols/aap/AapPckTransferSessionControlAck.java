/*
 * Builds the transfer session control acknowledgement packet (type 811). Status is always present,
 * and the other values depend on statusBits, on Status equalling 0 and on sessionIdBits. Traced
 * through the conditions: status 1 or 3 with Status 0 brings SessionId. If sessionIdBits is also
 * 0, Username, Password and URL follow as well. Md5Hash needs status 3, Status 0 and sessionIdBits
 * 0, and any nonzero Status brings none of them. urlBits is declared but read by no condition.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitRange;
import unnamed.BitRangeCondition;
import unnamed.BitfieldValue;
import unnamed.BytesValue;
import unnamed.CompositeCondition;
import unnamed.FieldValueCondition;
import unnamed.ShortBitfield;
import unnamed.SizeSpec;
import unnamed.UInt16Value;
import unnamed.UInt32Value;

public class AapPckTransferSessionControlAck extends AapPckClass {
    /**
     * Three two-bit or three-bit ranges: status in bits 0 to 2, session id in bits 3 to 4, url in
     * bits 5 to 6.
     */
    public static final class TransferSessionControlAckFlag1Bits extends ShortBitfield {
    	public final BitRange statusBits = new BitRange(this /*base*/, 0, 2); /*bit #*/
    	public final BitRange sessionIdBits = new BitRange(this /*base*/, 3, 4); /*bit #*/
    	public final BitRange urlBits = new BitRange(this /*base*/, 5, 6); /*bit #*/
    }
    public final TransferSessionControlAckFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public final UInt16Value Status;
    public final UInt32Value SessionId;
    // Shared presence condition of Username, Password and URL
    private final CompositeCondition m_condUserPassUrl;
    public final BytesValue Username;
    public final BytesValue Password;
    public final BytesValue URL;
    public final BytesValue Md5Hash;

	public AapPckTransferSessionControlAck() {
		super( 811 );

		Flags1 = new TransferSessionControlAckFlag1Bits();
		m_flags1 = new BitfieldValue( Flags1 );
		Status = new UInt16Value( 0 );
		// The FieldValueCondition reads the Status value, so it relies on Status already holding
		// its parsed number when the condition is evaluated.
		SessionId = new UInt32Value( 0L, new CompositeCondition( new CompositeCondition.Builder( new BitRangeCondition( Flags1.statusBits, 1 ) ).or( new BitRangeCondition( Flags1.statusBits, 3 ) ) ).and( new FieldValueCondition( Status, 0 ) ) );
		// The SessionId condition with the added requirement that sessionIdBits equals 0; for
		// example, status 1, Status 0 and sessionIdBits 0 make all three strings present.
		m_condUserPassUrl = new CompositeCondition( new CompositeCondition.Builder( new BitRangeCondition( Flags1.statusBits, 1 ) ).or( new BitRangeCondition( Flags1.statusBits, 3 ) ) ).and( new FieldValueCondition( Status, 0 ) ).and( new BitRangeCondition( Flags1.sessionIdBits, 0 ) );
		Username = new BytesValue( -1, new byte[]{}, "ISO-8859-1", m_condUserPassUrl, new SizeSpec( 255L, true, false ) );
		Password = new BytesValue( -1, new byte[]{}, "ISO-8859-1", m_condUserPassUrl, new SizeSpec( 255L, true, false ) );
		URL = new BytesValue( -2, new byte[]{}, "ISO-8859-1",m_condUserPassUrl, new SizeSpec( 65535L, true, false ) );
		// Narrower than the shared condition: status 1 is excluded, so Md5Hash appears only for
		// status 3 with Status 0 and sessionIdBits 0.
		Md5Hash = new BytesValue( -1, new byte[]{}, "ISO-8859-1", new CompositeCondition( new BitRangeCondition( Flags1.statusBits, 3 ) ).and( new FieldValueCondition( Status, 0 ) ).and( new BitRangeCondition( Flags1.sessionIdBits, 0 ) ), new SizeSpec( 255L, true, false ) );
	}
}
