/*
 * Describes a NOTIFICATION PDU, class 66, with an empty flag set.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;

/**
 * Class 66, NOTIFICATION.
 */
public class AapPduNotification extends AapPduClass {
    public AapPduNotification() {
        super(66);
    }

    /**
     * Flags is a non-static inner class, so new Flags() here is bound to this notification.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * Special flags.
     */
    public final class Flags extends FlagSet {
    }
}
