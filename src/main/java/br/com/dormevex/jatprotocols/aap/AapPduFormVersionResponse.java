/*
 * Describes the form-version response PDU with subtype 42. It holds an empty flag set, a request
 * id and Gmn, a status, and a list of AapFieldRecFormGroupVersion records.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.SmallIntValue;
import unnamed.LongValue;

public class AapPduFormVersionResponse extends AapPduClass
{
	public AapPduFormVersionResponse()
	{
		super(42);
	}

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1		= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final LongValue RequestId			= new LongValue(0L);
	public final LongValue RequestGmn			= new LongValue(0L);
	public final SmallIntValue RequestStatus		= new SmallIntValue(0);
	/**
	 * Unlike the association list in subtype 44, this list has no FlagCondition.
	 */
	public final PropertyValueList FormGroupVersionList = new PropertyValueList(-2, AapFieldRecFormGroupVersion.class);
}
