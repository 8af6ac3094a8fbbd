/*
 * Abstract base for authentication-type response fields: each subclass fixes an integer auth type
 * when it is built, and getAuthType returns that value unchanged; an optional enable guard goes to
 * the generic packet field.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;

public abstract class AapFieldAuthTypeResClass extends GenericPacketFieldClass {
    private int m_authType;

    public AapFieldAuthTypeResClass(final int authType,
                                    final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        m_authType = authType;
    }

    public AapFieldAuthTypeResClass(final int authType) {
        this(authType, null);
    }

    public int getAuthType() {
        return m_authType;
    }
}
