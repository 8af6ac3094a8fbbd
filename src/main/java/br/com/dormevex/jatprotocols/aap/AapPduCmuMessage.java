/*
 * Describes the message PDU with subtype 1 as an ordered set of field objects. A 32-bit flag word
 * comes first, and most of the later fields carry a FlagCondition that ties them to one bit of
 * that word. A field is present only when its bit is set. Setting a Has... flag is therefore what
 * makes the matching value part of the PDU, and clearing it leaves the value out even if it has
 * been assigned.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.NestedField;
import unnamed.StructField;
import unnamed.IntBitFlags;
import unnamed.BytesValue;
import unnamed.DateTimeValue;
import unnamed.SmallIntValue;
import unnamed.LongValue;
import unnamed.IntValue;
import unnamed.BooleanFlag;
import unnamed.BitField;
import unnamed.LengthLimit;
import unnamed.ChannelField;
import unnamed.Clock;

public class AapPduCmuMessage extends AapPduClass
{
	public AapPduCmuMessage()
	{
		super(1);
	}	

	/**
	 * Used three times in the Tag field: as its size, as the length of its default buffer, and as
	 * its length limit. Changing it keeps all three in step.
	 */
	public static final int TAG_FIELD_LENGTH = 10;
	
	// Bit flags telling which optional fields are present
	public static final class Flags extends IntBitFlags
	{
		/**
		 * Each flag is addressed by its bit number, counting from 0. Bits 31 down to 16 are mostly
		 * single flags. Priority spans bits 23 to 25 and Sequence spans bits 8 to 15, so writing
		 * these fields must not overlap the single flags around them. Bits 0 to 5 are not
		 * declared.
		 */
		public final BooleanFlag Urgent = new BooleanFlag(this, 31);
		public final BooleanFlag HasPosition = new BooleanFlag(this, 30);
		public final BooleanFlag HasForm = new BooleanFlag(this, 29);
		public final BooleanFlag HasSourceAddress = new BooleanFlag(this, 28);
		public final BooleanFlag HasDestAddress = new BooleanFlag(this, 27);
		public final BooleanFlag HasProximity = new BooleanFlag(this, 26);
		public final BitField Priority = new BitField(this, 23, 25);
		public final BooleanFlag HasSubject = new BooleanFlag(this, 22);
		public final BooleanFlag HasReplyGmn = new BooleanFlag(this, 21);
		public final BooleanFlag HasTag = new BooleanFlag(this, 20);
		public final BooleanFlag Encrypted = new BooleanFlag(this, 19);
		public final BooleanFlag HasSessionId = new BooleanFlag(this, 18);
		public final BooleanFlag Acknowledge = new BooleanFlag(this, 17);
		public final BooleanFlag Broadcast = new BooleanFlag(this, 16);
		public final BitField Sequence = new BitField(this, 8, 15);
		public final BooleanFlag HasGmn = new BooleanFlag(this, 7);
		public final BooleanFlag HasTransmissionChannel = new BooleanFlag(this, 6);
	}
	
	/**
	 * Must be declared before every field that builds a FlagCondition from it. Java runs field
	 * initializers in textual order, so if this field were moved lower, Flags1 would still be null
	 * when those conditions are built, and a NullPointerException would follow.
	 */
	public final Flags Flags1			= new Flags();
	protected final NestedField m_flags1			= new NestedField(Flags1);
	public final ChannelField TransmissionChannel = new ChannelField();
	/**
	 * This is the only optional field placed before MessageType. It depends on bit 6 of the flag
	 * word above.
	 */
	protected final NestedField m_transmissionChannel = new NestedField(TransmissionChannel, new FlagCondition(Flags1.HasTransmissionChannel));
	public final SmallIntValue MessageType			= new SmallIntValue(0);
	/**
	 * The default timestamp is taken from Clock.now() when the object is constructed, not when it
	 * is sent. A PDU that is kept and reused keeps its first time unless the caller sets it again.
	 */
	public final DateTimeValue DateTimeTrans		= new DateTimeValue(Clock.now());
	public final LongValue MessageId			= new LongValue(0L);
	public final LongValue Gmn					= new LongValue(0L, new FlagCondition(Flags1.HasGmn));
	public final LongValue ReplyGmn			= new LongValue(0L, new FlagCondition(Flags1.HasReplyGmn));
	public final StructField Position			= new StructField(new AapFieldPosition(), new FlagCondition(Flags1.HasPosition));
	/**
	 * FormGroup, FormNumber, FormVersion and FormType share the single HasForm flag. All four are
	 * included or left out together.
	 */
	public final LongValue FormGroup			= new LongValue(0L, new FlagCondition(Flags1.HasForm));
	public final LongValue FormNumber			= new LongValue(0L, new FlagCondition(Flags1.HasForm));
	public final LongValue FormVersion			= new LongValue(0L, new FlagCondition(Flags1.HasForm));
	public final IntValue FormType			= new IntValue(0, new FlagCondition(Flags1.HasForm));
	public final AapFieldAddress SourceAddress = new AapFieldAddress(new FlagCondition(Flags1.HasSourceAddress));
	public final AapFieldAddress DestAddress = new AapFieldAddress(new FlagCondition(Flags1.HasDestAddress));
	public final AapFieldProximity Proximity = new AapFieldProximity(new FlagCondition(Flags1.HasProximity));
	/**
	 * By default the Tag holds a zeroed buffer of TAG_FIELD_LENGTH bytes. Bit 20 decides whether
	 * it is present.
	 */
	public final BytesValue Tag = new BytesValue(TAG_FIELD_LENGTH, new byte[TAG_FIELD_LENGTH], "ISO-8859-1", 
			new FlagCondition(Flags1.HasTag),
			new LengthLimit(TAG_FIELD_LENGTH));
	/**
	 * Unlike the fixed-size Tag, the Subject has no fixed length. Its limit is Byte.MAX_VALUE * 2
	 * + 1, which is 127 * 2 + 1 = 255.
	 */
	public final BytesValue Subject		= new BytesValue(-1, new byte[0], "ISO-8859-1", 
			new FlagCondition(Flags1.HasSubject),
			new LengthLimit(Byte.MAX_VALUE * 2 + 1, true, false));
	/**
	 * Besides the flag word, MessageType, DateTimeTrans and MessageId, this is one of the few
	 * fields with no FlagCondition.
	 */
	public final BytesValue Payload		= new BytesValue(-3, new byte[0], "ISO-8859-1");
	/**
	 * Comes after Payload even though its flag, bit 18, sits between flags for fields declared
	 * much earlier. Field order follows declaration order, not bit order.
	 */
	public final LongValue SessionId			= new LongValue(0L, new FlagCondition(Flags1.HasSessionId));
}
