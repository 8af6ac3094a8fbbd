/*
 * Describes the group-member operation request PDU with subtype 55. After an empty flag set it
 * holds a request id, an operation id, one entity as a type and id, and a second entity type
 * followed by a list of ids.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;

public class AapPduGroupMemberOperRequest extends AapPduClass
{
	public AapPduGroupMemberOperRequest()
	{
		super(55);
	}

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1	= new Flags();
	protected final NestedField m_flags1		= new NestedField(Flags1);
	public final LongValue RequestId		= new LongValue(0L);
	public final IntValue OperationId		= new IntValue(0);
	public final SmallIntValue EntityType1		= new SmallIntValue(0);
	public final LongValue EntityId1		= new LongValue(0L);
	public final SmallIntValue EntityType2		= new SmallIntValue(0);
	/**
	 * A list of Long values, built with a LongValue(0L) argument. One request can therefore name
	 * several second entities of the type EntityType2.
	 */
	public final PropertyValueList<Long> EntityId2List = new PropertyValueList<>(-3, Long.class, new LongValue(0L));
}
