package unnamed;

/** Direction and ignition holder (DirectionIgnitionValue) under the name of the AAP location packets. */
public class DirectionIgnitionBits extends DirectionIgnitionValue {
}
