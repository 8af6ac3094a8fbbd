package unnamed;

import java.util.Iterator;

public abstract class ArrayIterators {
    /**
     * Returns an untyped Iterator over the given array.
     */
    public static final Iterator iterator(Object[] array) {
        yB.e(array, "array");
        return new a6(array);
    }
}
