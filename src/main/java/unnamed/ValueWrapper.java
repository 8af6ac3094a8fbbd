package unnamed;

/**
 * Equality, hashing and text form all follow the wrapped value alone, so two wrappers holding
 * equal values are equal.
 */
public abstract class ValueWrapper {
   public final Object value;

   public ValueWrapper(Object value) {
      this.value = value;
   }

   public abstract TypeInfo toResult(ModuleInfo module);

   public Object getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      // A non-wrapper other is treated as holding null, so it equals a wrapper only when that
      // wrapper's value is null.
      if (this != other) {
         ValueWrapper wrapper = other instanceof ValueWrapper ? (ValueWrapper)other : null;
         if (!Equality.areEqual(this.getValue(), wrapper != null ? wrapper.getValue() : null)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      Object current = this.getValue();
      return current != null ? current.hashCode() : 0;
   }

   @Override
   public String toString() {
      return String.valueOf(this.getValue());
   }
}
