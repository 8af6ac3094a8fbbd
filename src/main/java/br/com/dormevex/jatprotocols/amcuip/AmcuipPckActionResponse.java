/*
 * Response holding either one global request status or a list of per-action statuses, both tied to
 * the statusPresent bit. GlobalReqStatus needs that bit and an empty ActionStatusRecList; the list
 * has its own PresenceCondition on the same bit.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BooleanFlag;
import unnamed.ConditionalValue;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.Guard;
import unnamed.PresenceCondition;
import unnamed.PropertyValueList;
import unnamed.SignedValue;

public class AmcuipPckActionResponse extends AmcuipPckClass {
  public static final class ActionResponseFlags extends FlagsBase {
    public final BooleanFlag statusPresent = new BooleanFlag(this, 0);

    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final ActionResponseFlags Flags1 = new ActionResponseFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final SignedValue GlobalReqStatus = new SignedValue(0,
      new ConditionalValue(new PresenceCondition(Flags1.statusPresent)).and(new Guard() {
        @Override
        public void update() {
        }

        @Override
        public boolean isSatisfied() {
          return ActionStatusRecList.size() == 0;
        }
      }));
  public final PropertyValueList ActionStatusRecList =
      new PropertyValueList(-2,
          AmcuipFieldActionStatusRecord.class, new PresenceCondition(
              Flags1.statusPresent, false, false));

  public AmcuipPckActionResponse() {
    // Both bounds are 2, so ProtocolVersion starts at 2 and parsing rejects any other version,
    // unlike packets built with the single-argument constructor.
    super(PACKET_RESPONSE_MASK, AmcuipPckClass.AMCUIP_MAX_PROTOCOL_VERSION,
        AmcuipPckClass.AMCUIP_MAX_PROTOCOL_VERSION);
  }
}
