/*
 * Clear-text authentication request with auth type 0, carrying an address and a password byte
 * value that starts empty.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BytesValue;

public class AapFieldAuthTypeReqClearText extends AapFieldAuthTypeReqClass {
    public final AapFieldAddress UcAddress = new AapFieldAddress();

    public final BytesValue Password
            = new BytesValue(-2, new byte[0], "ISO-8859-1");

    public AapFieldAuthTypeReqClearText() {
        super(0);
    }
}
