/*
 * Encodes an HLI sample list, preceded by a flag byte and an optional global sample type. When
 * sampleTypePresent (bit 5) is set, GlobalSampleType is present and every sample is built with
 * that type. Otherwise each sample carries its own type byte in front of its body. The nested list
 * overrides format and parse to write or read a count byte and to choose between per-sample and
 * global typing. It reads Flags1 and GlobalSampleType from the enclosing instance, so both must be
 * set or parsed before the list.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BitsField;
import unnamed.BooleanFlag;
import unnamed.DataStream;
import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.IntValue;
import unnamed.MaxCount;
import unnamed.ObjectList;

public class AapFieldPosHLI extends GenericPacketFieldClass {
    public final HliFlags Flags1 = new HliFlags();
    protected final FlagsField m_fieldFlags1;
    public final IntValue GlobalSampleType;
    public final HliSampleList HLISampleList;

    public AapFieldPosHLI(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        m_fieldFlags1 = new FlagsField(Flags1);
        GlobalSampleType
            = new IntValue(1, new FlagCondition(Flags1.sampleTypePresent));
        HLISampleList = new HliSampleList();
    }

    public AapFieldPosHLI() {
        this(null);
    }

    public static final class HliFlags extends BitFlags8 {
        public final BooleanFlag sampleTypePresent = new BooleanFlag(this, 5);
        public final BooleanFlag hliBit4 = new BooleanFlag(this, 4);
        /**
         * Neither hliSampleFlags nor hliBit4 is read anywhere in this class.
         */
        public final BitsField hliSampleFlags = new BitsField(this, 0, 3);
    }

    /**
     * An inner, non-static class, so it can reach the enclosing Flags1 and GlobalSampleType;
     * MaxCount of 255 matches the single unsigned count byte.
     */
    public final class HliSampleList extends ObjectList<AapFieldRecPosHLISampleClass> {
        public HliSampleList() {
            super(
                  null,
                  new MaxCount(255));
        }

        @Override
        public void format(final DataStream outStream) {
            final Guard g = ensureFieldsLoaded();
            // When the guard returned by ensureFieldsLoaded exists and is disabled, nothing is
            // written, not even the count byte.
            if ( g != null && !g.isEnabled() ) {
                return;
            }
            // The size is written as one byte; for example, 3 samples write 0x03 followed by the
            // three samples.
            outStream.writeByte((byte) size());
            final boolean globalType = Flags1.sampleTypePresent.isSet();
            for (final AapFieldRecPosHLISampleClass samplePosHliClass : this) {
                // Each sample carries its own type byte unless a global type is set
                if ( !globalType ) {
                    // The type byte from getHLIType goes in front of the sample body, mirroring
                    // parse, which reads it before creating the sample.
                    outStream.writeByte((byte) samplePosHliClass.getHLIType());
                    samplePosHliClass.format(outStream);
                } else {
                    samplePosHliClass.format(outStream);
                }
            }
        }

        @Override
        public void parse(final DataStream inStream) {
            final Guard g = ensureFieldsLoaded();
            // A disabled guard leaves the stream untouched and the list as it was.
            if ( g != null && !g.isEnabled() ) {
                return;
            }
            // The count is read unsigned, giving 0 to 255 samples; a zero count adds nothing.
            final short count = inStream.readUnsignedByte();
            final boolean globalType = Flags1.sampleTypePresent.isSet();
            for ( int aux = 0; aux < count; aux++ ) {
                AapFieldRecPosHLISampleClass samplePosHliClass;

                if ( !globalType ) {
                    // Without a global type, each sample's leading type byte selects the concrete
                    // sample class through createNew.
                    samplePosHliClass
                        = AapFieldRecPosHLISampleClass.createNew(inStream.readUnsignedByte());
                } else {
                    // With a global type, GlobalSampleType must already hold its parsed value,
                    // because it picks the class for every sample.
                    samplePosHliClass = AapFieldRecPosHLISampleClass
                            .createNew(GlobalSampleType.getValue().shortValue());
                }
                samplePosHliClass.parse(inStream);
                add(samplePosHliClass);
            }
        }
    }
}
