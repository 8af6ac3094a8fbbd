/*
 * Stores four bytes of flags and converts them to and from a Java int, bit for bit.
 */
package unnamed;

/**
 * Four-byte flags holder.
 */
public class IntBitFlags extends BitFlags {

    public IntBitFlags() {
        super(4);
    }

    public int toInt() {
        return (int) getBits();
    }

    public void setFromInt(int bits) {
        setBits(bits & 0xFFFFFFFFL);
    }
}
