package unnamed;

/** List count limit (ListLimit) under the name of the AMCUIP packets. */
public class ListBounds extends ListLimit {

    /**
     * A count above max is refused with PacketException by ListLimit.convert.
     */
    public ListBounds(int max, boolean flag) {
        super(max, flag);
    }
}
