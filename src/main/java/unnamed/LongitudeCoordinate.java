package unnamed;

/** Longitude: the same encoding as LatitudeCoordinate (millionths of a degree). */
public class LongitudeCoordinate extends LatitudeCoordinate {
}
