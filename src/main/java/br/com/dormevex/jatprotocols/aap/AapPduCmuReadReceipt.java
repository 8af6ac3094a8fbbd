/*
 * Describes the read-receipt PDU with subtype 4. The flag set comes first and decides which of the
 * channel, position, original addresses and message id are included. ReadGmn and ReadDateTime
 * carry no condition.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.NestedField;
import unnamed.StructField;
import unnamed.FlagSet;
import unnamed.DateTimeValue;
import unnamed.LongValue;
import unnamed.BooleanFlag;
import unnamed.ChannelField;
import unnamed.Clock;

public class AapPduCmuReadReceipt extends AapPduClass
{
	public AapPduCmuReadReceipt()
	{
		super(4);
	}	

	public static final class Flags extends FlagSet
	{
		/**
		 * Bits 0 and 6 are not declared. Flag2 at bit 2 gates none of the fields below.
		 */
		public final BooleanFlag HasTransmissionChannel = new BooleanFlag(this, 1);
		public final BooleanFlag Flag2 = new BooleanFlag(this, 2);
		public final BooleanFlag HasMessageId = new BooleanFlag(this, 3);
		public final BooleanFlag HasOriginalDestAddress = new BooleanFlag(this, 4);
		public final BooleanFlag HasOriginalSourceAddress = new BooleanFlag(this, 5);
		public final BooleanFlag HasReadPosition = new BooleanFlag(this, 7);
	}
	
	public final Flags Flags1			= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final ChannelField TransmissionChannel = new ChannelField();
	/**
	 * Optional, and depends on bit 1 of the flag set declared just above.
	 */
	protected final NestedField m_transmissionChannel = new NestedField(TransmissionChannel, new FlagCondition(Flags1.HasTransmissionChannel));
	public final LongValue ReadGmn				= new LongValue(0L);
	/**
	 * Stamped with Clock.now() at construction.
	 */
	public final DateTimeValue ReadDateTime		= new DateTimeValue(Clock.now());
	public final StructField ReadPosition		= new StructField(new AapFieldPosition(), new FlagCondition(Flags1.HasReadPosition));
	/**
	 * Declared in source-then-destination order, although their flags are at bits 5 and 4. Field
	 * order follows declaration order, not bit order.
	 */
	public final AapFieldAddress OriginalSourceAddress = new AapFieldAddress(new FlagCondition(Flags1.HasOriginalSourceAddress));
	public final AapFieldAddress OriginalDestAddress = new AapFieldAddress(new FlagCondition(Flags1.HasOriginalDestAddress));
	public final LongValue MessageId			= new LongValue(0L, new FlagCondition(Flags1.HasMessageId));
}
