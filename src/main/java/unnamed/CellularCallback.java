package unnamed;

/**
 * The link the server session's socket binds through (set by CommManager.setNetworkLink); FTP
 * transfers use the same one.
 */
public interface CellularCallback extends NetworkLink {
}
