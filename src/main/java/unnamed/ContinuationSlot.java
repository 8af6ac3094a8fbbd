package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ContinuationSlot extends SlotBase {
  public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(ContinuationSlot.class, Object.class, "_state");

  @VolatileMarker
  @FieldMarker
  private volatile Object _state;

  public static final AtomicReferenceFieldUpdater getStateUpdater() {
    return STATE_UPDATER;
  }

  @Override
  public boolean tryClaim(Object waiter) {
    return this.tryLock((Waiter)waiter);
  }

  @Override
  public Codable[] takeWaiters(Object waiter) {
    return this.drainWaiters((Waiter)waiter);
  }

  public boolean tryLock(Waiter expect) {
    AtomicReferenceFieldUpdater updater = STATE_UPDATER;
    if (updater.get(this) != null) {
      return false;
    }
    updater.set(this, SlotStates.pending());
    return true;
  }

  public final Object await(Codable continuation) {
    CancellableWaiter cont = new CancellableWaiter(CoroutineSuspended.intercepted(continuation), 1);
    cont.initialize();
    if (!getStateUpdater().compareAndSet(this, SlotStates.pending(), cont)) {
      ResultBox.Companion companion = ResultBox.COMPANION;
      cont.resumeWith(ResultBox.of(UnitValue.instance));
    }

    Object state = cont.getResult();
    if (state == CoroutineSuspended.suspended()) {
      ContinuationProbe.probeCoroutineSuspended(continuation);
    }
    if (state == CoroutineSuspended.suspended()) {
      return state;
    }
    return UnitValue.instance;
  }

  public Codable[] drainWaiters(Waiter expect) {
    STATE_UPDATER.set(this, null);
    return EmptyContinuations.EMPTY;
  }

  public final void resume() {
    AtomicReferenceFieldUpdater updater = STATE_UPDATER;
    while (true) {
      Object state = updater.get(this);
      if (state == null) {
        return;
      }
      if (state == SlotStates.resumedState()) {
        return;
      }
      if (state == SlotStates.pending()) {
        if (STATE_UPDATER.compareAndSet(this, state, SlotStates.resumedState())) {
          return;
        }
        continue;
      }
      if (STATE_UPDATER.compareAndSet(this, state, SlotStates.pending())) {
        Codable continuation = (CancellableWaiter) state;
        ResultBox.Companion companion = ResultBox.COMPANION;
        continuation.resumeWith(ResultBox.of(UnitValue.instance));
        return;
      }
    }
  }

  public final boolean wasCancelled() {
    Object andSet = STATE_UPDATER.getAndSet(this, SlotStates.pending());
    Preconditions.checkNotNull(andSet);
    return andSet == SlotStates.resumedState();
  }
}
