package unnamed;

import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageType;

/**
 * Table access for DbMessageType rows within the given session.
 */
public class MessageTypeDao extends TableDao {

  //#region Constructors
  public MessageTypeDao(DbSession newSession) {
    super(DbMessageType.class, newSession);
  }//end constructor
  //#endregion
}//end class MessageTypeDao
