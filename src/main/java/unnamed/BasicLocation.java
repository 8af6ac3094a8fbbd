package unnamed;

/** PositionFix under the name PositionMapper.fromLocationData takes. */
public class BasicLocation extends PositionFix {
}
