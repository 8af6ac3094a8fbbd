package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Kotlin's {@code mapOf} (kotlin.collections.MapsKt) under the name the parameter handler uses.
 */
public final class ParamMapBuilder {

    @SafeVarargs
    public static <K, V> Map<K, V> build(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
