package br.com.dormevex.jatprotocols.aap;

import unnamed.DataStream;
import unnamed.StructRecord;
import unnamed.UnknownTypeException;

/** Abstract representation of specific position HLI sources. */
public abstract class AapFieldRecPosHLISampleClass extends StructRecord {
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldRecPosHLISampleClass(int hliType){
        // Sample records use the same big-endian order as the enclosing AAP packet.
        super(AapPckClass.AAP_ENDIANESS);
        m_hliType = hliType;
    }
    
    //---- High level interface (HLI) sample types ---------------------------**''
    
    /** Factory method for this field! */
    public static AapFieldRecPosHLISampleClass createNew(int hliType){
        // Type 1 is the only type with a concrete class; any other type ends in an exception,
        // never in a null return.
        AapFieldRecPosHLISampleClass sample = null;
        
        switch (hliType){
        // GSM cell ID
        case 1: sample = new AapFieldRecPosHLISampleGsmCellId(); break;
        }
        
        // An unknown type throws an UnknownTypeException carrying the rejected number, so callers can report
        // it.
        if (sample == null)
            throw new UnknownTypeException("Can't create an AapPosHLIType with type " + hliType + "!");
        
        return sample;
    }
    
    //---- Fields -----------------------------------------------------------**''
    
    /** High level interface type */
    private int m_hliType;
    
    /**
     * This returns the type given to the constructor; for the GSM cell ID subclass that is always
     * 1.
     */
    public int getHLIType(){
        return(m_hliType);
    }
	
    //---- Methods ----------------------------------------------------------**''

	@Override
	public void format(DataStream stream){
		// Here format and parse only pass through to StructRecord; the declared fields are encoded
		// in their declaration order.
		super.format(stream);
	}

	@Override
	public void parse(DataStream stream){
		super.parse(stream);
	}
}
