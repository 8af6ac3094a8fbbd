package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.ChannelField;
import unnamed.FlagCondition;
import unnamed.FlagSet;
import unnamed.FlagsField;
import unnamed.NestedField;
import unnamed.StructField;

/**
 * UC_LOCATION (class 33): the position of a unit, with optional channel and addresses.
 */
public class AapPduUcLocation extends AapPduClass {
    /**
     * Passes 33, the PDU class ID of UC_LOCATION.
     */
    public AapPduUcLocation() {
        super(33);
    }

    /**
     * Must stay above the fields whose FlagConditions read these flags.
     */
    public final Flags Flags1 = new Flags();
    /**
     * Declared first, so all four flags are known before the guarded fields are parsed.
     */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final ChannelField TransmissionChannel = new ChannelField();
    /**
     * The channel is on the wire only while bit 3 is set.
     */
    protected final NestedField m_transmissionChannel = new NestedField(TransmissionChannel, new FlagCondition(Flags1.transmissionChannelFlag));

    /**
     * The source comes before the destination on the wire, though its flag bit is higher.
     */
    public final AapFieldAddress SourceAddress = new AapFieldAddress(new FlagCondition(Flags1.sourceAddressFlag));
    public final AapFieldAddress DestAddress = new AapFieldAddress(new FlagCondition(Flags1.destAddressFlag));

    /**
     * The position is always present.
     */
    public final StructField Position = new StructField(new AapFieldPosition());

    /**
     * Special flags; bit 1 guards nothing here.
     */
    public static final class Flags extends FlagSet {
        public final BooleanFlag destAddressFlag = new BooleanFlag(this, 0);
        /**
         * Keeps bit 1 taken, so the bits of the other flags stay where they are.
         */
        public final BooleanFlag flag1 = new BooleanFlag(this, 1);
        public final BooleanFlag sourceAddressFlag = new BooleanFlag(this, 2);
        public final BooleanFlag transmissionChannelFlag = new BooleanFlag(this, 3);
    }
}
