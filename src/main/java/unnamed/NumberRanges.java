package unnamed;

public abstract class NumberRanges extends RangeFunctionsBase
{
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // A reversed range fails instead of returning either bound.
        if (minimumValue > maximumValue)
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');

        if (value < minimumValue) return minimumValue;

        return value > maximumValue ? maximumValue : value;
    }

    public static int maxInt(int a, int b) {
        return a < b ? b : a;
    }

    public static long maxLong(long a, long b) {
        return a < b ? b : a;
    }

    public static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    public static long minLong(long a, long b) {
        return a > b ? b : a;
    }

    public static IntInterval until(int from, int to) {
        // to is exclusive; at Integer.MIN_VALUE no smaller end exists, so the range is empty
        // rather than wrapping to MAX_VALUE.
        return to <= Integer.MIN_VALUE ? IntInterval.Companion.empty() : new IntInterval(from, to - 1);
    }

    public static SteppedIntRange downTo(int from, int to) {
        // Inclusive on both ends and stepping by -1, so downTo(3, 1) gives 3, 2, 1.
        return SteppedIntRange.Companion.fromClosedRange(from, to, -1);
    }
}
