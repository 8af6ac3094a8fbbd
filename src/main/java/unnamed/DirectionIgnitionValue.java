package unnamed;

/**
 * One-byte direction and ignition of an AAP position: bit 7 ignition, bit 6 heading valid, bits 0
 * to 3 the heading as one of 16 compass points (22.5 degrees each).
 */
public class DirectionIgnitionValue extends BitFlags8 {

    public final BooleanFlag ignitionFlag = new BooleanFlag(this, 7);
    public final BooleanFlag headingFlag = new BooleanFlag(this, 6);
    public final BitRange heading = new BitRange(this, 0, 3);

    public void setHeading(float degrees) {
        // Rounds to the nearest point. For example, 350 degrees gives 15.56, which rounds to 16
        // and wraps to 0.
        heading.set(Math.round(degrees / 22.5f) % 16);
    }
}
