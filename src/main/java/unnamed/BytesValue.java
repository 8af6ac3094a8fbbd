/*
 * Holds a byte array value tagged with a length mode and a charset, and moves it between text,
 * comparisons and a binary stream. Text is decoded and encoded with the charset, and unsupported
 * charsets are rethrown as WrappedException. When parse and format run, the length mode decides
 * whether a 4-, 2- or 1-byte length prefix is read or written before the bytes, or whether no
 * prefix is used and the mode value itself is the byte count. An attached guard that reports
 * inactive makes both parse and format return without touching the stream.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class BytesValue extends ValueField {
 
    public int lengthType;
    public final String charset;
    
    /**
     * Starts with an empty array, ISO-8859-1 text encoding, and no guard or converter.
     */
    public BytesValue(int pLengthType) {
        this(pLengthType, new byte[0], "ISO-8859-1", null, null);
    }
    
    public BytesValue(int pLengthType, byte[] pBytes, String pCharsetName) {
        this(pLengthType, pBytes, pCharsetName, null, null);
    }
    
    
    public BytesValue(int pLengthType, byte[] pBytes, String pCharsetName, Guard pGuard) {
        this(pLengthType, pBytes, pCharsetName, pGuard, null);
    }

    public BytesValue(int pLengthType, byte[] pBytes, String pCharsetName, Converter pConverter) {
        this(pLengthType, pBytes, pCharsetName, null, pConverter);
    }
    
    public BytesValue(int pLengthType, byte[] pBytes, String pCharset, Guard pGuard, Converter pConverter) {
        super(pBytes, pGuard, pConverter);
        this.charset = pCharset;
        this.lengthType = pLengthType;
    }

    public int getLengthType() {
        return this.lengthType;
    }
    
    public void setLengthType(int pType) {
        this.lengthType = pType;
    }

    public String getText() {
        String result = "";
        try {
            // The cast assumes the stored value is a byte array; an unknown charset name surfaces
            // here as WrappedException.
            result = new String((byte[])this.getValue(), this.charset);
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        }
        
        return result;
    }

    public void setText(String pValue) {
        
        try {
            byte[] value;
            if(pValue != null) {
                value = pValue.getBytes(this.charset);   
            } else {
                // Null text is stored as an empty array rather than null, so later getText and
                // format calls still see an array.
                value = new byte[0];
            }
            this.setValue(value);
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        }
    }

    public void setStringValue(String pValue) { this.setText(pValue); }

    @Override
    public int compareBytes(Object pComparedEntry) {
        // Stays 1 when the argument is null or not a byte array, so such values sort as smaller
        // than this one.
        int diff = 1;
        if((pComparedEntry != null) && (pComparedEntry instanceof byte[])) {
            byte[] b1 = (byte[])this.getValue();
            byte[] b2 = (byte[])pComparedEntry;
            int length = b1.length;
            if(length == b2.length) {
                diff = 0;
                for(int i = 0; i < length; i++) {
                    if(b1[i] != b2[i]) {
                        // Returns the difference of the first unequal signed bytes; for example,
                        // {1,5} against {1,2} gives 3, and 0x80 counts as -128.
                        diff = b1[i] - b2[i];
                        break;
                    }
                }
            } else {
                // Lengths that differ decide the order before any content is compared; 3 bytes
                // against 5 bytes gives -2.
                diff = ((byte[])this.getValue()).length - b2.length;
            }

        }
        return diff;
    }
    
    @Override
    public int compareValue(ValueField pComparedValue) {
        return this.compareBytes(pComparedValue.getValue());
    }
        
    @Override
    public int compareTo(Object pComparedEntry) {
        // A non-ValueField argument fails the cast with ClassCastException.
        return this.compareValue((ValueField)pComparedEntry);
    }
    
    @Override
    public boolean equals(Object pEntry) {
        boolean result = false;
        if(pEntry == null) {
            return result;
        }
        // A String is compared with the decoded text, and a byte array is compared by content.
        if(pEntry instanceof String) {
            return this.getText().equals(pEntry);   
        } else if(pEntry instanceof byte[]) {
            return Arrays.equals((byte[])this.getValue(), (byte[])pEntry);
        } else {
            return super.equals(pEntry);
        }
    }

    @Override
    public void parse(DataStream pStream) {
        
        Guard guard = this.getGuard();
        if ((guard != null) && (!guard.isActive())) {
          return;
        }

        long length = 0L;
        int lengthType = this.getLengthType();
        switch(lengthType) {
            case -3 : 
                length = pStream.readUnsignedInt();
                break;
            case -2 : 
                length = pStream.readUnsignedShort();
                break;
            case -1 : 
                length = pStream.readUnsignedByte();
                break;
            default : 
                // Any value other than -3, -2 or -1 is a fixed byte count; for example, mode 8
                // always reads exactly 8 bytes.
                length = this.getLengthType();
                break;
        }
        
        byte[] data = new byte[(int)length];
        pStream.readBytes(data);
        
        this.setValue(data);
    }

    @Override
    public void format(DataStream pStream) {
        
        Guard guard = this.getGuard();
        if ((guard != null) && (!guard.isActive())) {
            return;
        }
        
        byte[] data = (byte[])this.getValue();
        long length = 0L;
        // A null value is announced with a zero-length prefix.
        if(data != null) {
            length = data.length;
        }
        
        // Fixed-length modes write no prefix, and the bytes are written as held, so parse reads
        // them back only if their count matches the mode.
        switch(this.getLengthType()) {
            case -3 : 
                pStream.writeInt((int)length);
                break;
            case -2 : 
                pStream.writeShort((short)length);
                break;
            case -1 : 
                pStream.writeByte((byte)length);
                break;
        }

        pStream.writeBytes(data);
    }
}
