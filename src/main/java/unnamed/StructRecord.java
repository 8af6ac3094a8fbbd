/*
 * Base for binary records built from BinaryField members, which it writes and parses in one sorted
 * order. On first use, ensureFieldsLoaded finds the BinaryField-typed fields of the class chain by
 * reflection, wraps each value with a Class.field label, and sorts the entries by each codec's
 * getOrder value. format and parse then walk that list, delegating to each member on one shared
 * DataStream. A record's own order comes from FieldOrder.next() at construction, so a record
 * nested as a field sorts among its parent's fields by that value.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter هزا لتبسيط التعامل مع العناصر الداخلة في مثيل BinaryField
 */
public abstract class StructRecord extends BinaryField
{
    /**
     * Entries in serialization order; filled once by ensureFieldsLoaded and emptied again if
     * loading fails.
     */
    private List<FieldEntry>    m_fieldList         = new ArrayList<>();
    /**
     * Set only after a complete, sorted load, so a failed load is retried on the next call.
     */
    private boolean             m_listFieldFilled   = false;
    private int                 m_fieldOrder        = 0;
    private final ByteOrder     m_byteOrder;

    /**
     * بناء العنصر الفرعي
     * @param byteOrder : استخدام ترتيب علامة البايت
     */
    public StructRecord(ByteOrder byteOrder)
    {
        m_byteOrder     = byteOrder;
        m_fieldOrder    = FieldOrder.next();
    }

    /**
     * جمع الحقول التابعة لهذا العنصر
     */
    public static List collectFields(Class type)
    {
        final List      fields = new ArrayList();

        // Walks from the concrete class up through BinaryField subclasses; a class whose
        // FieldLayout sets inheritSuperFields to false ends the walk after its own fields.
        while (type != null && BinaryField.class.isAssignableFrom(type))
        {
            // Fields of the concrete class are collected before those of its superclasses;
            // getDeclaredFields has no guaranteed order, so the later sort by getOrder decides the
            // wire order.
            for (Field field : type.getDeclaredFields())
            {
                if (BinaryField.class.isAssignableFrom(field.getType()))
                {
                    field.setAccessible(true);

                    fields.add(field);
                }
            }

            boolean stopCollect = false;

            for (Annotation it : type.getAnnotations())
            {
                if (it instanceof FieldLayout)
                {
                    if (!((FieldLayout) it).inheritSuperFields())
                    {
                        stopCollect = true;

                        break;
                    }
                }
            }

            if (stopCollect)
                break;

            type = type.getSuperclass();
        }

        return fields;
    }

    /**
     * @param stream : DataStream
     */
    @Override
    public void format(DataStream stream)
    {
        ensureFieldsLoaded();

        for (FieldEntry entry : m_fieldList)
            entry.codec.format(stream);
    }

    /**
     * Parse
     * @param data plain data
     */
    public void parse(byte[] data)
    {
        parse(data, 0);
    }

    /**
     * Parse data in stream
     * @param stream data stream
     */
    @Override
    public void parse(DataStream stream)
    {
        ensureFieldsLoaded();

        for (FieldEntry entry : m_fieldList)
            entry.codec.parse(stream);
    }

    /**
     * @return : byte[]
     */
    public byte[] format()
    {
        // format(stream) and parse(stream) use the given stream's own byte order; only these
        // byte-array overloads apply the order given to the constructor.
        DataStream stream = new DataStream(m_byteOrder);

        ensureFieldsLoaded();

        format(stream);

        return stream.toByteArray();
    }

    /**
     * Reads every field starting at offset and returns the position just past the last byte
     * consumed; for example, offset 4 with fields totalling 10 bytes returns 14.
     */
    public int parse(byte[] data, int offset)
    {
        DataStream stream = new DataStream(m_byteOrder);

        ensureFieldsLoaded();

        stream.setBuffer(data);
        stream.setPosition(offset);

        parse(stream);

        return stream.getPosition();
    }

    /**
     * Collects and sorts all fields
     * Note: run once
     */
    public final synchronized void ensureFieldsLoaded()
    {
        if (m_listFieldFilled)
            return;

        final List fields = collectFields(getClass());

        try
        {
            for (Object field : fields)
            {
                // field.get(this) reads the member's current value, so members must already be
                // assigned, for example in field initializers, before the first format or parse.
                m_fieldList.add(
                        new FieldEntry(
                                (BinaryField) ((Field)field).get(this),
                                ((Field)field).getDeclaringClass().getSimpleName() + "." + ((Field)field).getName()
                        )
                );
            }

            // Collections.sort is stable, so entries with equal getOrder values keep collection
            // order, with subclass fields before superclass fields.
            Collections.sort(m_fieldList, new Comparator(){
                public int compareEntries(FieldEntry entry1, FieldEntry entry2)
                {
                    try
                    {
                        int order1 = entry1.codec.getOrder();
                        int order2 = entry2.codec.getOrder();

                        return order1 - order2;
                    }
                    catch (IllegalArgumentException ex)
                    {
                        throw new ConnectionFailedException(ex);
                    }
                }

                @Override
                public int compare(Object object1, Object object2)
                {
                    return compareEntries((FieldEntry)object1, (FieldEntry)object2);
                }});

            m_listFieldFilled = true;
        }
        catch (Exception ex)
        {
            // Clearing undoes a partial load, leaving the flag false so the next call starts again
            // from an empty list.
            m_fieldList.clear();

            throw new ConnectionFailedException(ex);
        }
    }

    @Override
    public int getOrder()
    {
        return m_fieldOrder;
    }

    /**
     * Reset all fields
     */
    @Override
    public void reset()
    {
        // Iterates the list without loading it, so before the first format or parse it resets
        // nothing.
        for (FieldEntry entry : m_fieldList)
        {
            entry.codec.reset();
        }
    }

    @Override
    public String toString()
    {
        return CodecUtils.bytesToString(format());
    }

    public static final class FieldEntry
    {
        public final BinaryField   codec;
        public final String    label;

        public FieldEntry(BinaryField codec, String label)
        {
            this.codec = codec;
            this.label = label;
        }

    } // FieldEntry

}
