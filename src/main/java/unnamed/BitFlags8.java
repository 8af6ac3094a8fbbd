/*
 * One-byte flags holder; setFromByte masks with 0xFF, so a byte of -1 stores 255.
 */
package unnamed;

/**
 * One-byte flags holder.
 */
public class BitFlags8 extends BitFlags {

    public BitFlags8() {
        super(1);
    }

    public byte toByte() {
        return (byte) getBits();
    }

    public void setFromByte(byte bits) {
        setBits(bits & 0xFF);
    }
}
