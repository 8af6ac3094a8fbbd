/*
 * Each call returns a new untyped ThreadLocal, so every caller gets its own instance.
 */
package unnamed;

public abstract class ThreadLocalFactory {
   public static final ThreadLocal newThreadLocal(BracketedString key) {
      return new ThreadLocal();
   }
}
