/*
 * Maps message priority numbers to their MessagePriority_MGP codes through CodeTable, which this
 * subclass supplies with a DAO, accessors for the number and code, and a factory for new rows.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessagePriority;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessagePriority;

/**
 * Message priority numbers and their MessagePriority_MGP codes.
 */
public class PriorityCodes extends CodeTable {

    /**
     * The single shared table; get goes through it with the connection from DaoFactory.
     */
    public static final PriorityCodes table = new PriorityCodes();

    @Override
    protected TableDao newDao(DbSession session) {
        return new TableDao(BusMessagePriority.class, session);
    }

    @Override
    protected Integer numberOf(DbRecord record) {
        return ((DbMessagePriority) record).getPriority();
    }

    @Override
    protected Long codeOf(DbRecord record) {
        return ((DbMessagePriority) record).getCode();
    }

    @Override
    protected DbRecord newRecord(int number) {
        BusMessagePriority priority = new BusMessagePriority();
        priority.setPriority(number);
        // A created row gets a generated description, e.g. number 3 gives PRIORITY_3.
        priority.setDescription("PRIORITY_" + number);
        return priority;
    }

    public static BusMessagePriority get(int number, boolean create) {
        return (BusMessagePriority) table.byNumber(DaoFactory.getConnection(), number, create);
    }
}
