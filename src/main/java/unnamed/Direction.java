/*
 * Three directions, each printing as the short lowercase label stored in simpleName.
 */
package unnamed;

public enum Direction {
   IN("in"),
   OUT("out"),
   INV("");

   public final String simpleName;

   private Direction(String simpleName) {
      this.simpleName = simpleName;
   }

   @Override
   public String toString() {
      return this.simpleName;
   }
}
