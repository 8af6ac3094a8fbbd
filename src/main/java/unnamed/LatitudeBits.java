package unnamed;

/** Latitude holder (LatitudeValue) under the name of the AAP location packets. */
public class LatitudeBits extends LatitudeValue {
}
