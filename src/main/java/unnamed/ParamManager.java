package unnamed;

/**
 * ParamStore as the comm core holds it (DaoFactory.parameters()).
 */
public class ParamManager extends ParamStore {
}
