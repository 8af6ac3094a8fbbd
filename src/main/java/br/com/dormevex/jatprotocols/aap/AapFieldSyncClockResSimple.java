package br.com.dormevex.jatprotocols.aap;

import java.util.Date;

import unnamed.Clock;
import unnamed.DataStream;
import unnamed.DateTimeValue;
import unnamed.Guard;

/**
 * Data transmitted from a client during clock synchronization (see
 * [Clock synchronization]).
 */
public class AapFieldSyncClockResSimple
       extends AapFieldSyncClockResClass {
    //---- Record fields ----------------------------------------------------**''

    /** Originator time (when the request is sent) */
    public final TimeValue OriginateTime = new TimeValue(Clock.now());
    /** Time the message was received at the server */
    public final TimeValue ReceivedTime = new TimeValue(Clock.now());
    /** Time the response was transmitted from the server */
    public final TimeValue TransmissionTime = new TimeValue(Clock.now());

    
    //--- TimeValue ----------------------------------------------------------**''

    /** Time value */
    public static final class TimeValue extends DateTimeValue {
        /**
         * The passed Date is kept as the value, and parse changes that Date object in place.
         */
        public TimeValue(Date value){
            super(value);
        }

		/**
		 * The layout is 4 bytes of seconds plus 1 byte of hundredths, the same as the request's
		 * OriginateTime, so the times match across both packets.
		 */
		@Override
		public void format(DataStream stream){
			Guard guard = getGuard();
			// A guard that is not satisfied skips the value whether formatting or parsing.
			if (guard != null && !guard.isSatisfied()) return;

			stream.writeInt((int) (getValue().getTime() / 1000));
			stream.writeByte((byte) ((getValue().getTime() % 1000) / 10));
		}

		@Override
		public void parse(DataStream stream){
			Guard guard = getGuard();
			if (guard != null && !guard.isSatisfied()) return;

			// With 1234 and 56, the value is set to 1234560 ms; the original milliseconds digit is
			// lost.
			long seconds = stream.readUnsignedInt() * 1000L;
			int tens = stream.readUnsignedByte() * 10;
			getValue().setTime(seconds + tens);
		}
    };
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapFieldSyncClockResSimple(){
        // Sync type 1 matches case 1 in AapFieldSyncClockResClass.createNew.
        super(1);
    }
}
