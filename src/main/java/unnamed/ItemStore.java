/*
 * Each public read or write first checks for a BusItemSend wrapper; if it finds one, it unwraps
 * the item and hands the call to a sub-store chosen by the item type. Those sub-stores are
 * ItemStore instances created on demand over the same session, so they run the same conversion.
 * Otherwise toCodes rewrites the numbers on the caller's own record in place before the base
 * TableDao call, and queryAll runs fromCodes over every returned row. Inserting an adm message, or
 * updating one without a key row, opens a transaction on the session and writes the message, then
 * its parameters. On any RuntimeException it rolls back and rethrows.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessageParam;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.IBusinessObject;
import br.com.dormevex.jdbaccesslib.dbobjects.DbForm;

import java.util.ArrayList;
import java.util.List;

/**
 * TableDao for the business objects. The status, priority and type numbers of messages, adm
 * messages and position histories are the truth: they become the rows' codes before each write or
 * filter and are filled back in after each read. A message also gets its form's number, group,
 * type and version; an adm message keeps its parameter rows (AdministrativeMsgParam_AMP) along.
 * A store of BusItemSend passes each call on to the store of the wrapped item's type.
 */
public class ItemStore<T extends DbRecord> extends TableDao {

    /**
     * Left null until itemStore first needs them; they share this store's session.
     */
    private ItemStore messages;
    private ItemStore admMessages;
    private ItemStore histories;
    /**
     * Created on first use by paramStore and formStore.
     */
    private TableDao params;
    private TableDao forms;

    /**
     * Every sub-store and helper table created later reuses this session.
     */
    public ItemStore(Class entityClass, DbSession session) {
        super(entityClass, session);
    }

    /**
     * These typed overrides up to selectSortedLimited only narrow the base result to List<T>; they
     * add no conversion of their own.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> select(DbRecord filter, boolean useOr) {
        return super.select(filter, useOr);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> selectAll() {
        return super.selectAll();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> selectAll(DbRecord filter, boolean useOr) {
        return super.selectAll(filter, useOr);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> list(DbRecord filter, boolean useOr) {
        return super.list(filter, useOr);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> query(DbRecord filter, boolean useOr, OrderSpec orderSpec, RowLimit rowLimit) {
        return super.query(filter, useOr, orderSpec, rowLimit);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> selectSortedLimited(DbRecord filter, boolean useOr, OrderSpec orderSpec, RowLimit rowLimit) {
        return super.selectSortedLimited(filter, useOr, orderSpec, rowLimit);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List queryAll(DbRecord filter, boolean useOr, List orderSpecs, RowLimit rowLimit) {
        // A BusItemSend store has no table of its own. The query runs once per item type against
        // that type's store, and the blocks are concatenated: messages first, then adm messages,
        // then position histories.
        if (entityClass == BusItemSend.class) {
            List result = new ArrayList();
            for (int type = ItemType.MESSAGE; type <= ItemType.POSITION_HISTORY; type++) {
                // A null filter queries every type unfiltered. A non-null filter must be a
                // BusItemSend, and it limits the query to its own item type and to the wrapped
                // item's values.
                if (filter == null || ((BusItemSend) filter).getItemType() == type) {
                    DbRecord itemFilter = filter == null ? null : ((BusItemSend) filter).getItem();
                    // rowLimit goes to each per-type query, so it bounds each type separately, not
                    // the combined list. The sort order holds only within each type's block.
                    for (Object row : itemStore(type).queryAll(itemFilter, useOr, itemOrder(orderSpecs), rowLimit)) {
                        result.add(new BusItemSend((IBusinessObject) row));
                    }
                }
            }
            return result;
        }
        // The filter's numbers must become codes first, since the rows are matched on codes.
        toCodes(filter);
        List rows = super.queryAll(filter, useOr, orderSpecs, rowLimit);
        // fromCodes is called only here. It also loads each message's form data and each adm
        // message's parameters.
        for (Object row : rows) {
            fromCodes((DbRecord) row);
        }
        return rows;
    }

    @Override
    public long countWhere(DbRecord filter, boolean useOr) {
        if (filter instanceof BusItemSend) {
            return itemStore(filter).countWhere(item(filter), useOr);
        }
        toCodes(filter);
        return super.countWhere(filter, useOr);
    }

    @Override
    public void insert(DbRecord row) {
        if (row instanceof BusItemSend) {
            itemStore(row).insert(item(row));
            return;
        }
        toCodes(row);
        if (!(row instanceof BusAdmMessage)) {
            super.insert(row);
            return;
        }
        // The message row and its parameter rows are written as one unit, so a failure in either
        // undoes both.
        session.beginTransaction();
        try {
            super.insert(row);
            // This runs after the message's insert, so the parameters take the code the message
            // holds at that point.
            writeParams((BusAdmMessage) row, false);
            session.commit();
        } catch (RuntimeException e) {
            session.rollback();
            throw e;
        }
    }

    @Override
    public void insertAll(List records) {
        // Each record goes through insert on its own, so every adm message gets its own
        // transaction. A failure stops the loop without undoing the records stored before it.
        for (Object row : records) {
            insert((DbRecord) row);
        }
    }

    /** An adm message updated by its code gets its parameter rows replaced by its list. */
    @Override
    public long updateMatching(DbRecord row, DbRecord keyRow, boolean skipNulls, boolean useOr) {
        if (row instanceof BusItemSend) {
            // keyRow, if given, must wrap an item of the same type, because only row's type picks
            // the store.
            return itemStore(row).updateMatching(item(row), item(keyRow), skipNulls, useOr);
        }
        toCodes(row);
        toCodes(keyRow);
        // With an explicit key row the parameters are left untouched. Only an update matched by
        // the row's own code replaces them.
        if (!(row instanceof BusAdmMessage) || keyRow != null) {
            return super.updateMatching(row, keyRow, skipNulls, useOr);
        }
        session.beginTransaction();
        try {
            long count = super.updateMatching(row, null, skipNulls, useOr);
            // With replace set, every stored parameter row of this message is deleted before the
            // current list is inserted, so an empty list leaves the message with none.
            writeParams((BusAdmMessage) row, true);
            session.commit();
            return count;
        } catch (RuntimeException e) {
            session.rollback();
            throw e;
        }
    }

