package unnamed;

/**
 * ParamStore under the name the service uses to register its database.
 */
public class DbAccessRegistry extends ParamStore {
}
