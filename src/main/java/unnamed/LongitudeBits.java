package unnamed;

/** Longitude holder (LongitudeValue) under the name of the AAP location packets. */
public class LongitudeBits extends LongitudeValue {
}
