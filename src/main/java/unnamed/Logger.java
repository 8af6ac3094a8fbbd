package unnamed;

/**
 * CommLog under the name the service starter uses.
 */
public class Logger extends CommLog {
}
