/*
 * Describes a PEER_OBJECT_CHECKUPDATES_RESPONSE PDU, class 94: a response header, an object
 * status, a version time and two lists, one of object identifications and one of associations.
 * None of its fields is tied to a flag, and its Flags set is empty.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.TimeField;
import unnamed.Clock;

/**
 * PEER_OBJECT_CHECKUPDATES_RESPONSE, class 94.
 */
public class AapPduPeerObjectCheckUpdatesResponse extends AapPduClass {
    /**
     * Public here, while several sibling responses keep Flags1 protected.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The header field.
     */
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * The object status.
     */
    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    /**
     * The version control value.
     */
    public final TimeField Version = new TimeField(Clock.initialTime());

    /**
     * List of object identifications.
     */
    public final PropertyValueList
            IdentificationList = new PropertyValueList(-2, AapFieldPeerObjectIdentification.class);

    /**
     * List of associations.
     */
    public final PropertyValueList
            AssocList = new PropertyValueList(-2, AapFieldPeerObjectAssociation.class);

    /**
     * Passes class 94 up; Version starts at Clock.initialTime() until it is set.
     */
    public AapPduPeerObjectCheckUpdatesResponse() {
        super(94);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
