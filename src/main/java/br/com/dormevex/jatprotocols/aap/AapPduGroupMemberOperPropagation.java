/*
 * Describes the group-member operation propagation PDU with subtype 57. It is identified by
 * RequestGmn and carries an operation id and two entities, each given as a type followed by an id.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;

public class AapPduGroupMemberOperPropagation extends AapPduClass
{
	public AapPduGroupMemberOperPropagation()
	{
		super(57);
	}	

	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1			= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final LongValue RequestGmn			= new LongValue(0L);
	public final IntValue OperationId			= new IntValue(0);
	/**
	 * Each entity is a SmallIntValue type followed by a LongValue id. The second entity here is a
	 * single id, not a list as in the request PDU.
	 */
	public final SmallIntValue EntityType1			= new SmallIntValue(0);
	public final LongValue EntityId1			= new LongValue(0L);
	public final SmallIntValue EntityType2			= new SmallIntValue(0);
	public final LongValue EntityId2			= new LongValue(0L);
}
