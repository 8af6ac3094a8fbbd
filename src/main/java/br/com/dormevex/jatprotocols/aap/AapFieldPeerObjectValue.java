/*
 * Carries a peer object value: a flag byte, then Options, Type and AdmUnit, three length-limited
 * ISO-8859-1 byte values, an attribute list of identifications, and SessionId and Context.
 * Options, SessionId and Context each take a FlagCondition on their own bit of Flags1. The flag
 * byte therefore has to be set before formatting and read before those members are parsed.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LengthLimit;
import unnamed.LongValue;
import unnamed.PropertyValueList;

public class AapFieldPeerObjectValue extends GenericPacketFieldClass {
    public final ValueFlags Flags1 = new ValueFlags();
    protected final FlagsField m_flags1;
    public final IntValue Options;
    public final IntValue Type;
    public final LongValue AdmUnit;
    public final BytesValue Name;
    public final BytesValue Header;
    public final BytesValue Body;
    public final PropertyValueList AttributeList;
    public final LongValue SessionId;
    public final IntValue Context;

    public AapFieldPeerObjectValue(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        m_flags1 = new FlagsField(Flags1);
        Options = new IntValue(0, new FlagCondition(Flags1.optionsBit));
        Type = new IntValue(0);
        AdmUnit = new LongValue(0L);
        // Name is given a LengthLimit of 255, and Header and Body a LengthLimit of 65535; all
        // three start empty.
        Name = new BytesValue(-1,
                              new byte[0],
                              "ISO-8859-1",
                              new LengthLimit(255L, true, false));
        Header = new BytesValue(-2,
                                new byte[0],
                                "ISO-8859-1",
                                new LengthLimit(65535L, true, false));
        Body = new BytesValue(-3,
                              new byte[0],
                              "ISO-8859-1",
                              new LengthLimit(65535L, true, false));
        // Each attribute entry has the layout of AapFieldPeerObjectIdentification, so changing
        // that class changes every entry here.
        AttributeList = new PropertyValueList(-2,
                AapFieldPeerObjectIdentification.class);
        SessionId = new LongValue(0L, new FlagCondition(Flags1.sessionIdBit));
        Context = new IntValue(0, new FlagCondition(Flags1.contextBit));
    }

    public AapFieldPeerObjectValue() {
        this(null);        
    }

    /**
     * Bits 1, 2 and 3 gate Options, SessionId and Context; valueBit0 is named but gates nothing in
     * this class.
     */
    public static final class ValueFlags extends BitFlags8 {
        public final BooleanFlag valueBit0 = new BooleanFlag(this, 0);
        public final BooleanFlag optionsBit = new BooleanFlag(this, 1);
        public final BooleanFlag sessionIdBit = new BooleanFlag(this, 2);
        public final BooleanFlag contextBit = new BooleanFlag(this, 3);
    }
}
