package unnamed;

import br.com.dormevex.jdbaccesslib.dbobjects.DbForm;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessagePriority;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageStatus;
import br.com.dormevex.jdbaccesslib.dbobjects.DbParameter;
import br.com.dormevex.jdbaccesslib.dbobjects.DbPositionHistory;
import br.com.dormevex.jdbaccesslib.dbobjects.DbPositionLast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database as the local apps see it (the websocket side), through the database the service
 * registered (DbAccessRegistry). Before that every call throws IllegalStateException.
 */
public class DbAccess {

    /**
     * A new TableDao on each call, so it always uses the session registered at that moment.
     */
    private static TableDao table(Class recordClass) {
        return new TableDao(recordClass, ParamStore.getSession());
    }

    /** The code of the status number (a number not stored yet gets its row, so filters stay exact). */
    private static Long statusCode(Integer number) {
        return StatusCodes.table.code(ParamStore.getSession(), number);
    }

    // Messages

    /** Stores the message and returns its new code; the service is told to reload its queue (event 1). */
    public static Long insertMessage(DbMessage message) {
        // The insert fills in the message's code; the event is posted before the code is returned.
        table(DbMessage.class).insert(message);
        ServerConnection.post(1, message.getCode(), null, null, null);
        return message.getCode();
    }

    /** Deletes the messages that match the non-null fields; code 0 deletes every message. */
    public static Long deleteMessage(DbMessage message, Boolean useOr) {
        TableDao messages = table(DbMessage.class);
        // Code 0 ignores every other field and deletes all rows; a null useOr counts as false
        // (fields matched with AND).
        if (message.getCode() != null && message.getCode().longValue() == 0L) {
            return messages.deleteMatching(null, null, false);
        }
        return messages.deleteMatching(null, message, Boolean.TRUE.equals(useOr));
    }

    @SuppressWarnings("unchecked")
    public static List<DbMessage> selectMessage(DbMessage filter) {
        return table(DbMessage.class).select(filter, false);
    }

    /** Reading a message stamps its delivery time, once. */
    public static void markMessageRead(DbMessage message) {
        // A message that already has a delivery time is not updated, so the first read time stays.
        if (message.getDeliveryTime() == null) {
            message.setDeliveryTime(Clock.now());
            table(DbMessage.class).update(message);
        }
    }

    /** The messages with this status number, received (false) or sent (true). */
    public static Long countMessages(Integer status, Boolean isForward) {
        DbMessage filter = new DbMessage();
        // statusCode gives an unknown number its own row, so the filter matches nothing instead of
        // dropping the status.
        filter.setCodeMsgStatus(statusCode(status));
        filter.setIsForward(isForward);
        return table(DbMessage.class).count(filter);
    }

    // Status and priority

    /** The status of the number; never null, but its code is null for a number not stored. */
    public static DbMessageStatus getMessageStatus(Integer number) {
        return (DbMessageStatus) StatusCodes.table.byNumber(ParamStore.getSession(), number, false);
    }

    public static DbMessagePriority getMessagePriority(Integer number) {
        return (DbMessagePriority) PriorityCodes.table.byNumber(ParamStore.getSession(), number, false);
    }

    /** The status of the code; an empty status when the code is not stored. */
    public static DbMessageStatus selectMsgStatus(Long code) {
        DbMessageStatus status = (DbMessageStatus) StatusCodes.table.byCode(ParamStore.getSession(), code);
        // Callers never get null.
        return status == null ? new DbMessageStatus() : status;
    }

    public static DbMessageStatus selectMsgStatusDefault(Integer number) {
        return getMessageStatus(number);
    }

    // Positions

    /** The last position of the source (0 cellular, 1 satellite), or null. */
    public static DbPositionLast selectPositionLast(Integer sourceType) {
        DbPositionLast filter = new DbPositionLast();
        filter.setSourceType(sourceType);
        List rows = table(DbPositionLast.class).select(filter, false);
        // When several rows match, the first one is returned.
        return rows.isEmpty() ? null : (DbPositionLast) rows.get(0);
    }

    /** The position histories after the code with this status number, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<DbPositionHistory> selectPositionHistory(Long fromCode, Integer status) {
        TableDao histories = table(DbPositionHistory.class);
        DbPositionHistory filter = new DbPositionHistory();
        filter.setCode(fromCode);
        filter.setCodeMsgStatus(statusCode(status));
        // Found by column name; if the name appeared twice, the last match would win.
        ColumnInfo statusColumn = null;
        for (Object column : histories.columns) {
            if (((ColumnInfo) column).getColumnName().equals("MGS_COD_MsgStatus")) {
                statusColumn = (ColumnInfo) column;
            }
        }
        String key = histories.getPrimaryKey().getColumnName();
        String sql = "SELECT " + histories.qualifiedColumns + " FROM " + histories.getTableName()
                + " WHERE " + key + " > ? AND MGS_COD_MsgStatus = ? ORDER BY " + key;
        List result = new ArrayList();
        DbCursor cursor = histories.getSession().query(filter, sql, Arrays.asList(histories.getPrimaryKey(), statusColumn));
        try {
            while (cursor.moveToNext()) {
                result.add(histories.readRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static Long countPositionHistory(Integer status) {
        DbPositionHistory filter = new DbPositionHistory();
        filter.setCodeMsgStatus(statusCode(status));
        return table(DbPositionHistory.class).count(filter);
    }

    // Parameters

    /** The parameter's value as a number, or null when it is missing or not a number. */
    public static Long selectNumber(Integer number, Integer type) {
        try {
            // Trimmed first, so " 42 " gives 42, and "" gives null.
            return Long.valueOf(selectParameterValue(number, type).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The parameter's value, "" when missing. A parameter with a Setting reads the service's
     * current value once the settings are loaded (some live in memory only, e.g. the log paths).
     */
    public static String selectParameterValue(Integer number, Integer type) {
        ServiceSettings.Setting setting = ServiceSettings.find(number, type);
        // Until the settings are loaded, even a parameter with a Setting reads its stored value.
        if (setting != null && ServiceSettings.isLoaded()) {
            String text = setting.getText();
            return text == null ? "" : text;
        }
        return ParamStore.getValue(number, type);
    }

    /** Stores the parameter (ServiceSettings's write rule). */
    public static void updateParameter(Integer number, Integer type, String value) {
        ParamStore.setValue(number, type, value);
    }

    @SuppressWarnings("unchecked")
    public static List<DbParameter> selectParameter(DbParameter filter) {
        return table(DbParameter.class).select(filter, false);
    }

    // Forms

    @SuppressWarnings("unchecked")
    public static List<DbForm> selectForm(DbForm filter) {
        return table(DbForm.class).select(filter, false);
    }

    // Events of the service (the local bus, service to apps)

    /** Listens to one of the service's events (its action number). */
    public static void registerListener(Integer action, ServerConnection.Listener listener) {
        // Listeners are kept per action number; clearAction removes all of one action's listeners.
        ServerConnection.addClientListener(action, listener);
    }

    public static void clearAction(Integer action) {
        ServerConnection.removeClientListeners(action);
    }

    /**
     * Asks the service to zip the files ("|"-separated paths) into zipName (event 20); the result
     * comes back as event 21. False when no service is running.
     */
    public static Boolean exportFiles(Integer event, Long mode, Long keepPaths, String files, String zipName) {
        // The return only says whether the request was posted; the zip's result arrives later as
        // event 21.
        return ServerConnection.post(event, mode, keepPaths, files, zipName);
    }
}
