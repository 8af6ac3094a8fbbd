package unnamed;

/**
 * Text value built only from a mark passed on to TextBase.
 */
public class TextValue extends TextBase {
    public TextValue(String mark) {
        super(mark);
    }
}
