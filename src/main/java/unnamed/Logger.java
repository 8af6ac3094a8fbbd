package unnamed;

/**
 * Log2 under the name the service starter uses.
 */
public class Logger extends Log2 {
}
