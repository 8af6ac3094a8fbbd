package unnamed;

/**
 * One-byte flags holder.
 */
public class BitFlags8 extends BitFlags {

    public BitFlags8() {
        super(1);
    }

    public byte n() {
        return (byte) getBits();
    }

    public void o(byte bits) {
        setBits(bits & 0xFF);
    }
}
