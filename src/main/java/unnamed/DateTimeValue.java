package unnamed;

import java.util.Date;

/**
 * Date and time field: four bytes, unsigned seconds since 1970-01-01 UTC. It holds a mutable
 * Date, which callers may change in place.
 */
public class DateTimeValue extends BaseValue {

    public DateTimeValue(Date value) {
        this(value, null);
    }

    public DateTimeValue(Date value, Guard guard) {
        super(value, guard, null);
    }

    @Override
    public Date getValue() {
        return (Date) super.getValue();
    }

    @Override
    public void format(DataStream stream) {
        if (isPresent())
            stream.writeInt((int) (((Date) getStoredValue()).getTime() / 1000L));
    }

    @Override
    public void parse(DataStream stream) {
        if (isPresent())
            setValue(new Date(stream.readUnsignedInt() * 1000L));
    }
}
