package unnamed;

/**
 * A job that is completed from outside through completeWith or completeExceptionally, attached to
 * the given parent.
 */
public final class DeferredValue extends JobBase implements CompletableValue {

   public DeferredValue(JobHandle parent) {
      super(true);
      this.attachToParent(parent);
   }

   @Override
   public boolean isActive() {
      return true;
   }

   @Override
   public Object awaitResult(Continuation continuation) {
      Object result = this.awaitState(continuation);
      // the marker is fetched but not used
      SuspendIntrinsics.getSuspendedMarker();
      return result;
   }

   @Override
   public boolean completeWith(Object value) {
      return this.completeState(value);
   }

   @Override
   public boolean completeExceptionally(Throwable exception) {
      // Failure is stored as a FailedState wrapping the exception, through the same completeState
      // path as a normal value.
      return this.completeState(new FailedState(exception, false, 2, null));
   }
}
