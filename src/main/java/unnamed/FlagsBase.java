package unnamed;

/** One-byte flags holder (BitFlags8) under the name of the AMCUIP records. */
public class FlagsBase extends BitFlags8 {
}
