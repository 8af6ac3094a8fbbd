package unnamed;

/**
 * Four-byte longitude of an AAP position: the encoded int of the database as it is (the scale is
 * LongitudeCoordinate's).
 */
public class LongitudeValue extends IntBitFlags {

    public void setCoordinate(int encoded) {
        // Stored unscaled: -46.633308 degrees arrives here as -46633308.
        setFromInt(encoded);
    }
}
