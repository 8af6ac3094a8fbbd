package unnamed;

/** Two-byte flags holder (BitFlags16) under the name of the AAP packets. */
public class ShortBitfield extends BitFlags16 {
}
