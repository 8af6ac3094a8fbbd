/*
 * Plugs the message type table into CodeTable: one shared instance maps each administrative type
 * number to its row code, and find looks a row up by code on the factory's connection.
 */
package unnamed;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageType;

/**
 * Administrative message type numbers and their MessageType_MGT codes (read through MessageTypeDao).
 */
public class MsgTypeLookup extends CodeTable {

    public static final MsgTypeLookup table = new MsgTypeLookup();

    @Override
    protected TableDao newDao(DbSession session) {
        return new MessageTypeDao(session);
    }

    @Override
    protected Integer numberOf(DbRecord record) {
        return ((DbMessageType) record).getMsgType();
    }

    @Override
    protected Long codeOf(DbRecord record) {
        return ((DbMessageType) record).getCode();
    }

    @Override
    protected DbRecord newRecord(int number) {
        // A row built for a number carries a placeholder description, e.g. TYPE_7 for number 7.
        DbMessageType type = new DbMessageType();
        type.setMsgType(number);
        type.setDescription("TYPE_" + number);
        return type;
    }

    /** The type row of the code, or null. */
    public static DbMessageType find(Long code) {
        return (DbMessageType) table.byCode(DaoFactory.getConnection(), code);
    }
}
