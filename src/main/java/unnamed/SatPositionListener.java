package unnamed;

/**
 * Given to the terminal client with CommManager.setSatelliteOptions; no member of it is called in
 * the code.
 */
public interface SatPositionListener {
}
