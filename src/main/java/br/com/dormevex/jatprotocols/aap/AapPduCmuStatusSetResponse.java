/*
 * Describes the status-set response PDU with subtype 16. After an empty flag set come the request
 * id, the request Gmn and the status.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.LongValue;

public class AapPduCmuStatusSetResponse extends AapPduClass
{
	public AapPduCmuStatusSetResponse()
	{
		super(16);
	}	

	/**
	 * Declares no bits, so none of the fields below can be made optional.
	 */
	public static final class Flags extends FlagSet
	{
	}
	
	protected final Flags Flags1 = new Flags();
	protected final NestedField m_flags1 = new NestedField(Flags1);
	public final LongValue RequestId = new LongValue(0L);
	public final LongValue RequestGmn = new LongValue(0L);
	public final LongValue RequestStatus = new LongValue(0L);
}
