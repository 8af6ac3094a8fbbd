/*
 * Information request announcing a minimum and maximum protocol version and an application name as
 * an ISO-8859-1 byte string. The version values start at the class constants 1 and 2, and type
 * 0x7E has bit 7 clear, so it counts as a request.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.UnsignedValue;

public class AmcuipPckInformationRequest extends AmcuipPckClass {
  public static final class InformationRequestFlags extends FlagsBase {
    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final InformationRequestFlags Flags1 = new InformationRequestFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final UnsignedValue MinProtocolVersion = new UnsignedValue(
      AMCUIP_MIN_PROTOCOL_VERSION);
  public final UnsignedValue MaxProtocolVersion = new UnsignedValue(
      AMCUIP_MAX_PROTOCOL_VERSION);
  public final BytesValue ApplicationName = new BytesValue(
      -1, new byte[] {}, AmcuipPckClass.AMCUIP_DEFAULT_CHARSET);

  public AmcuipPckInformationRequest() {
    // Single-argument constructor, so its own accepted range stays at 1 to 2.
    super(0x7E);
  }
}
