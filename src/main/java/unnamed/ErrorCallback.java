package unnamed;

/**
 * Abstract ErrorListener whose subclasses receive failures as a Throwable.
 */
public abstract class ErrorCallback implements ErrorListener {
   public abstract void onError(Throwable error);
}
