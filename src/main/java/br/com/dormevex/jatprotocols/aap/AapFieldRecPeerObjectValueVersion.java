package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Clock;
import unnamed.DateTimeValue;
import unnamed.Guard;

/**
 * Describes the peer object value and version. Version represents
 * the date and time of the peer at which the Value was modified.
 */
public final class AapFieldRecPeerObjectValueVersion
       extends GenericPacketFieldClass {
    //---- Record fields ----------------------------------------------------**''
    
    /** Peer object value */
    public final AapFieldPeerObjectValue Value = new AapFieldPeerObjectValue();
    /** Date and time of the peer at which the Value was modified. */
    public final DateTimeValue Version = new DateTimeValue(Clock.now());
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldRecPeerObjectValueVersion(Guard guard){
        // Every field is encoded with the AAP big-endian byte order, and the optional guard
        // decides whether this record is written or read at all.
        super(AapPckClass.AAP_ENDIANESS, guard);
    }
    
    /**
     * With no guard, the record is always present in the stream.
     */
    public AapFieldRecPeerObjectValueVersion(){
        this(null);
    }
}
