/*
 * Control response with a single signed status and a flag byte defining only the extension bit;
 * its type 0xFF has bit 7 set, so getIsResponsePacket reports true.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BooleanFlag;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.SignedValue;

public class AmcuipPckControlResponse extends AmcuipPckClass {
  public static final class ControlResponseFlags extends FlagsBase {
    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final ControlResponseFlags Flags1 = new ControlResponseFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final SignedValue Status = new SignedValue(0);

  public AmcuipPckControlResponse() {
    // The single-argument constructor leaves the accepted version range at 1 to 2.
    super(0xFF);
  }
}
