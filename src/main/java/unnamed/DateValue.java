package unnamed;

import java.util.Date;

/** Date and time field (DateTimeValue) under the name of the AMCUIP records. */
public class DateValue extends DateTimeValue {

    /**
     * The same four-byte format; only the name differs.
     */
    public DateValue(Date value) {
        super(value);
    }

    public DateValue(Date value, Guard guard) {
        super(value, guard);
    }
}
