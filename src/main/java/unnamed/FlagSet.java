package unnamed;

/** One-byte flags holder (BitFlags8) under the name of the AAP PDUs. */
public class FlagSet extends BitFlags8 {
}
