/*
 * Describes the form-group association list response PDU with subtype 44. Unlike the request PDUs,
 * it puts RequestId and RequestGmn before its flag set. The flag set carries status bits and one
 * presence bit, and that presence bit decides whether the trailing list of
 * AapFieldRecFormGroupAssociation records is included.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.NestedField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.BooleanFlag;
import unnamed.BitField;
import unnamed.FlagCondition;

public class AapPduFormGroupAssocListResponse extends AapPduClass
{
	public AapPduFormGroupAssocListResponse()
	{
		super(44);
	}	

	public static final class Flags extends FlagSet
	{
		/**
		 * Covers bits 0 to 3. Bits 4 to 6 are left undeclared below the presence bit at 7.
		 */
		public final BitField StatusBits = new BitField(this, 0, 3);
		/**
		 * The list below is written and parsed only when this bit is set.
		 */
		public final BooleanFlag HasFormGroupAssocList = new BooleanFlag(this, 7);
	}
	
	public final LongValue RequestId			= new LongValue(0L);
	public final LongValue RequestGmn			= new LongValue(0L);
	public final Flags Flags1			= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final SmallIntValue ReqStatus			= new SmallIntValue(0);
	/**
	 * Every element of this list has the type AapFieldRecFormGroupAssociation. Because it depends
	 * on Flags1, it must stay below that declaration.
	 */
	public final PropertyValueList FormGroupAssocList = new PropertyValueList(-3, AapFieldRecFormGroupAssociation.class, new FlagCondition(Flags1.HasFormGroupAssocList));
}
