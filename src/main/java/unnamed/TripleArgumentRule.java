package unnamed;

import java.util.BitSet;

public final class TripleArgumentRule extends ArgumentRule {
    public static final ArgumentRule INSTANCE = new TripleArgumentRule();

    @Override
    public void evaluateInto(OutputFrame frame, RuleNode node) {
        ArgumentList q = node.arguments();
        // The first argument forms the head unit and the second and third are packed together into
        // one value.
        write(frame, headUnit(node, q.get(0).value()), pack(q.get(1).value(), q.get(2).value()));
    }

    @Override
    public int arity() {
        // Returns 2 though isValid requires exactly three arguments.
        return 2;
    }

    @Override
    public BitSet numericArgMask(RuleNode node) {
        ArgumentList q = node.arguments();
        BitSet mask = new BitSet(3);
        // Bit i is set when argument i is within range; isValid requires all three.
        mask.set(0, isInRange(q.get(0).value()));
        mask.set(1, isInRange(q.get(1).value()));
        mask.set(2, isInRange(q.get(2).value()));
        return mask;
    }

    @Override
    public String describe(RuleNode node) {
        ArgumentList q = node.arguments();
        return q.get(0).label() + ", " + q.get(1).label() + ", " + q.get(2).label();
    }

    @Override
    public String toDisplayString(RuleNode node, boolean nested) {
        return "";
    }

    @Override
    public boolean isValid(RuleNode node) {
        ArgumentList q = node.arguments();
        return node instanceof SimpleRuleNode
                && q.size() == 3
                && isInRange(q.get(0).value())
                && isInRange(q.get(1).value())
                && isInRange(q.get(2).value());
    }
}
