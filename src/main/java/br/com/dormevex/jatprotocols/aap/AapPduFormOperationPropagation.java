/*
 * Describes the form-operation propagation PDU with subtype 47. It is identified by RequestGmn and
 * has no request id. It carries both the previous and the current form id, type and number, so a
 * receiver can see what changed. It also carries the version, reply, scope, category and
 * definition. All of its fields are unconditional.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.BytesValue;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;

public class AapPduFormOperationPropagation extends AapPduClass
{
	public AapPduFormOperationPropagation()
	{
		super(47);
	}	

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1		= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final LongValue RequestGmn			= new LongValue(0L);
	public final SmallIntValue FormOperationId		= new SmallIntValue(0);
	/**
	 * Each Old... field comes just before its current counterpart. OldFormId precedes FormId,
	 * OldFormType precedes FormType, and OldFormNumber precedes FormNumber.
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
	/**
	 * The category and the definition are both byte fields with ISO-8859-1 text and empty
	 * defaults.
	 */
	public final BytesValue FormCategory = new BytesValue(-2, new byte[0], "ISO-8859-1");
	public final BytesValue FormDefinition = new BytesValue(-2, new byte[0], "ISO-8859-1");
}
