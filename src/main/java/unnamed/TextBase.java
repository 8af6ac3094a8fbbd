package unnamed;

/**
 * Unchecked error carrying only a text; TextValue is the name the AAP factories throw.
 */
public class TextBase extends RuntimeException {

    public TextBase(String message) {
        super(message);
    }
}
