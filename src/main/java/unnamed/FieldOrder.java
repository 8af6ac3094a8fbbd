package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one global construction counter: every field takes the next number when it is built, and a
 * record writes its fields sorted by it, so the wire order is the order of construction.
 */
public final class FieldOrder {

    private static final AtomicInteger counter = new AtomicInteger();

    private FieldOrder() {
    }

    public static int next() {
        // Atomic, so fields built on different threads still get distinct numbers. Numbering
        // starts at 1.
        return counter.incrementAndGet();
    }
}
