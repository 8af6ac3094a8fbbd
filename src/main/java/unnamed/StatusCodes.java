package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessageStatus;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageStatus;

/**
 * Message status numbers and their MessageStatus_MGS codes.
 */
public class StatusCodes extends CodeTable {

    /**
     * The shared instance that get goes through.
     */
    public static final StatusCodes table = new StatusCodes();

    @Override
    protected TableDao newDao(DbSession session) {
        return new TableDao(BusMessageStatus.class, session);
    }

    @Override
    protected Integer numberOf(DbRecord record) {
        return ((DbMessageStatus) record).getStatus();
    }

    @Override
    protected Long codeOf(DbRecord record) {
        return ((DbMessageStatus) record).getCode();
    }

    @Override
    protected DbRecord newRecord(int number) {
        BusMessageStatus status = new BusMessageStatus();
        status.setStatus(number);
        // The description is built from the number: 7 gives "STATUS_7".
        status.setDescription("STATUS_" + number);
        return status;
    }

    /** The status of the number; with create, a number not stored yet gets its row. */
    public static BusMessageStatus get(int number, boolean create) {
        // Takes the connection from DaoFactory on every call.
        return (BusMessageStatus) table.byNumber(DaoFactory.getConnection(), number, create);
    }
}
