package unnamed;

/** One-byte transmission channel holder (BitFlags8). */
public class ChannelField extends BitFlags8 {
}
