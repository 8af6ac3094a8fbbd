/*
 * Describes the form-operation request PDU with subtype 39. It has the same form fields as the
 * propagation and response PDUs but no Old... values, no FormVersion and no Gmn. It starts with a
 * request id after an empty flag set.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.BytesValue;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;

public class AapPduFormOperationRequest extends AapPduClass
{
	public AapPduFormOperationRequest()
	{
		super(39);
	}	

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1		= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final LongValue RequestId			= new LongValue(0L);
	/**
	 * Names the form operation to perform. The same field appears in the propagation and response
	 * PDUs.
	 */
	public final SmallIntValue FormOperationId		= new SmallIntValue(0);
	public final LongValue FormId				= new LongValue(0L);
	public final LongValue FormGroupId			= new LongValue(0L);
	public final IntValue FormType			= new IntValue(0);
	public final SmallIntValue FormNumber			= new SmallIntValue(0);
	public final SmallIntValue FormReplyNumber		= new SmallIntValue(0);
	public final SmallIntValue FormScopeNumber		= new SmallIntValue(0);
	/**
	 * Both byte fields start empty and use ISO-8859-1 text.
	 */
	public final BytesValue FormCategory = new BytesValue(-2, new byte[0], "ISO-8859-1");
	public final BytesValue FormDefinition = new BytesValue(-2, new byte[0], "ISO-8859-1");
}
