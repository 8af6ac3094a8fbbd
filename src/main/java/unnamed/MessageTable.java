package unnamed;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;

/**
 * The message rows (Message_MSG) as they are stored, codes and all.
 */
public class MessageTable extends TableDao {

    public MessageTable(DbSession session) {
        // Rows map to DbMessage, the stored form with codes.
        super(DbMessage.class, session);
    }
}
