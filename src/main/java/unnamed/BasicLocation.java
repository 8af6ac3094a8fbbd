package unnamed;

/** Position fix (Event) under the name PositionMapper.fromLocationData takes. */
public class BasicLocation extends Event {
}
