/*
 * Builds the sign-off acknowledgement packet (type 21): a flag byte with ackFlag at bit 7, then
 * the received sequence number and a status, both always present.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.UInt16Value;

public class AapPckSignOffAck extends AapPckClass {
    public static final class SignOffAckFlag1Bits extends ByteBitfield {
        /**
         * No value in this packet is conditioned on ackFlag; it only travels inside the flag byte.
         */
        public final BooleanFlag ackFlag= new BooleanFlag( this /* base */ , 7 ); /* bit # */
    }
    public final SignOffAckFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public final UInt16Value ReceivedSeqNumber;
    public final UInt16Value Status;

    public AapPckSignOffAck() {
        super(21);
        Flags1  = new SignOffAckFlag1Bits();
        m_flags1  = new BitfieldValue(Flags1);
        ReceivedSeqNumber  = new UInt16Value(0);
        Status  = new UInt16Value(0);
    }

}
