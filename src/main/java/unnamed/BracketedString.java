/*
 * Immutable wrapper around one string that prints itself between angle brackets, as <value>.
 */
package unnamed;

public final class BracketedString {
  public final String value;

  public BracketedString(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return '<' + this.value + '>';
  }
}
