/*
 * Request field for sync type 1 that carries one timestamp, the originate time, sent on the wire
 * as whole seconds plus hundredths of a second.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.Clock;
import unnamed.DataStream;
import unnamed.DateTimeValue;
import unnamed.Guard;

/**
 * Data transmitted from a client during clock synchronization (see
 * [Clock synchronization]).
 */
public class AapFieldSyncClockReqSimple
       extends AapFieldSyncClockReqClass {
    //---- Record fields ----------------------------------------------------**''

    /** Originator time (when the request is sent) */
    public final DateTimeValue OriginateTime = new DateTimeValue(Clock.now()) {
    	@Override
    	public void format(DataStream stream){
        	Guard guard = getGuard();
        	// A guard that is present but not satisfied skips the field, so nothing is written.
        	if (guard != null && !guard.isSatisfied()) return;

    		// Five bytes are written: the epoch milliseconds divided by 1000 and cast to a 32-bit
    		// int, then the leftover milliseconds in units of ten. For example, 5678 ms gives 5
    		// and 67, so the last millisecond digit is lost.
    		stream.writeInt((int)(getValue().getTime() / 1000));
    		stream.writeByte((byte) ((getValue().getTime() % 1000) / 10));
    	}
    	
    	@Override
    	public void parse(DataStream stream){
        	Guard guard = getGuard();
        	if (guard != null && !guard.isSatisfied()) return;

    		// Reading reverses the encoding: 5 seconds and 67 hundredths give 5670 ms, which is
    		// set on the object returned by getValue.
    		long seconds = stream.readUnsignedInt() * 1000L;
    		int tens = stream.readUnsignedByte() * 10;
    		getValue().setTime(seconds + tens);
    	}
    };
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldSyncClockReqSimple(Guard guard){
        super(1, guard);
    }
    
    public AapFieldSyncClockReqSimple(){
        this(null);
    }
}
