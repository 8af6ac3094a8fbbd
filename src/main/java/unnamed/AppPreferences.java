package unnamed;

/**
 * Settings2 under the name the database backup uses.
 */
public class AppPreferences extends Settings2 {
}
