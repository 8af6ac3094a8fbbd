/*
 * Describes the form-version request PDU with subtype 41. After an empty flag set it holds a
 * request id, a query type, a form group id and a form id.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.LongValue;
import unnamed.IntValue;

public class AapPduFormVersionRequest extends AapPduClass
{
	public AapPduFormVersionRequest()
	{
		super(41);
	}

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1		= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final LongValue RequestId			= new LongValue(0L);
	/**
	 * Comes before the two ids, and FormGroupId precedes FormId here, which is the reverse of the
	 * association list request.
	 */
	public final IntValue QueryType			= new IntValue(0);
	public final LongValue FormGroupId			= new LongValue(0L);
	public final LongValue FormId				= new LongValue(0L);
}
