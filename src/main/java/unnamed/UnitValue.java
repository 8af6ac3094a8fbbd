package unnamed;

public final class UnitValue {
   /**
    * The single shared instance; the class has no state of its own.
    */
   public static final UnitValue INSTANCE = new UnitValue();

   @Override
   public String toString() {
      return "kotlin.Unit";
   }
}
