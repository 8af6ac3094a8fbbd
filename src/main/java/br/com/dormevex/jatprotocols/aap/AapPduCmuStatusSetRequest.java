/*
 * Describes the status-set request PDU with subtype 15. It contains an empty flag set, a request
 * id, a one-bit reason set, an operation code and a target address. None of its fields is
 * optional.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.LongValue;
import unnamed.IntValue;
import unnamed.BooleanFlag;

public class AapPduCmuStatusSetRequest extends AapPduClass
{
	public AapPduCmuStatusSetRequest()
	{
		super(15);
	}	

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1	= new Flags();
	public final NestedField m_flags1		= new NestedField(Flags1);
	public final LongValue RequestId		= new LongValue(0L);
	/**
	 * A separate flag set whose only member, ReasonCode, is bit 0. It is wrapped in m_reason just
	 * as Flags1 is wrapped in m_flags1.
	 */
	public static final class Reason extends FlagSet
	{
		public final BooleanFlag ReasonCode = new BooleanFlag(this, 0);
	}
	public final Reason Reason		= new Reason();
	protected final NestedField m_reason		= new NestedField(Reason);
	public final IntValue Operation		= new IntValue(0);
	public final AapFieldAddress UcAddress = new AapFieldAddress();
}
