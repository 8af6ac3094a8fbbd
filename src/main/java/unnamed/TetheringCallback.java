package unnamed;

/**
 * Told whether the phone's hotspot started.
 */
public interface TetheringCallback {

    /**
     * Called once the hotspot is up.
     */
    void onTetheringStarted();

    /**
     * Called when the hotspot could not be started.
     */
    void onTetheringFailed();
}
