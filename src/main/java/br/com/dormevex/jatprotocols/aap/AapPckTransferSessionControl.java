/*
 * Builds the transfer session control packet (type 810), where the three-bit statusBits range of
 * Flags1 chooses which values follow. Traced through the conditions: status 2 brings Status,
 * SessionId and Md5Hash; status 3 brings only SessionId; status 4 brings Status and SessionId. Any
 * other status (0, 1, 5, 6 or 7) brings none of them. sessionIdBits is part of the flag word but
 * no condition reads it.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitRange;
import unnamed.BitRangeCondition;
import unnamed.BitfieldValue;
import unnamed.BytesValue;
import unnamed.CompositeCondition;
import unnamed.ShortBitfield;
import unnamed.UInt16Value;
import unnamed.UInt32Value;

public class AapPckTransferSessionControl extends AapPckClass {
    public static final class TransferSessionControlFlag1Bits extends ShortBitfield {
    	/**
    	 * statusBits spans bits 0 to 2, giving values 0 to 7; sessionIdBits spans bits 5 to 6.
    	 */
    	public final BitRange statusBits = new BitRange(this /*base*/, 0, 2); /*bit #*/
    	public final BitRange sessionIdBits = new BitRange(this /*base*/, 5, 6); /*bit #*/
    }
    public final TransferSessionControlFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public final UInt16Value Status;
    public final UInt32Value SessionId;
    public final BytesValue Md5Hash;

	public AapPckTransferSessionControl() {
		super(810);

		Flags1 = new TransferSessionControlFlag1Bits();
		m_flags1 = new BitfieldValue(Flags1);
		Status = new UInt16Value(0, new CompositeCondition(
			new BitRangeCondition(Flags1.statusBits, 2)).or(
				new BitRangeCondition(Flags1.statusBits, 4)));
		// SessionId is present for status 2, 3 or 4; a wider set than Status, which excludes 3.
		SessionId = new UInt32Value(0L, new CompositeCondition(new BitRangeCondition(Flags1.statusBits, 2)).or(
			new BitRangeCondition(Flags1.statusBits, 3)).or(
			new BitRangeCondition(Flags1.statusBits, 4)));
		Md5Hash = new BytesValue(-1, new byte[]{}, "ISO-8859-1", new BitRangeCondition(Flags1.statusBits, 2));
	}
}
