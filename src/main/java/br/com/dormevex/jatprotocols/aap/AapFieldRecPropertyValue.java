package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.DataStream;
import unnamed.FlagGuard;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.ShortValue;
import unnamed.SizeLimit;

/**
 * Contains data to transfer the property value: PropertyId; (optionally) IndexId 
 * and PropErrorCode; and PropertyValue (the contents of the PropertyValue field 
 * depend on the PacketType of the AAP Message and the PropertyId value).
 */
public class AapFieldRecPropertyValue extends GenericPacketFieldClass {
    /**
     * A short-form value is at most 255 bytes; a long-form value is at most 4294967295 bytes, the
     * full unsigned 32-bit range.
     */
    public static final long PROPERTY_MAX_SHORT_SIZE = 0xFF;
    public static final long PROPERTY_MAX_LONG_SIZE = 0xFFFFFFFFL;
    
    //---- Fields -----------------------------------------------------------**''
    
    /** Property Status Flags */
    public final PropertyValueFlags Flags1 = new PropertyValueFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /// Property identifier 
    public final ShortValue PropertyId = new ShortValue(0);
    /** This field is optional. It holds the index value of the identifier. */
    public final ShortValue IndexId = new ShortValue(0, new FlagGuard(Flags1.indexIdFlag));
    /** This field is optional, its default value is zero. A zero value means
     * there is no error. */
    public final ShortValue PropErrorCode = new ShortValue(0, new FlagGuard(Flags1.propErrorCodeFlag));
    /** Property value */
    public final BytesValue PropertyValue = new BytesValue(-1, new byte[0], "ISO-8859-1", new SizeLimit(PROPERTY_MAX_SHORT_SIZE, true, false)) {
        //---- Methods ------------------------------------------------------**''
        /** Selects the long or short length encoding depending on the long size flag */
        public final void updateSizeLimit(){
            // longSizeFlag has to be set before parse or setValue, because it chooses the width of
            // the length prefix and the byte limit.
            if (Flags1.longSizeFlag.isSet()) {
				((SizeLimit)getSizeLimit()).setLimit(PROPERTY_MAX_LONG_SIZE);
				// Length type -3 goes with the long limit and -1 with the short one; the two are
				// always switched together.
				setLengthType(-3);
			}else{
				((SizeLimit)getSizeLimit()).setLimit(PROPERTY_MAX_SHORT_SIZE);
				setLengthType(-1);
			}
		}

		public void setPropertyBytes(byte[] bytes){
			// The limit is refreshed before storing, so the bytes are checked against the current
			// flag state.
			updateSizeLimit();
			super.setValue(bytes);
		}

		@Override
		public void format(DataStream stream){
			// Format does not refresh the limit; it uses the mode from the last setValue or parse.
			super.format(stream);
		}

		@Override
        public void parse(DataStream stream){
			// Flags1 comes earlier in the stream, so its long-size bit is already parsed when this
			// runs.
			updateSizeLimit();
			super.parse(stream);
		}
		
		@Override
        public void setValue(Object value){
			// Values that are not byte arrays fail with ClassCastException.
			setPropertyBytes((byte[])value);
		}
	};
    
    //---- PropertyValueFlags -----------------------------------------------**''
    
    /** Property Value Flags */
    public static final class PropertyValueFlags extends Flags {
		/**
		 * Bit 2 switches between the 1-byte and 4-byte length encodings of PropertyValue.
		 */
		public final BooleanFlag longSizeFlag = new BooleanFlag(this, 2);
		public final BooleanFlag indexIdFlag = new BooleanFlag(this, 1);
		public final BooleanFlag propErrorCodeFlag = new BooleanFlag(this, 0);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldRecPropertyValue(Guard guard){
        super(AapPckClass.AAP_ENDIANESS, guard);
    }
    
    public AapFieldRecPropertyValue(){
        this(null);
    }
}
