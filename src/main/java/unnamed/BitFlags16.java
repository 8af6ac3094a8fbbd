/*
 * Two-byte flags holder; setFromShort masks with 0xFFFF, so a short of -1 stores 65535.
 */
package unnamed;

/**
 * Two-byte flags holder.
 */
public class BitFlags16 extends BitFlags {

    public BitFlags16() {
        super(2);
    }

    public short toShort() {
        return (short) getBits();
    }

    public void setFromShort(short bits) {
        setBits(bits & 0xFFFF);
    }
}
