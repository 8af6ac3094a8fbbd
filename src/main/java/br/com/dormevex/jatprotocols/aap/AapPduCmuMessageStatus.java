/*
 * Describes the status PDU with subtype 3, which reports on a message by its Gmn. Unlike the
 * message PDU, it begins with a transmission channel that has no condition, and its flag set comes
 * second. Only DestAddress and Position depend on flags. The remaining fields carry no
 * FlagCondition.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.NestedField;
import unnamed.StructField;
import unnamed.FlagSet;
import unnamed.DateTimeValue;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;
import unnamed.BooleanFlag;
import unnamed.BitField;
import unnamed.ChannelField;
import unnamed.Clock;

public class AapPduCmuMessageStatus extends AapPduClass
{
	public AapPduCmuMessageStatus()
	{
		super(3);
	}	

	public static final class Flags extends FlagSet
	{
		/**
		 * StatusCode takes the two low bits, 0 and 1. The presence flags for DestAddress and
		 * Position follow at bits 2 and 3.
		 */
		public final BitField StatusCode = new BitField(this, 0, 1);
		public final BooleanFlag HasDestAddress = new BooleanFlag(this, 2);
		public final BooleanFlag HasPosition = new BooleanFlag(this, 3);
	}
	
	/**
	 * This channel has no FlagCondition, unlike the one in AapPduCmuMessage.
	 */
	public final ChannelField TransmissionChannel	= new ChannelField();
	protected final NestedField m_transmissionChannel = new NestedField(TransmissionChannel);
	public final Flags Flags1			= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	/**
	 * Relies on Flags1 being initialized on the lines above.
	 */
	public final AapFieldAddress DestAddress = new AapFieldAddress(new FlagCondition(Flags1.HasDestAddress));
	public final LongValue Gmn					= new LongValue(0L);
	public final SmallIntValue TransmissionStatus	= new SmallIntValue(0);
	public final ChannelField SourceTransmissionChannel = new ChannelField();
	protected final NestedField m_sourceTransmissionChannel = new NestedField(SourceTransmissionChannel);
	/**
	 * Defaults to the construction time from Clock.now().
	 */
	public final DateTimeValue StatusDateTime		= new DateTimeValue(Clock.now());
	public final IntValue TransmissionCounter = new IntValue(0);
	public final AapFieldAddress SourceAddress = new AapFieldAddress();
	public final LongValue DestCount			= new LongValue(0L);
	public final LongValue ReceiveDestCount	= new LongValue(0L);
	/**
	 * Position comes last even though its presence bit, 3, is checked together with DestAddress.
	 */
	public final StructField Position			= new StructField(new AapFieldPosition(), new FlagCondition(Flags1.HasPosition));
}
