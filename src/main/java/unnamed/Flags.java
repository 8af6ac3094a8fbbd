package unnamed;

/** One-byte flags holder (BitFlags8) under the name of the AAP field records. */
public class Flags extends BitFlags8 {
}
