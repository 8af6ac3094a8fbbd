package unnamed;

/** List count limit (ListLimit) under the name of the AAP position samples. */
public class MaxCount extends ListLimit {

    public MaxCount(int max) {
        // A count above max is refused; one equal to max passes.
        super(max);
    }
}
