package unnamed;

/** One-byte flags holder (BitFlags8) under the name of the AAP packets. */
public class ByteBitfield extends BitFlags8 {
}
