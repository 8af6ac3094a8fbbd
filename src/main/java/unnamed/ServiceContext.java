package unnamed;

/**
 * What NetworkConnector needs of its owner: the comm manager.
 */
public interface ServiceContext {

    /**
     * Returns the manager that owns the connector.
     */
    CommManager getController();
}
