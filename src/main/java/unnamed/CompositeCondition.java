package unnamed;

/**
 * Guards joined left to right: each or/and call combines everything so far with one more guard,
 * so a.or(b).and(c) means (a or b) and c.
 */
public class CompositeCondition extends Guard {

    private Guard m_expression;

    public CompositeCondition(Guard first) {
        m_expression = first;
    }

    public CompositeCondition or(final Guard other) {
        final Guard left = m_expression;
        // Captures the current expression, so each call wraps what came before instead of
        // replacing it.
        m_expression = new Guard() {
            @Override
            public boolean isSatisfied() {
                // Short-circuits: other is not asked when left already decides.
                return left.isSatisfied() || other.isSatisfied();
            }
        };
        // Returns this, changed in place, so calls chain on one object.
        return this;
    }

    public CompositeCondition and(final Guard other) {
        final Guard left = m_expression;
        m_expression = new Guard() {
            @Override
            public boolean isSatisfied() {
                return left.isSatisfied() && other.isSatisfied();
            }
        };
        return this;
    }

    @Override
    public boolean isSatisfied() {
        return m_expression.isSatisfied();
    }

    /** Starts an expression that a CompositeCondition then takes over as its first guard. */
    public static class Builder extends CompositeCondition {

        public Builder(Guard first) {
            super(first);
        }
    }
}
