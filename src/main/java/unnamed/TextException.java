package unnamed;

public class TextException extends BaseException {
 
    public TextException(String pText) {
        super(pText);
    }                
}
