package unnamed;

/**
 * Four-byte flags holder.
 */
public class BaseConfig extends BitFlags {

    public BaseConfig() {
        super(4);
    }

    public int n() {
        return (int) getBits();
    }

    public void o(int bits) {
        setBits(bits & 0xFFFFFFFFL);
    }
}
