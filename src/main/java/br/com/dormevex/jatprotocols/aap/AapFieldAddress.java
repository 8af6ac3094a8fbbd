/*
 * Holds a numeric address as a range-checked long value that starts at zero; the one-argument
 * constructor passes its enable guard to the generic packet field, and the other passes null.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.LongRange;
import unnamed.LongValue;

public class AapFieldAddress extends GenericPacketFieldClass {
    private static final long MAX_NUMERIC_ADDR_VALUE = 2147483647L;
    protected final LongValue m_numericAddr;

    public AapFieldAddress(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        // The range runs from 0 to MAX_NUMERIC_ADDR_VALUE, which equals Integer.MAX_VALUE.
        m_numericAddr = new LongValue(0L, new LongRange(0L, MAX_NUMERIC_ADDR_VALUE));
    }

    public AapFieldAddress() {
        this(null);
    }

    public long getNumericAddr() {
        return m_numericAddr.getValue();
    }

    public void setNumericAddr(final long numericAddress) {
        m_numericAddr.setValue(numericAddress);
    }
}
