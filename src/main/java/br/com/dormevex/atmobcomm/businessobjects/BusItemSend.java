/*
 * Wraps one message, administrative message or position history so that callers can handle the
 * three alike. The int type tag set at construction decides which cast each accessor applies to
 * the wrapped item, so tag and item must agree, and each constructor sets both together. Accessors
 * for a value that an item type lacks throw UnknownObjectTypeException instead of returning null.
 */
package br.com.dormevex.atmobcomm.businessobjects;

import java.io.InvalidClassException;
import java.util.Date;

import unnamed.Column;
import unnamed.ConnectionFailedException;
import unnamed.DbRecord;
import unnamed.ItemType;
import unnamed.Table;
import unnamed.UnknownObjectTypeException;

@Table(name = "")
public class BusItemSend implements IBusinessObject {

    /**
     * The wrapped business object; its runtime class matches m_itemType, and every cast below
     * relies on that.
     */
    private IBusinessObject m_item;
    // 1 = message, 2 = administrative message, 3 = position history
    @Column(isPrimaryKey = true, name = "", returnOnInsert = true)
    private int m_itemType;

    /**
     * Builds a fresh empty item of the source's type and copies into it, so the new wrapper does
     * not share the source's item object, though fields copied by reference inside it may still be
     * shared.
     */
    public BusItemSend(BusItemSend itemSend) {
        this(itemSend.getItemType());
        m_item.copyFrom(itemSend.getItem());
    }

    /**
     * Derives the tag from the runtime class and stores the given object itself, not a copy; any
     * other class is rejected with ConnectionFailedException wrapping an InvalidClassException.
     */
    public BusItemSend(IBusinessObject value) {
        if (value instanceof BusMessage) {
            m_itemType = ItemType.MESSAGE;
        } else if (value instanceof BusAdmMessage) {
            m_itemType = ItemType.ADM_MESSAGE;
        } else if (value instanceof BusPositionHistory) {
            m_itemType = ItemType.POSITION_HISTORY;
        } else {
            throw new ConnectionFailedException(new InvalidClassException("An object of type " +
                    value.getClass().getSimpleName() + " can't be encapsulated in " +
                    this.getClass().getSimpleName()));
        }

        m_item = value;
    }

    /**
     * Creates an empty item for the tag so it can be filled later through copyFrom; an unknown tag
     * throws UnknownObjectTypeException.
     */
    public BusItemSend(int itemType) {
        switch (itemType) {
            case ItemType.MESSAGE:
                m_item = new BusMessage();
                break;
            case ItemType.ADM_MESSAGE:
                m_item = new BusAdmMessage();
                break;
            case ItemType.POSITION_HISTORY:
                m_item = new BusPositionHistory();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to copy from: " + itemType));
        }

        m_itemType = itemType;
    }

    /**
     * Dispatches on this wrapper's own tag, not the source's, so the source wrapper must hold the
     * same kind of item; a mismatch fails with ClassCastException in the item's own copyFrom.
     */
    @Override
    public void copyFrom(DbRecord obj) {
        BusItemSend itemSend = (BusItemSend) obj;
        IBusinessObject inputItem = itemSend.getItem();
        switch (m_itemType) {
            case ItemType.MESSAGE:
                ((BusMessage) m_item).copyFrom(inputItem);
                break;
            case ItemType.ADM_MESSAGE:
                ((BusAdmMessage) m_item).copyFrom(inputItem);
                break;
            case ItemType.POSITION_HISTORY:
                ((BusPositionHistory) m_item).copyFrom(inputItem);
                break;
            // The constructors set only the three tags handled above, so none of them leads here.
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to copy from: " + m_item.getClass().getSimpleName()));
        }
    }

    /**
     * Together with getNumMsgPriority, this is one of the two dispatching accessors that handle
     * all three item types.
     */
    public Long getCode() {
        Long code;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                code = ((BusMessage) m_item).getCode();
                break;
            case ItemType.ADM_MESSAGE:
                code = ((BusAdmMessage) m_item).getCode();
                break;
            case ItemType.POSITION_HISTORY:
                code = ((BusPositionHistory) m_item).getCode();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getCode from: " + m_item.getClass().getSimpleName()));
        }

        return code;
    }

    /**
     * Position history items have no case here and throw UnknownObjectTypeException; the same
     * holds for getCreatedTime, getItemId and getMessageId.
     */
    public Long getCodeMsgPriority() {
        Long codeMsgPriority;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                codeMsgPriority = ((BusMessage) m_item).getCodeMsgPriority();
                break;
            case ItemType.ADM_MESSAGE:
                codeMsgPriority = ((BusAdmMessage) m_item).getCodeMsgPriority();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getCodeMsgPriority from: " + m_item.getClass().getSimpleName()));
        }

        return codeMsgPriority;
    }

    public Date getCreatedTime() {
        Date createdTime;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                createdTime = ((BusMessage) m_item).getCreatedTime();
                break;
            case ItemType.ADM_MESSAGE:
                createdTime = ((BusAdmMessage) m_item).getCreatedTime();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getCreatedTime from: " + m_item.getClass().getSimpleName()));
        }

        return createdTime;
    }

    /**
     * Returns the wrapped object itself, so changes made through it show up in this wrapper.
     */
    public IBusinessObject getItem() {
        return m_item;
    }

    public Long getItemId() {
        Long itemId;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                itemId = ((BusMessage) m_item).getItemId();
                break;
            case ItemType.ADM_MESSAGE:
                itemId = ((BusAdmMessage) m_item).getItemId();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getItemId from: " + m_item.getClass().getSimpleName()));
        }

        return itemId;
    }

    public int getItemType() {
        return m_itemType;
    }

    public Long getMessageId() {
        Long messageId;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                messageId = ((BusMessage) m_item).getMessageId();
                break;
            case ItemType.ADM_MESSAGE:
                messageId = ((BusAdmMessage) m_item).getMessageId();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getMessageId from: " + m_item.getClass().getSimpleName()));
        }

        return messageId;
    }

    /**
     * Unlike the other accessors, this one does not throw for position history; it always reports
     * priority 1 for that type.
     */
    public Integer getNumMsgPriority() {
        Integer numMsgPriority;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                numMsgPriority = ((BusMessage) m_item).getNumMsgPriority();
                break;
            case ItemType.ADM_MESSAGE:
                numMsgPriority = ((BusAdmMessage) m_item).getNumMsgPriority();
                break;
            case ItemType.POSITION_HISTORY:
                numMsgPriority = 1;
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getNumMsgPriority from: " + m_item.getClass().getSimpleName()));
        }

        return numMsgPriority;
    }

    /**
     * Only plain messages have a subtype; both other item types throw.
     */
    public Integer getNumSubtype() {
        Integer numSubtype;

        switch (m_itemType) {
            case ItemType.MESSAGE:
                numSubtype = ((BusMessage) m_item).getSubtype();
                break;
            default:
                throw new UnknownObjectTypeException(new InvalidClassException(
                        "Unknown object type to getNumSubtype from: " + m_item.getClass().getSimpleName()));
        }

        return numSubtype;
    }
}
