package unnamed;

import java.util.AbstractMap;

/**
 * A parameter's (number, type), with the names the parameter handler reads them by.
 */
public class ParamPair extends AbstractMap.SimpleImmutableEntry<Object, Object> {

    /**
     * setValue throws UnsupportedOperationException, since the pair is immutable.
     */
    public ParamPair(Object first, Object second) {
        super(first, second);
    }

    public Object getFirst() {
        return getKey();
    }

    public Object getSecond() {
        return getValue();
    }
}
