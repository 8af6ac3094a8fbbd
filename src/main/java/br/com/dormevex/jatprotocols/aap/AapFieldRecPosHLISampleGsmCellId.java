package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagGuard;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.LongValue;
import unnamed.ShortValue;
import unnamed.SizeLimit;
import unnamed.UnsignedByteValue;

/**
 * Contains GSM Cell ID data. An AAP field containing higher level position
 * interface data. The specific interface used depends on the configuration of
 * the position source hardware. This interface uses the cell ID.
 */
public class AapFieldRecPosHLISampleGsmCellId extends AapFieldRecPosHLISampleClass {
    /// Minimum value the RxLevel can accept 
    public static final int MIN_RX_LEVEL_VALUE = -110;
    /// Maximum value the RxLevel can accept 
    public static final int MAX_RX_LEVEL_VALUE = -48;
    /// Maximum value the TimingAdvance can accept 
    public static final int MAX_TIMING_ADVANCE_VALUE = 63;
    /// Invalid TimingAdvance value 
    public static final int INVALID_TIMING_ADVANCE_VALUE = 0xFF;
    /// Length of the Plmn field in bytes 
    public static final int PLMN_FIELD_LENGTH = 3;
    
    //---- Fields -----------------------------------------------------------**''
    
    /** Flags */
    public final GsmCellIdFlags Flags1 = new GsmCellIdFlags();
    /** Flags field */
    protected final FlagsField m_flagsField = new FlagsField(Flags1);
    /// Mobile Network Code plus Mobile Country Code 
    public final PlmnField Plmn = new AapFieldRecPosHLISampleGsmCellId.PlmnField(new FlagGuard(Flags1.plmnFlag));
    /// Location Area Code of the current Cell 
    public final ShortValue Lac = new ShortValue(0, new FlagGuard(Flags1.lacFlag));
    /// A unique number that identifies the current Cell within the LAC 
    public final LongValue CellId = new LongValue(0L, new FlagGuard(Flags1.cellIdFlag));
    /** Timing Advance. Valid values are between: [0-63].
     * Value 0xFF represents undefined. */
    public final UnsignedByteValue TimingAdvance = new UnsignedByteValue(INVALID_TIMING_ADVANCE_VALUE, new FlagGuard(Flags1.timingAdvanceFlag));
    ///Receive signal level in dBm, absolute value. When set as input by the user, this value is negated
    public final UnsignedByteValue RxLevel = new UnsignedByteValue(Math.abs(MIN_RX_LEVEL_VALUE), new FlagGuard(Flags1.rxLevelFlag)) {
		// Callers pass the signed dBm level; only its magnitude is stored, so -75 and 75 both
		// store 75.
		@Override
		public void setValue(Object value){
			// This cast throws ClassCastException unless the value is a Short.
			setAbsoluteRxLevel((Short)value);
		}
		
		@Override
    	public Short getValue(){
			// The stored magnitude is returned negated, so a stored 110 reads back as -110 dBm,
			// the MIN_RX_LEVEL_VALUE.
			return((short)-super.getValue().shortValue());
		}

		// No clamping to the range -110 to -48 happens here; any Short magnitude is accepted.
		public void setAbsoluteRxLevel(Short value){
			// Math.abs of Short.MIN_VALUE is still negative once cast back to short.
			super.setValue(new Short((short)Math.abs(value.shortValue())));
		}
	};

    //---- Flags ------------------------------------------------------------**''
    
    /** Message flags */
    public static final class GsmCellIdFlags extends Flags {
        /**
         * Each bit number is a position in the flags byte; a set bit makes the guarded field
         * present on the wire.
         */
        public final BooleanFlag flag7 = new BooleanFlag(this, 7);
        public final BooleanFlag rxLevelFlag = new BooleanFlag(this, 5);
        public final BooleanFlag timingAdvanceFlag = new BooleanFlag(this, 4);
        public final BooleanFlag cellIdFlag = new BooleanFlag(this, 3);
        public final BooleanFlag lacFlag = new BooleanFlag(this, 2);
        public final BooleanFlag plmnFlag = new BooleanFlag(this, 1);
    }
    
    //---- Plmn -------------------------------------------------------------**''
    
    /** Plmn field */
    public final class PlmnField extends BytesValue {
        /**
         * The PLMN is always exactly 3 bytes, with zero bytes as the default, encoded as
         * ISO-8859-1 and limited to that size.
         */
        public PlmnField(Guard guard){
            super(PLMN_FIELD_LENGTH, new byte[PLMN_FIELD_LENGTH], "ISO-8859-1", guard, new SizeLimit(PLMN_FIELD_LENGTH));
        }
    }
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldRecPosHLISampleGsmCellId(){
        // Type 1 is the GSM cell ID case that createNew matches.
        super(1);
    }
}
