package unnamed;

/**
 * An instruction made of one sub-instruction per register of its list;
 * each register is placed right after the ones before it.
 */
public final class RegisterListInsn extends RegisterInsnBase {
    /** translated registers, built on first use */
    public WritableInsn[] registers;

    /**
     * Constructs an instance.
     *
     * @param opcode the opcode
     * @param registers {@code non-null;} source registers
     */
    public RegisterListInsn(Opcode opcode,
                            RegisterList registers) {
        super(opcode, registers);

        // An empty list is rejected because the instruction would have no sub-instructions to size
        // or write.
        if (registers.size() == 0) {
            throw new IllegalArgumentException("registers.size() == 0");
        }

        this.registers = null;
    }

    public static WritableInsn createRegisterValue(Register r, int begin) {
        return DexInsn.makeMove(
                Opcode.MOVE, Register.make(begin, r.getType()),r);
    }

    /**
     * Sets up the translated register list, if it hasn't been done already.
     */
    public final void ensureRegisters() {
        if (registers != null) {
            return;
        }

        RegisterList registerList = getRegisters();
        int szRegs = registerList.size();
        registers = new WritableInsn[szRegs];

        for (int at = 0, i = 0; i < szRegs; i++) {
            Register one = registerList.get(i);
            registers[i] = createRegisterValue(one, at);
            // Wide registers take two slots, so with categories 1, 2, 1 the targets start at 0, 1
            // and 3.
            at += one.getCategory();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String name() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public int codeUnitCount() {
        ensureRegisters();

        int result = 0;

        for (WritableInsn one : registers) {
            result += one.codeUnitCount();
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String toHumanString(boolean verbose) {
        // Builds fresh sub-instructions each time and leaves the cached array untouched.
        RegisterList registerList = getRegisters();
        int szRegs = registerList.size();
        StringBuilder out = new StringBuilder(100);

        for (int at = 0, i = 0; i < szRegs; i++) {
            Register one = registerList.get(i);
            HumanReadable component =
                    createRegisterValue(one, at);

            if (i != 0) {
                out.append('\n');
            }

            out.append(component.toHumanString(verbose));

            at += one.getCategory();
        }

        return out.toString();
    }

    /** {@inheritDoc} */
    @Override
    public DexInsn withRegisters(RegisterList registers) {
        return new RegisterListInsn(getOpcode(), registers);
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(CodeOutput out) {
        ensureRegisters();

        for (WritableInsn v : registers) {
            v.writeTo(out);
        }
    }

}
