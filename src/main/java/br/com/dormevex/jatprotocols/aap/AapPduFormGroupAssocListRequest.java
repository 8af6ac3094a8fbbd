/*
 * Describes the form-group association list request PDU with subtype 43. It holds an empty flag
 * set, a request id, a form id and a form group id, all fixed.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.LongValue;

public class AapPduFormGroupAssocListRequest extends AapPduClass
{
	public AapPduFormGroupAssocListRequest()
	{
		super(43);
	}	

	/**
	 * Declares no bits, so all three values below are always part of this PDU.
	 */
	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1 = new Flags();
	protected final NestedField m_flags1 = new NestedField(Flags1);
	public final LongValue RequestId = new LongValue(0L);
	public final LongValue FormId = new LongValue(0L);
	public final LongValue FormGroupId = new LongValue(0L);
}
