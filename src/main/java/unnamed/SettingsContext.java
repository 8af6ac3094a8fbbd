package unnamed;

/**
 * Gives the device controller in use.
 */
public interface SettingsContext {

    /**
     * The controller in use at the time of the call.
     */
    DeviceController getDevice();
}