    /** The parameter rows of deleted adm messages go with them (ON DELETE CASCADE). */
    @Override
    public long deleteMatching(DbRecord row, DbRecord keyRow, boolean useOr) {
        if (row instanceof BusItemSend || keyRow instanceof BusItemSend) {
            // Either argument may carry the wrapper. row picks the store when present, else
            // keyRow, and item passes null through for the absent one.
            return itemStore(row != null ? row : keyRow).deleteMatching(item(row), item(keyRow), useOr);
        }
        toCodes(row);
        toCodes(keyRow);
        return super.deleteMatching(row, keyRow, useOr);
    }

    private static DbRecord item(DbRecord row) {
        return row == null ? null : ((BusItemSend) row).getItem();
    }

    private ItemStore itemStore(DbRecord itemSend) {
        return itemStore(((BusItemSend) itemSend).getItemType());
    }

    /** The store of an item type: 1 message, 2 adm message, 3 position history. */
    private synchronized ItemStore itemStore(int type) {
        // Synchronized so that concurrent callers never build two sub-stores of one type. Any
        // other number, for example 0 or 4, throws UnknownObjectTypeException.
        switch (type) {
            case ItemType.MESSAGE:
                if (messages == null) {
                    messages = new ItemStore(BusMessage.class, session);
                }
                return messages;
            case ItemType.ADM_MESSAGE:
                if (admMessages == null) {
                    admMessages = new ItemStore(BusAdmMessage.class, session);
                }
                return admMessages;
            case ItemType.POSITION_HISTORY:
                if (histories == null) {
                    histories = new ItemStore(BusPositionHistory.class, session);
                }
                return histories;
            default:
                throw new UnknownObjectTypeException(new IllegalArgumentException("Item type " + type));
        }
    }

    /**
     * Specs templated on a BusItemSend are rebuilt on the wrapped item, keeping their direction,
     * so that they name the item's columns. Null entries and other specs pass through, and a null
     * list stays null.
     */
    private static List itemOrder(List orderSpecs) {
        if (orderSpecs == null) {
            return null;
        }
        List result = new ArrayList();
        for (Object spec : orderSpecs) {
            if (spec != null && ((OrderSpec) spec).getTemplate() instanceof BusItemSend) {
                OrderSpec orderSpec = (OrderSpec) spec;
                spec = new OrderSpec(item(orderSpec.getTemplate()), orderSpec.isAscending());
            }
            result.add(spec);
        }
        return result;
    }

