/*
 * Request carrying a list of action records whose count is written only under certain conditions.
 * The list override ties three things together: adding a second record sets recordsPresent,
 * writeCount and readCount both skip the count when that flag is clear or the version is 1 or
 * lower, and readCount then reports exactly one record. Writer and reader apply the same test, so
 * a count is read only where one was written.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BooleanFlag;
import unnamed.DataStream;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.ListBounds;
import unnamed.PropertyValueList;
import unnamed.VersionedBits;

public class AmcuipPckActionRequest extends AmcuipPckClass {
  public static final class ActionRequestFlags extends FlagsBase {
    public final BooleanFlag recordsPresent = new BooleanFlag(this, 0);

    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final ActionRequestFlags Flags1 = new ActionRequestFlags();
  protected final FlagsHolder m_flags;

  public final PropertyValueList ActionRecList;

  public AmcuipPckActionRequest() {
    // Uses the single-argument base constructor, so the accepted protocol version range stays at
    // the defaults 1 to 2.
    super(0);

    // Built after super(0), so ProtocolVersion from the base class already exists when handed to
    // VersionedBits.
    m_flags =
        new FlagsHolder(Flags1, new VersionedBits(ProtocolVersion, 2, 3));

    // The list bound is fixed once, from the flag and version as they stand during construction:
    // with recordsPresent set or version above 1 it is 65535, otherwise 1. Later changes to either
    // do not alter it.
    final int ActionRecListSize =
        (Flags1.recordsPresent.isSet() || ProtocolVersion.getValue().shortValue() > 1) ? 65535
            : 1;

    ActionRecList =
        new PropertyValueList(-2,
            AmcuipFieldActionRecord.class,
            new ListBounds(ActionRecListSize, true)) {
          @Override
          public void addItem(final Object value) {
            // Casts and routes through addRecord, so adding anything other than an
            // AmcuipFieldActionRecord throws ClassCastException.
            addRecord((AmcuipFieldActionRecord) value);
          }

          @Override
          public void writeCount(final DataStream writer, final long count) {
            // the record count is only on the wire for multi-record packets of version 2 and later
            if (!Flags1.recordsPresent.isSet() || ProtocolVersion.getValue().shortValue() <= 1) {
              return;
            }

            super.writeCount(writer, count);
          }

          @Override
          public long readCount(final DataStream reader) {
            // Mirrors writeCount: when no count was written, exactly one record is assumed. For
            // example, version 1 always reads one record, and version 2 reads a stored count only
            // when recordsPresent is set.
            if (!Flags1.recordsPresent.isSet() || ProtocolVersion.getValue().shortValue() <= 1) {
              return 1;
            }

            return super.readCount(reader);
          }

          public void addRecord(final AmcuipFieldActionRecord record) {
            // Calls the inherited addItem directly; calling the overridden addItem here would loop
            // back into addRecord.
            super.addItem(record);
            // The flag goes true on the second record and is never cleared in this class.
            if (size() > 1) {
              Flags1.recordsPresent.set(true);
            }
          }
        };
  }
}
