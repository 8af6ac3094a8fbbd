package unnamed;

/**
 * Four-byte latitude of an AAP position: the encoded int of the database as it is (the scale is
 * LatitudeCoordinate's).
 */
public class LatitudeValue extends IntBitFlags {

    /**
     * Stored unscaled: 12.345678 degrees arrives here as 12345678.
     */
    public void setCoordinate(int encoded) {
        setFromInt(encoded);
    }
}