    /** Numbers to codes; a number that has no code yet gets one. */
    private void toCodes(DbRecord record) {
        // Only numbers that are set are converted; an unset number leaves its code field as it
        // was. A null record matches no branch and nothing changes.
        if (record instanceof BusMessage) {
            BusMessage message = (BusMessage) record;
            if (message.getNumMsgStatus() != null) {
                message.setCodeMsgStatus(StatusCodes.table.code(session, message.getNumMsgStatus()));
            }
            if (message.getNumMsgPriority() != null) {
                message.setCodeMsgPriority(PriorityCodes.table.code(session, message.getNumMsgPriority()));
            }
        } else if (record instanceof BusAdmMessage) {
            BusAdmMessage message = (BusAdmMessage) record;
            if (message.getNumMsgStatus() != null) {
                message.setCodeMsgStatus(StatusCodes.table.code(session, message.getNumMsgStatus()));
            }
            if (message.getNumMsgPriority() != null) {
                message.setCodeMsgPriority(PriorityCodes.table.code(session, message.getNumMsgPriority()));
            }
            if (message.getNumMsgType() != null) {
                message.setCodeMsgType(MsgTypeLookup.table.code(session, message.getNumMsgType()));
            }
        } else if (record instanceof BusPositionHistory) {
            BusPositionHistory history = (BusPositionHistory) record;
            if (history.getNumMsgStatus() != null) {
                history.setCodeMsgStatus(StatusCodes.table.code(session, history.getNumMsgStatus()));
            }
        }
    }

    /** Codes back to numbers, and the form data and parameters that belong to the row. */
    private void fromCodes(DbRecord record) {
        if (record instanceof BusMessage) {
            BusMessage message = (BusMessage) record;
            message.setNumMsgStatus(StatusCodes.table.number(session, message.getCodeMsgStatus()));
            message.setNumMsgPriority(PriorityCodes.table.number(session, message.getCodeMsgPriority()));
            readForm(message);
        } else if (record instanceof BusAdmMessage) {
            BusAdmMessage message = (BusAdmMessage) record;
            message.setNumMsgStatus(StatusCodes.table.number(session, message.getCodeMsgStatus()));
            message.setNumMsgPriority(PriorityCodes.table.number(session, message.getCodeMsgPriority()));
            message.setNumMsgType(MsgTypeLookup.table.number(session, message.getCodeMsgType()));
            BusAdmMessageParam filter = new BusAdmMessageParam();
            filter.setAdmMessageCode(message.getCode());
            // Clearing first leaves exactly the stored parameters, ordered ascending by their
            // code.
            message.getListAdmMsgParams().clear();
            message.getListAdmMsgParams().addAll(paramStore().selectSorted(filter, false, new OrderSpec(codeTemplate(), true)));
        } else if (record instanceof BusPositionHistory) {
            BusPositionHistory history = (BusPositionHistory) record;
            history.setNumMsgStatus(StatusCodes.table.number(session, history.getCodeMsgStatus()));
        }
    }

    private static BusAdmMessageParam codeTemplate() {
        // Only the code is set, which marks it as the sort column.
        BusAdmMessageParam template = new BusAdmMessageParam();
        template.setCode(0L);
        return template;
    }

    private void readForm(BusMessage message) {
        if (message.getCodeForm() == null) {
            return;
        }
        DbForm filter = new DbForm();
        filter.setCode(message.getCodeForm());
        List rows = formStore().select(filter, false);
        // Only the first matching form is used; its null fields become 0. With no match, the
        // message's form fields stay as they were.
        if (!rows.isEmpty()) {
            DbForm form = (DbForm) rows.get(0);
            message.setNumForm(form.getNumber() == null ? 0L : form.getNumber());
            message.setNumFormGroup(form.getCodeFormGroup() == null ? 0L : form.getCodeFormGroup());
            message.setNumFormType(form.getType() == null ? 0 : form.getType());
            message.setNumFormVersion(form.getVersion() == null ? 0L : form.getVersion());
        }
    }

    /** Stores the adm message's parameters under its code, first dropping the old ones if asked. */
    private void writeParams(BusAdmMessage message, boolean replace) {
        if (replace) {
            BusAdmMessageParam filter = new BusAdmMessageParam();
            filter.setAdmMessageCode(message.getCode());
            paramStore().deleteMatching(null, filter, false);
        }
        for (BusAdmMessageParam param : message.getListAdmMsgParams()) {
            // Each parameter takes the message's code before it is inserted, replacing any code it
            // carried.
            param.setAdmMessageCode(message.getCode());
            paramStore().insert(param);
        }
    }

    /**
     * This uses this store's session, so parameter writes fall inside the transaction opened by
     * insert or updateMatching.
     */
    private synchronized TableDao paramStore() {
        if (params == null) {
            params = new TableDao(BusAdmMessageParam.class, session);
        }
        return params;
    }

    private synchronized TableDao formStore() {
        if (forms == null) {
            forms = new TableDao(DbForm.class, session);
        }
        return forms;
    }
}
