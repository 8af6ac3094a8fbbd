package unnamed;

/**
 * ServiceSettings under the name the database backup uses.
 */
public class AppPreferences extends ServiceSettings {
}
