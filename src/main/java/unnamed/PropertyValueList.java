package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List field: an element count, then the elements. The count takes 1, 2 or 4 unsigned bytes for
 * length type -1, -2 or -3 (as BytesValue's length); a positive length type is a fixed count that
 * is not written. Record elements are built on parse through the element class's public no-arg
 * constructor; plain values (Long...) go through a prototype field.
 */
public class PropertyValueList<T> extends BinaryField implements Iterable<T> {

    private final List<T> m_items = new ArrayList<>();
    private final int m_lengthType;
    private final Class m_elementClass;
    private final Converter m_converter;
    private final Guard m_guard;
    private final BaseValue m_prototype;
    private final int m_order;

    public PropertyValueList(int lengthType, Class elementClass) {
        this(lengthType, elementClass, null, null, null);
    }

    public PropertyValueList(int lengthType, Class elementClass, Converter converter) {
        this(lengthType, elementClass, converter, null, null);
    }

    public PropertyValueList(int lengthType, Class elementClass, Guard guard) {
        this(lengthType, elementClass, null, guard, null);
    }

    /** @param prototype : encodes each plain element, e.g. a LongValue for a list of Long */
    public PropertyValueList(int lengthType, Class elementClass, BaseValue prototype) {
        this(lengthType, elementClass, null, null, prototype);
    }

    protected PropertyValueList(int lengthType, Class elementClass, Converter converter, Guard guard,
                                BaseValue prototype) {
        m_lengthType = lengthType;
        m_elementClass = elementClass;
        m_converter = converter;
        m_guard = guard;
        m_prototype = prototype;
        // The order is taken once, at construction, and getOrder returns it unchanged.
        m_order = FieldOrder.next();
    }

    //---- List ---------------------------------------------------------------

    /** Adds an element; the converter, if any, is given the count the list would reach. */
    @SuppressWarnings("unchecked")
    public void addItem(Object value) {
        // The converter runs before the add and sees the size the list will have, e.g. 3 when two
        // items are held.
        if (m_converter != null)
            m_converter.convert(m_items.size() + 1);
        m_items.add((T) value);
    }

    public void add(Object value) {
        addItem(value);
    }

    public T get(int index) {
        return m_items.get(index);
    }

    public T remove(int index) {
        return m_items.remove(index);
    }

    public int size() {
        return m_items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return m_items.iterator();
    }

    public Guard getGuard() {
        return m_guard;
    }

    //---- Encoding -----------------------------------------------------------

    public void writeCount(DataStream stream, long count) {
        // A positive length type writes nothing, because the reader takes the count from the type
        // itself. The casts keep only the low bits, e.g. a count of 300 with type -1 is written as
        // 44.
        switch (m_lengthType) {
            case -3:
                stream.writeInt((int) count);
                break;
            case -2:
                stream.writeShort((short) count);
                break;
            case -1:
                stream.writeByte((byte) count);
                break;
        }
    }

    public long readCount(DataStream stream) {
        // Counts are read unsigned, so a count byte 0xFF gives 255. The default case returns the
        // fixed count.
        switch (m_lengthType) {
            case -3:
                return stream.readUnsignedInt();
            case -2:
                return stream.readUnsignedShort();
            case -1:
                return stream.readUnsignedByte();
            default:
                return m_lengthType;
        }
    }

    protected void formatItem(DataStream stream, T item) {
        // The one prototype holds each element in turn, so its value is overwritten for every
        // element.
        if (m_prototype != null) {
            m_prototype.setValue(item);
            m_prototype.format(stream);
        } else {
            ((BinaryField) item).format(stream);
        }
    }

    @SuppressWarnings("unchecked")
    protected T parseItem(DataStream stream) {
        if (m_prototype != null) {
            m_prototype.parse(stream);
            // The value is taken right after each parse, before the next element overwrites the
            // prototype.
            return (T) m_prototype.getValue();
        }
        T item = newItem();
        ((BinaryField) item).parse(stream);
        return item;
    }

    /** A new empty element of the element class, for parse. */
    @SuppressWarnings("unchecked")
    protected T newItem() {
        try {
            // The element class needs a public no-arg constructor, or parse fails with a
            // PacketException.
            return (T) m_elementClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new PacketException("Can't create a list element of " + m_elementClass.getName() + "!", ex);
        }
    }

    @Override
    public void format(DataStream stream) {
        // When the guard is not satisfied the field is absent: neither the count nor any element
        // is written.
        if (m_guard != null && !m_guard.isSatisfied())
            return;
        writeCount(stream, m_items.size());
        for (T item : m_items)
            formatItem(stream, item);
    }

    @Override
    public void parse(DataStream stream) {
        if (m_guard != null && !m_guard.isSatisfied())
            return;
        // Items from an earlier parse are dropped here. A parse skipped by the guard keeps them.
        m_items.clear();
        long count = readCount(stream);
        // The index is a long because a type -3 count can reach 4294967295.
        for (long i = 0; i < count; i++)
            m_items.add(parseItem(stream));
    }

    @Override
    public int getOrder() {
        return m_order;
    }

    @Override
    public void reset() {
        m_items.clear();
    }
}
