package unnamed;

import java.util.Date;

/** Date and time field (DateTimeValue) under the name of the AAP PDUs. */
public class TimeField extends DateTimeValue {

    public TimeField(Date value) {
        // Same as DateTimeValue, with or without a guard.
        super(value);
    }

    public TimeField(Date value, Guard guard) {
        super(value, guard);
    }
}
