package unnamed;

/**
 * Two-byte flags holder.
 */
public class BitFlags16 extends BitFlags {

    public BitFlags16() {
        super(2);
    }

    public short n() {
        return (short) getBits();
    }

    public void o(short bits) {
        setBits(bits & 0xFFFF);
    }
}
