/*
 * Numeric specialisation of BaseValue whose equality and ordering compare the held number with
 * boxed Java numbers: Byte, Short, Integer and Long by their long values, Float and Double by
 * their double values. Comparing against another BaseValue unwraps its value and applies the same
 * rules.
 */
package unnamed;

public abstract class NumericValue
extends BaseValue {
  //#region Constructors
  public NumericValue(Number value, Guard guard, Converter converter) {
    super(value, guard, converter);
  }//end constructor
  //#endregion
  //#region Interface Comparable
  @Override
  public int compareTo(Object obj) {
    // The argument must be a BaseValue; any other object raises ClassCastException from the cast.
    return compareToNumeric((BaseValue) obj);
  }//end compareTo
  //#endregion
  //#region Public Methods
  @Override
  public boolean equals(Object obj) {
    if (obj == null) return false;
    boolean equals = false;
    if ((obj instanceof Byte)
    ||  (obj instanceof Short)
    ||  (obj instanceof Integer)
    ||  (obj instanceof Long)) {
      equals = (((Number)getValue()).longValue() == ((Number)obj).longValue());
    } else if ((obj instanceof Float) || (obj instanceof Double)) {
      equals = (((Number)getValue()).doubleValue() == ((Number)obj).doubleValue());
    } else {
      // Objects other than the six boxed numeric types, including other BaseValue instances, fall
      // back to BaseValue equality.
      equals = super.equals(obj);
    }//end if/else
    return equals;
  }//end equals

  @Override
  public int compareToValue(Object obj) {
    // A null argument, or any type outside the six boxed numeric types, orders this value after it
    // by returning 1.
    if (obj == null) return 1;
    int compRet = 1;
    if ((obj instanceof Byte)
    ||  (obj instanceof Short)
    ||  (obj instanceof Integer)
    ||  (obj instanceof Long)) {
      compRet = CodecUtils.compare(((Number)getValue()).longValue(),
                                            ((Number)obj).longValue());
    } else if ((obj instanceof Float) || (obj instanceof Double)) {
      compRet = CodecUtils.compare(((Number)getValue()).doubleValue(),
                                            ((Number)obj).doubleValue());
    }//end if/else
    return compRet;
  }//end compareToValue

  @Override
  public int compareToNumeric(BaseValue other) {
    return compareToValue(other.getValue());
  }//end compareToNumeric
  //#endregion
}//end class NumericValue
