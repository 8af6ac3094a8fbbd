/*
 * Base for update tasks: holds the UpdaterService, which subclasses reach through getUpdater.
 */
package unnamed;

/**
 * Base of the update tasks.
 */
public abstract class UpdaterTask {

    private final UpdaterService updater;

    public UpdaterTask(UpdaterService updater) {
        this.updater = updater;
    }

    public UpdaterService getUpdater() {
        return updater;
    }
}
