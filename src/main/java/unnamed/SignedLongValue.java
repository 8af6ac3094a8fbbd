/*
 * Each constructor chains to the three-argument one, which fixes the base's width at 4 bytes and
 * signed, and passes null for an omitted guard or converter.
 */
package unnamed;

/**
 * Four bytes signed, held as Long.
 */
public class SignedLongValue extends FixedIntValue {

    public SignedLongValue(long value) {
        this(value, null, null);
    }

    public SignedLongValue(long value, Guard guard) {
        this(value, guard, null);
    }

    public SignedLongValue(long value, Guard guard, Converter converter) {
        super(value, 4, true, guard, converter);
    }

    @Override
    public Long getValue() {
        return (Long) super.getValue();
    }
}
