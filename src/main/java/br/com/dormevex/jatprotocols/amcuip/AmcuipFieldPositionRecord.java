/*
 * Holds one position fix with no flag byte, so every value, from the code and coordinates through
 * speed, heading, status and channel, is declared unconditionally. Coordinates start at
 * -2147483648, PosTime at the epoch, and LastStatusTime at the moment of construction via
 * Clock.now().
 */
package br.com.dormevex.jatprotocols.amcuip;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import java.util.Date;

import unnamed.Clock;
import unnamed.DateValue;
import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.SignedValue;
import unnamed.UnsignedValue;

public class AmcuipFieldPositionRecord extends GenericPacketFieldClass {
  public final LongValue PosCode = new LongValue(0);
  public final LongValue PosLatitude = new LongValue(-2147483648L);
  public final LongValue PosLongitude = new LongValue(-2147483648L);
  public final DateValue PosTime = new DateValue(new Date(0));
  public final SignedValue PosSpeed = new SignedValue(0);
  public final SignedValue PosHeading = new SignedValue(0);
  public final IntValue MsgStatusNum = new IntValue(0);
  public final DateValue LastStatusTime = new DateValue(Clock.now());
  public final UnsignedValue TransmittedChannel = new UnsignedValue(0);

  public AmcuipFieldPositionRecord(final Guard guard) {
    super(AmcuipPckClass.AMCUIP_ENDIANESS, guard);
  }

  /**
   * Passes a null guard.
   */
  public AmcuipFieldPositionRecord() {
    this(null);
  }
}
