/*
 * Describes the form-operation response PDU with subtype 40. Its layout matches the propagation
 * PDU for subtype 47, except that RequestId comes before RequestGmn and a RequestStatus is added
 * at the end. Every field is unconditional.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.BytesValue;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;

public class AapPduFormOperationResponse extends AapPduClass
{
	public AapPduFormOperationResponse()
	{
		super(40);
	}

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1		= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final LongValue RequestId			= new LongValue(0L);
	/**
	 * Pairs the caller's RequestId with a Gmn, which is the identifier the propagation PDU uses on
	 * its own.
	 */
	public final LongValue RequestGmn			= new LongValue(0L);
	public final SmallIntValue FormOperationId		= new SmallIntValue(0);
	/**
	 * The Old... values sit in front of their current counterparts in the same order as in
	 * AapPduFormOperationPropagation.
	 */
	public final LongValue OldFormId			= new LongValue(0L);
	public final LongValue FormId				= new LongValue(0L);
	public final LongValue FormGroupId			= new LongValue(0L);
	public final IntValue OldFormType			= new IntValue(0);
	public final IntValue FormType			= new IntValue(0);
	public final SmallIntValue OldFormNumber		= new SmallIntValue(0);
	public final SmallIntValue FormNumber			= new SmallIntValue(0);
	public final SmallIntValue FormVersion			= new SmallIntValue(0);
	public final SmallIntValue FormReplyNumber		= new SmallIntValue(0);
	public final SmallIntValue FormScopeNumber		= new SmallIntValue(0);
	public final BytesValue FormCategory = new BytesValue(-2, new byte[0], "ISO-8859-1");
	public final BytesValue FormDefinition = new BytesValue(-2, new byte[0], "ISO-8859-1");
	/**
	 * Placed after both byte fields, so it is the last value of the PDU.
	 */
	public final SmallIntValue RequestStatus		= new SmallIntValue(0);
}
