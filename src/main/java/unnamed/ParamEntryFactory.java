package unnamed;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Kotlin's {@code to} (kotlin.TuplesKt) under the name the parameter handler uses.
 */
public final class ParamEntryFactory {

    public static <A, B> Pair<A, B> create(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
