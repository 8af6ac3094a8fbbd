package unnamed;

/**
 * The external device the service talks to, as the parameter handler refreshes it after a new
 * EXT_DEV_COMM_TYPE is stored: refresh() re-reads the setting (the stored change already reached
 * the service's listeners).
 */
public class ExternalDevice {

    public static final ExternalDevice INSTANCE = new ExternalDevice();

    public void refresh() {
        // Only the setting is re-read; no link is opened or closed here.
        ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.reload();
    }
}
