package unnamed;

/**
 * Gives the device controller in use.
 */
public interface SettingsContext {

    TetheringOps getDevice();
}
