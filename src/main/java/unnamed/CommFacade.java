package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;

/**
 * The service's handle on the comm core (MobileCommStarter). init binds the database, loads the
 * settings and builds the CommManager; start/stop/shutdown run and end it.
 */
public class CommFacade {

    /** The app's package: the name its database is registered under (as MobileCommStarter does). */
    public static final String PACKAGE_NAME = "br.com.dormevex.jatmobilecommsvc";

    /**
     * Volatile so threads other than the one running init see the values it sets.
     */
    public volatile CommManager commManager;
    public volatile CarrierSettings propStore;
    public volatile FirewallStrategy firewallStrategy;

    /**
     * In this order: CommLog.configure(name) and ServiceSettings.addListener(CommLog.logLevelListener);
     * DaoFactory.init(session) and ParamStore/DbAccessRegistry registration; ServiceSettings.load();
     * CommLog.getLogger().setDirectory(libDir); new CommManager(name) with setDeviceSystem(propStore)
     * and setGpsProvider(new GpsProvider(context)); ServiceSettings.addListener(commManager.paramListener)
     * and ServiceSettings.addListener(ParamListener.instance). The third argument is always null.
     */
    public void init(String name, DbSession session, Object unused, CarrierSettings propStore, String libDir, String appVersion) {
        this.propStore = propStore;
        CommLog.configure(name);
        ServiceSettings.addListener(CommLog.logLevelListener);
        DaoFactory.init(session);
        DbAccessRegistry.register(PACKAGE_NAME, session);
        ServiceSettings.load();
        CommLog.getLogger().setDirectory(libDir);
        commManager = new CommManager(name);
        commManager.setDeviceSystem(propStore);
        // propStore must not be null, because its context builds the GpsProvider.
        commManager.setGpsProvider(new GpsProvider(propStore.getContext()));
        ServiceSettings.addListener(commManager.paramListener);
        ServiceSettings.addListener(ParamListener.instance);
    }

    /** commManager.startComm(), then syncParameters(false); may run again after a stop. */
    public void start() {
        // commManager is null until init, so start, stop or shutdown before init throws
        // NullPointerException.
        commManager.startComm();
        commManager.syncParameters(false);
    }

    /** commManager.stopAll(); runs twice on a stop, so it must be idempotent. */
    public void stop() {
        commManager.stopAll();
    }

    /** stopAll() and stopConnections(), then ServiceSettings.clearListeners(). */
    public void shutdown() {
        commManager.stopAll();
        commManager.stopConnections();
        // Cleared last. After this, setting changes reach neither CommLog nor this manager.
        ServiceSettings.clearListeners();
    }

    public CommManager getCommManager() {
        return commManager;
    }

    public void log(int level, String message) {
        // The int level is widened to the long levels CommLog uses.
        CommLog.log((long) level, message);
    }

    public void log(int level, String format, Object... args) {
        CommLog.logFormatted((long) level, format, args);
    }

    /** Stores the setting's current value; the parameter listeners hear of the change. */
    public void saveSetting(ServiceSettings.Setting setting) {
        setting.save();
    }

    /** Fills the newest position into the argument; returns its age. */
    public long loadLastPosition(BusPositionLast position) {
        return commManager.getPositionTimestamp(position);
    }

    /** Queues a forward message to be sent and wakes the scheduler. */
    public void sendMessage(BusMessage message) {
        commManager.messageQueue.saveMessage(message);
        // The message is saved before the scheduler is woken, so checkMessages can find it.
        commManager.connectionMonitor.checkMessages();
    }

    /** The link the server session's socket goes through. */
    public void setSatelliteAccess(NetworkAccess access) {
        commManager.setNetworkLink(access);
    }

    public void setFirewallStrategy(FirewallStrategy strategy) {
        this.firewallStrategy = strategy;
    }

    public FirewallStrategy getFirewallStrategy() {
        return firewallStrategy;
    }

    /** The terminal socket (or null) for the external device client; the second argument is always null. */
    public void setExternalDevice(FtpSocket socket, Object unused) {
        commManager.satSender.setSocket(socket);
    }
}
