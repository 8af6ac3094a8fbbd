package unnamed;

/**
 * What PositionDispatcher works with: the history queue, the link mode and the two senders. It is
 * its own service context and communication view.
 */
public class PositionsContext {

    private final CommManager app;
    private final HistoryWriter positions;
    private final ParamsManager params;
    private final CellularSender primary;
    private final SatelliteSender secondary;

    public PositionsContext(CommManager app, HistoryWriter positions, ParamsManager params, CellularSender primary, SatelliteSender secondary) {
        this.app = app;
        this.positions = positions;
        this.params = params;
        this.primary = primary;
        this.secondary = secondary;
    }

    public ParamsManager params() {
        return params;
    }

    public HistoryWriter positionList() {
        return positions;
    }

    public CellularSender primarySender() {
        return primary;
    }

    public SatelliteSender secondarySender() {
        return secondary;
    }

    /**
     * The same object; the context fills both roles for PositionDispatcher.
     */
    public PositionsContext serviceContext() {
        return this;
    }

    public PositionsContext communication() {
        return this;
    }

    /** The link mode: 0 none, 1 cellular, 2 satellite. */
    public int modeComm() {
        return params.getMode();
    }

    public boolean canSend() {
        // Depends on the comm manager's cellular wait state, not on the link mode.
        return app.isCellularWaitActive();
    }

    /** True when the terminal has no message pending. */
    public boolean isIdle() {
        // Only the secondary (satellite) sender is checked; the cellular one is not.
        return secondary.getPendingCount() == 0;
    }
}
