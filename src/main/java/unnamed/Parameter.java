package unnamed;

/**
 * A parameter value found by ParamRepository.find.
 */
public class Parameter {

    private final Integer value;

    /**
     * May be null here; find never passes null, using 0 instead.
     */
    public Parameter(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
