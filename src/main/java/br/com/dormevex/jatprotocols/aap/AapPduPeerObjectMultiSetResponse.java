/*
 * Describes a PEER_OBJECT_MULTI_SET_RESPONSE PDU, class 96: a response header, an object
 * identification, an object status and a version time, all unconditional. The class 98 response
 * declares the same four fields.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.TimeField;
import unnamed.Clock;

/**
 * AapPduPeerObjectMultiSetResponse, class 96.
 */
public class AapPduPeerObjectMultiSetResponse extends AapPduClass {
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The header field.
     */
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * The object identification.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification();

    /**
     * The object status.
     */
    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    /**
     * The version control value.
     */
    public final TimeField Version = new TimeField(Clock.initialTime());

    /**
     * Passes class 96 up; the fields are initialized afterwards, with Version starting at
     * Clock.initialTime().
     */
    public AapPduPeerObjectMultiSetResponse() {
        super(96);
    }

    /**
     * No special flags, none.
     */
    public static final class Flags extends FlagSet {

    }
}
