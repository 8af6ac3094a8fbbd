package unnamed;

/** PDU list (PduListValue) under the name of the AAP message packets; always present. */
public class ListValue extends PduListValue {

    public ListValue(int lengthType) {
        // Only the length type varies; the other two arguments are fixed here.
        super(lengthType, false, null);
    }
}
