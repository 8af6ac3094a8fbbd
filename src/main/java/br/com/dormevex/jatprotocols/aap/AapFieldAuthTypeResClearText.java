/*
 * Clear-text authentication response that only fixes auth type 0.
 */
package br.com.dormevex.jatprotocols.aap;

public class AapFieldAuthTypeResClearText extends AapFieldAuthTypeResClass {
    public AapFieldAuthTypeResClearText() {
        super(0);
    }
}
