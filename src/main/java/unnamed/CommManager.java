/*
 * Decides, on each periodic pass, whether queued messages, admin messages and position history go
 * out over the cellular sender or the satellite sender, and then sends them. The choice rests on a
 * link mode kept in transmitState: mode 1 routes through cellSender, mode 2 through satSender, and
 * mode 0 sends nothing. The constructor builds the helpers and listeners, maps PDU subtypes to
 * handlers, registers everything with commClient and starts it. startComm starts the workers and
 * sets commEnabled. periodicUpdate then runs updateCommState, updateLinkState, syncClock, the
 * message senders and the position sender, in that order. Timer fields shared across these methods
 * track the 45 s clock-sync grace period, the cellular wait and a two-phase wait for a satellite
 * acknowledgement.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusParameter;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Collaborators built in the constructor receive this instance, and the public fields below are
 * the state they share with it.
 */
public class CommManager {
    public DeviceSystem deviceSystem;
    /**
     * Written by setSequence and read back by lastSatellitePosition; nothing else in this class
     * reads it.
     */
    public long lastPositionValue = 0L;
    public String appName = "jATMobileCommCore";
    /**
     * Written inside synchronized(lock) by startComm and stopAll and read under the same lock by
     * updateCommState; volatile also lets unlocked readers see the latest value.
     */
    public volatile boolean commEnabled;
    /**
     * Monitor that makes enabling, disabling and shutting down the two senders atomic with respect
     * to commEnabled.
     */
    public Object lock;
    public HistoryWriter positionHistoryQueue;
    public MessageHandler messageQueue;
    public FormRegistry formRegistry;
    public PeerObjectManager peerObjectManager;
    public ParamsManager transmitState;
    public AlertService alertService;
    public CommClient commClient;
    public ServerConnection serverConnection;
    public CellListener cellListener;
    public DataListener dataListener;
    public StatusListener statusListener;
    public PduListener pduListener;
    public EventListener eventListener;
    public FileExportListener fileExportListener;
    public ErrorListener errorListener;
    public CellularSender cellSender;
    public SatelliteSender satSender;
    public PollController pollController;
    public DeviceState deviceState;
    /**
     * Keyed by Integer PDU subtype; filled at the end of the constructor and read only by
     * dispatchPdu.
     */
    public HashMap pduHandlers;
    public CmuMessageHandler cmuMessageHandler;
    public StatusReportHandler statusReportHandler;
    public PositionHandler positionHandler;
    public DataHandler dataHandler;
    public RouteHandler routeHandler;
    public GroupMemberHandler groupMemberHandler;
    public PeerObjectPduHandler peerObjectHandler;
    public ParamManager paramManager;
    /**
     * Set when the cellular link connects so the next syncClock pass syncs even if no source
     * reports itself due; each sync branch that runs clears it.
     */
    public boolean syncRequested;
    public ServiceSettings.ParameterListener paramListener;
    public GpsPositionTracker gpsTracker;
    public SchedulerTask scheduler;
    public OutOfBandTransferTask outOfBandTransfer;
    public MaintenanceService maintenanceService;
    public ConnectionMonitor connectionMonitor;
    public ClientMonitor clientMonitor;
    public ServerConnection.Listener serverListener;
    public ClientListener clientListener;
    /**
     * Code of the single message whose satellite acknowledgement is awaited; 0 means none.
     * mapCellMessageStatus applies the type-1 fallback only to this code.
     */
    public long pendingMsgCode = 0L;
    /**
     * Milliseconds taken from System.nanoTime, so only differences between such values mean
     * anything.
     */
    public long satelliteWaitStartMs = 0L;
    /**
     * First phase uses msgStatusTimeoutSec * 1000 and second phase satAckTimeoutSec * 1000; e.g.
     * 60 s gives 60000.
     */
    public long satAckTimeoutMs = 0L;
    /**
     * Remembers the last message code that got event 22 with value 1001, so a message waiting in
     * front of the queue is reported once and not on every pass.
     */
    public long lastSatFallbackCode = 0L;

    /**
     * True during the first wait phase. One flag is shared by all messages, so arming the wait for
     * a new message resets it.
     */
    public boolean firstSatAckWait = true;

    /**
     * 0 means no cellular wait is timing; isCellularTimedOut treats 0 as already expired.
     */
    public long cellularWaitStartMs = 0L;
    public boolean cellularWaitActive = false;
    /**
     * Raised by processCellMessages on each mode-1 pass while cellular is enabled, and cleared
     * after a successful send or when updateLinkState moves into mode 1. isSatelliteBlocked
     * compares it with cellularRetryLimit.
     */
    public int cellularSendTries = 0;
    /**
     * Start of the 45000 ms window during which isSyncClockTimedOut holds satellite sending back
     * unless the clock has synced.
     */
    public long clockSyncStartMs = 0L;
    /**
     * Latched to true by the first successful syncClock and never cleared in this class.
     */
    public boolean clockSynced = false;
    public boolean clockTimeoutLogged = false;
    /**
     * Rate-limits checkCellConnection to one forced check per 60000 ms.
     */
    public long lastForcedConnCheckMs = 0L;
    public CellularSync cellularSync;

    /**
     * Each helper gets this object while construction is still running, so any field assigned
     * further down is still null at the moment that helper is built.
     */
    public CommManager(String name) {
        commEnabled = false;
        lock = new Object();
        cellularSync = new CellularSync(this);

        paramManager = DaoFactory.parameters();
        positionHistoryQueue = new HistoryWriter(this);
        messageQueue = new MessageHandler(this);
        formRegistry = new FormRegistry(this);
        peerObjectManager = new PeerObjectManager(this);
        transmitState = new ParamsManager(this);
        alertService = new AlertService(this);

        commClient = new CommClient(appName);
        serverConnection = new ServerConnection();
        cellListener = new CellListener(this);
        dataListener = new DataListener(this);
        statusListener = new StatusListener(this);
        pduListener = new PduListener(this);
        eventListener = new EventListener(this);
        fileExportListener = new FileExportListener(this);
        errorListener = new ErrorListener(this);

        cellSender = new CellularSender(this);
        satSender = new SatelliteSender(this);
        this.pollController = new PollController(this);
        deviceState = new DeviceState(this);

        // Initial capacity 20 holds the 17 mappings put below without rehashing.
        pduHandlers = new HashMap<>(20);
        cmuMessageHandler = new CmuMessageHandler(this);
        statusReportHandler = new StatusReportHandler(this);
        positionHandler = new PositionHandler(this);
        dataHandler = new DataHandler(this);
        routeHandler = new RouteHandler(this);
        groupMemberHandler = new GroupMemberHandler(this);
        peerObjectHandler = new PeerObjectPduHandler(this);

        this.syncRequested = false;
        paramListener = new ServiceSettings.ParameterListener() {
            // Only two parameter numbers are handled, and every other number is ignored.
            @Override
            public void onParameterChanged(int number, int type, String value) {
                switch (number) {
                    // Re-parses the satellite-disable window from its setting and, only when
                    // parsing succeeds, logs the window bounds in GMT and whether transmission is
                    // currently disabled.
                    case 433:
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        SatDisableWindow satDisWindow = transmitState.getSatDisableWindow();

                        if (satDisWindow.parse(ServiceSettings.satDisableParam.getText())) {
                            CommLog.logFormatted(1L,
                                    "*** 'Satellite Communication Disable' params: Start: \"%s\", End: \"%s\". Curr. status: %s!",
                                    dateFormat.format(satDisWindow.getStart()), dateFormat.format(satDisWindow.getEnd()),
                                    satDisWindow.isTxDisabled() ? "Tx Disabled" : "Tx Enabled");
                        }
                        break;
                    case 986:
                        // Only the values "4" and "2" reset IpRequest.ipRequested; any other value
                        // leaves it as it is.
                        if (!String.valueOf(4).equals(value) && !String.valueOf(2).equals(value)) {
                            break;
                        }
                        IpRequest.ipRequested = "";
                        System.out.println("CommManagement" + String.format("onParameterValueChanged()... - Limpou m_ipRequested - baptismStatus = %s", value));
                        break;
                    default:
                        break;
                }
            }
        };

        gpsTracker = new GpsPositionTracker(this);
        scheduler = new SchedulerTask(this);
        outOfBandTransfer = new OutOfBandTransferTask(this);
        maintenanceService = new MaintenanceService(this);
        connectionMonitor = new ConnectionMonitor(this) {
            // Reloads the whole message queue before the position check, so the check sees rows
            // that were stored outside this process.
            @Override
            public void onPositionsChanged() {
                messageQueue.reloadAll();
                checkPositionHistory();
            }

            @Override
            public void onMessagesChanged() {
                messageQueue.reloadMessages();
                checkMessages();
            }

            @Override
            public void onCellularConnected() {
                // Requesting a sync here makes the next syncClock pass take the connected-sender
                // branch even if that sender is not reporting sendingOk.
                syncRequested = true;
                cellSender.handleConnected();
                checkSatMessages();
            }

            @Override
            public void onCellularDisconnected() {
                // Hands control of the dropped link back to the sender and then lets the monitor
                // look at out-of-band work.
                cellSender.handleDisconnected();
                checkOutOfBand();
            }
        };
        clientMonitor = new ClientMonitor(this) {
            // Forwards each client-monitor tick to the cellular sender.
            @Override
            public void onTimer() {
                cellSender.onClientTimer();
            }
        };
        serverListener = new ServerConnection.Listener() {
            // Event numbers other than 1, 6, 12, 14, 16, 17 and 19 fall out of the switch without
            // effect. Any Throwable is logged, so a failing event does not propagate into the
            // server connection.
            @Override
            public void onEvent(int event, Long key, Long value, String text, String extra) {
                try {
                    switch (event) {
                        case 1:
                            messageQueue.reloadMessages();
                            CommManager.this.connectionMonitor.checkMessages();
                            break;
                        case 6:
                            // A missing key is treated as 0, so an event 6 without a key starts
                            // the baptism process.
                            int baptismAction = ((Long) CodecUtils.valueOrDefault(key, Long.valueOf(0L))).intValue();
                            switch (baptismAction) {
                                case 0:
                                    deviceState.startBaptism();
                                    logState("*** Baptism process started!");
                                    break;
                                case 1:
                                    deviceState.confirmBaptism();
                                    break;
                                case 2:
                                    logState("*** Undo baptism process started!");
                                    // Undoing baptism also disables the satellite sender at once,
                                    // without waiting for the next updateCommState pass.
                                    deviceState.undoBaptism();
                                    satSender.disable();
                                    break;
                                default:
                                    CommLog.logFormatted(4L, "Unknown BAPTISM_ACTION: %d!", key);
                                    break;
                            }
                            break;
                        case 14:
                            // Missing key or value defaults to 1 before it is handed to the
                            // satellite sender.
                            satSender.updateWindow((Long) CodecUtils.valueOrDefault(key, Long.valueOf(1L)), (Long) CodecUtils.valueOrDefault(value, Long.valueOf(1L)));
                            break;
                        case 12:
                            // Builds a type-1 parameter numbered by key. When text is given, that
                            // text is saved first. The reload then fills in the stored value, and
                            // a positive reload result sends that value on as a single parameter
                            // with flag 7.
                            BusParameter prm = new BusParameter();
                            prm.setType(1);
                            prm.setNumber(((Long) CodecUtils.valueOrDefault(key, Long.valueOf(0L))).intValue());

                            if (text != null) {
                                prm.setValue(text);
                                paramManager.save(prm);
                            }

                            if (paramManager.reload(prm) > 0) {
                                CommLog.logFormatted(1L, "Mcui Bridge: Sending external param: %d!", key);
                                messageQueue.sendParams(new int[]{prm.getNumber()},
                                        new String[]{prm.getValue()}, 7);
                            } else {
                                CommLog.logFormatted(1L, "Mcui Bridge: Error sending external param: %d! Param not found!", new Object[]{key});
                            }
                            break;
                        case 19:
                            // Only reloads and logs: the parameter is identified by key as number
                            // and value as type, and nothing is sent.
                            BusParameter sp = new BusParameter();
                            sp.setNumber(((Long) CodecUtils.valueOrDefault(key, Long.valueOf(0L))).intValue());
                            sp.setType(((Long) CodecUtils.valueOrDefault(value, Long.valueOf(0L))).intValue());
                            if (paramManager.reload(sp) > 0)
                                CommLog.logFormatted(1L, "Mcui Bridge: parameter %d, type %d reloaded! Value: %s!", new Object[]{
                                        sp.getNumber(), sp.getType(), sp.getValue()});
                            else
                                CommLog.logFormatted(1L, "Mcui Bridge: parameter %d, type %d NOT reloaded/found!", new Object[]{value, key});
                            break;
                        case 16:
                            ServiceSettings.baptismStatus.set(((Long) CodecUtils.valueOrDefault(key, Long.valueOf(0L))).intValue());
                            break;
                        case 17:
                            // 0 deactivates polling and resets the cellular sender; 1 activates
                            // polling; any other value is only logged.
                            int paramAction = ((Long) CodecUtils.valueOrDefault(key, Long.valueOf(0L))).intValue();
                            switch (paramAction) {
                                case 0:
                                    CommManager.this.pollController.deactivate();
                                    cellSender.reset();
                                    break;
                                case 1:
                                    CommManager.this.pollController.activate();
                                    break;
                                default:
                                    CommLog.logFormatted(4L, "Unknown ACTIVATION_ACTION: %d!", key);
                                    break;
                            }
                            break;
                    }
                } catch (Throwable t) {
                    CommLog.logErrorFormatted(4L, t, "ERROR %s: ", new Object[]{getClass().getSimpleName()});
                }
            }
        };
        clientListener = new ClientListener() {
            @Override
            public void onAfterClientConnected(ClientConnection connection) {
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String mcuiPkgName = connection.getClientInfo().getAppName();
                // An empty app name is treated as the default name, so unnamed clients take the
                // same path and get no connect-time parameter.
                mcuiPkgName = mcuiPkgName.equals("") ? "jATMobileDroid" : mcuiPkgName;
                System.out.println("CommManagement" + String.format("onAfterClientConnected() - appName: %s", new Object[]{mcuiPkgName}));
                if (!mcuiPkgName.equals("jATMobileDroid")) {
                    System.out.println("CommManagement" + String.format("onAfterClientConnected() - onAfterClientConnected %s", new Object[]{mcuiPkgName}));
                    try {
                        // Connect time is whole seconds from Clock; e.g. 12345678 ms becomes
                        // "12345". It is stored and also sent as parameter 445.
                        String currentDate = String.valueOf(Clock.currentTimeMillis() / 1000L);
                        ServiceSettings.lastConnectTime.set(currentDate);
                        sendExternalParam(445, currentDate);
                    } catch (Exception e1) {
                        System.out.println("CommManagementonAfterClientConnected(...) " + e1.getMessage());
                    }
                }

            }

            @Override
            public void onBeforeClientDisconnected(ClientConnection connection) {
                System.out.println("CommManagement onBeforeClientDisconnected(...)");
            }

            @Override
            public void onAfterClientDisconnected(ClientConnection connection) {
                System.out.println("CommManagement onAfterClientDisconnected(...)");
            }
        };

        // A null or blank name keeps the default appName, so commClient keeps the name it was
        // built with.
        if ((name != null) && (name.trim().length() > 0)) {
            appName = name;
            commClient.setAppName(name);
        }

        // Several subtypes share a handler: 5, 6, 9 and 10 go to dataHandler; 40, 42 and 47 to
        // routeHandler; 56 and 57 to groupMemberHandler; 81, 83, 84, 93 and 94 to
        // peerObjectHandler.
        pduHandlers.put(Integer.valueOf(1), cmuMessageHandler);
        pduHandlers.put(Integer.valueOf(103), statusReportHandler);
        pduHandlers.put(Integer.valueOf(37), positionHandler);
        pduHandlers.put(Integer.valueOf(5), dataHandler);
        pduHandlers.put(Integer.valueOf(6), dataHandler);
        pduHandlers.put(Integer.valueOf(9), dataHandler);
        pduHandlers.put(Integer.valueOf(10), dataHandler);
        pduHandlers.put(Integer.valueOf(42), routeHandler);
        pduHandlers.put(Integer.valueOf(40), routeHandler);
        pduHandlers.put(Integer.valueOf(47), routeHandler);
        pduHandlers.put(Integer.valueOf(56), groupMemberHandler);
        pduHandlers.put(Integer.valueOf(57), groupMemberHandler);
        pduHandlers.put(Integer.valueOf(83), peerObjectHandler);
        pduHandlers.put(Integer.valueOf(84), peerObjectHandler);
        pduHandlers.put(Integer.valueOf(93), peerObjectHandler);
        pduHandlers.put(Integer.valueOf(94), peerObjectHandler);
        pduHandlers.put(Integer.valueOf(81), peerObjectHandler);

        commClient.init(CommLog.getLogger(), 1L, 32L, 4L);
        commClient.setListener(clientListener);
        serverConnection.setAutoRestart(false);
        serverConnection.setTimeouts(100, 200);
        // serverListener is added under key -1 and fileExportListener under 20; zipAndSendLogs
        // also calls fileExportListener directly with event 20.
        serverConnection.addListener(-1, serverListener);
        serverConnection.addListener(20, fileExportListener);
        commClient.register(serverConnection);
        commClient.register(cellListener);
        commClient.register(dataListener);
        commClient.register(statusListener);
        commClient.register(pduListener);
        commClient.register(eventListener);
        commClient.register(errorListener);

        // With baptismMode 0, baptismStatus is forced back to 0 on every start.
        if (((Integer)ServiceSettings.baptismMode.get()).intValue() == 0) {
            ServiceSettings.baptismStatus.set(Integer.valueOf(0));
        }
        ServiceSettings.startupFlag.set(Integer.valueOf(0));
        // Started here already, so startComm starts the client only if it has stopped since.
        commClient.start();
        CommLog.logFormatted(1L,
                "Waiting Sync Clock Timeout: %d",
                new Object[]{Integer.valueOf(45000)});
        // Opens the clock-sync grace window that isSyncClockTimedOut measures; the log line above
        // reports the same 45000 ms.
        clockSyncStartMs = (System.nanoTime() / 1000000L);
        // Runs once before the satellite sender is initialized and restored, so satellite
        // readiness is checked here in the sender's state before initialize.
        updateLinkState();

        satSender.initialize();
        satSender.restore();

        CommLog.logFormatted(1L, "Active network connections: %d",
                new Object[]{ServiceSettings.activeNetworkConnections.get()});
        CommLog.logFormatted(1L, "Hardware Control Disable: 0x%08x",
                new Object[]{ServiceSettings.hardwareControlDisable.get()});
        String apiVersion = ServiceSettings.apiVersion.getText();
        if (!apiVersion.equals("")) {
            CommLog.logFormatted(1L, "API Version: %s", new Object[]{apiVersion});
        }
        if (((Integer)ServiceSettings.disableWifiCommunication.get()).intValue() == 1)
            CommLog.log(1L, String.format("*** Wifi Serial Dev Firmware Version: %s",
                    new Object[]{ServiceSettings.wifiSerialFirmwareVersion.get()}));
    }

    public DeviceSystem getDeviceSystem() {
        return deviceSystem;
    }

    public void setDeviceSystem(DeviceSystem deviceSystem) {
        this.deviceSystem = deviceSystem;
    }

    /**
     * The stored value comes back from lastSatellitePosition.
     */
    public void setSequence(long sequenceNumber) {
        lastPositionValue = sequenceNumber;
    }

    /**
     * Workers start first. commEnabled is set only afterwards, under lock, and from then on
     * updateCommState may enable the senders. The GPS worker starts only when cmuSubtype is not
     * -1, and stopAll uses the same test.
     */
    public void startComm() {
        if (!commClient.isStarted()) {
            commClient.start();
        }
        clientMonitor.startWorker();

        if (((Integer)ServiceSettings.cmuSubtype.get()).intValue() != -1) {
            gpsTracker.startWorker();
        }
        connectionMonitor.startWorker();
        scheduler.startWorker();
        outOfBandTransfer.startWorker();
        maintenanceService.startWorker();

        synchronized (lock) {
            commEnabled = true;
        }

        // Restores a pending satellite-acknowledgement wait from the database, so a message sent
        // before a restart is still tracked.
        queueWaitingMessageStatus();
    }

    /**
     * Resets the link mode to 0 and stops its timer first. Sender shutdown and the commEnabled
     * clear then happen under one lock, so a concurrent updateCommState cannot re-enable a sender
     * in between. Each worker then gets up to 3000 ms to stop.
     */
    public void stopAll() {
        resetLinkState();
        stopLinkTimer();
        synchronized (lock) {
            cellSender.shutdown(3000);
            satSender.shutdown(3000);
            commEnabled = false;
        }
        clientMonitor.stopAndWait(3000L);

        if (((Integer)ServiceSettings.cmuSubtype.get()).intValue() != -1) {
            gpsTracker.stopAndWait(3000L);
        }
        connectionMonitor.stopAndWait(3000L);
        scheduler.stopAndWait(3000L);
        outOfBandTransfer.stopAndWait(3000L);
        maintenanceService.stopAndWait(3000L);
    }

    /**
     * Separate from stopAll: it closes the server connection and the client, which stopAll leaves
     * running.
     */
    public void stopConnections() {
        serverConnection.stop(3000);
        commClient.stop(3000L);
    }

    /**
     * True if either sender is enabled or one of four workers reports busy; scheduler and
     * maintenanceService are not consulted.
     */
    public boolean isAnyActive() {
        return cellSender.isEnabled() || satSender.isEnabled() || clientMonitor.isBusy() || gpsTracker.isBusy()
                || connectionMonitor.isBusy() || outOfBandTransfer.isBusy();
    }

    public boolean isClientConnected() {
        return commClient.isStarted();
    }

    /**
     * Compares the stored kernel version and serial with the running system and updates the stored
     * ones unless an upgrade case is detected. It then queues up to 13 parameters (of 30 slots)
     * for sending with flag 7.
     */
    public void syncParameters(boolean rebaptismFlag) {
        int[] paramNumbers = new int[30];
        String[] paramValues = new String[30];
        int index = 0;
        try {
            // Versions are reduced to their major number by parseVersion; e.g. "3.10.49 (x)"
            // becomes 3, and an empty string becomes 0.
            Integer kernelVersion = Integer.valueOf(parseVersion((String) ServiceSettings.serialDb.get()));
            Integer systemVersion = Integer.valueOf(parseVersion(deviceSystem.getKernelVersion()));
            String szSystemSerialNumber = deviceSystem.getSerialNumber().trim();
            String szIpdID = ServiceSettings.dbSerialNumber.getText().trim();
            boolean updateSerialFlag = false;
            // The serial-update flag is raised only for stored major version 11 or lower, a
            // differing serial and build "1.4.01".
            if ((kernelVersion.intValue() <= 11) &&
                    (!szIpdID.equals(szSystemSerialNumber)) &&
                    (BuildInfo.VERSION.equals("1.4.01"))) {
                ServiceSettings.serialUpdateFlag.set(Integer.valueOf(1));
                updateSerialFlag = true;
            }

            CommLog.log(4L, String.format("Serial DB is %s. Serial SO is %s. Version SO is %s. FirmwareVersion is %s. Flag Update Serial Number is %b", new Object[]{szIpdID, szSystemSerialNumber, systemVersion, BuildInfo.VERSION, Boolean.valueOf(updateSerialFlag)}));

            // Stored version 10 with system version 11, for example, skips the update below, so
            // the stored kernel version and serial keep their old values. A stored version of 0
            // always takes the update branch.
            if ((kernelVersion.intValue() != 0) && (((systemVersion
                    .intValue() >= 11) && (kernelVersion.intValue() <= 10)) || (updateSerialFlag))) {
                CommLog.log(4L, String.format("Android upgraded from version %s to version %s.",
                        new Object[]{kernelVersion, systemVersion}));

                CommLog.log(4L, String.format("Parameters not synchronized! PARAM_KERNEL_VERSION and PARAM_CELL_SERIAL_NUMBER", new Object[0]));
            } else {
                String szKernelVersion = deviceSystem.getKernelVersion();
                String szCellSerialNumber = deviceSystem.getSerialNumber().trim();

                CommLog.log(4L, String.format("Kernel version: %s", new Object[]{szKernelVersion}));
                if (!((String) ServiceSettings.serialDb.get()).equals(szKernelVersion)) {
                    ServiceSettings.serialDb.set(szKernelVersion);
                }
                if (!((String) ServiceSettings.dbSerialNumber.get()).equals(szCellSerialNumber)) {
                    ServiceSettings.dbSerialNumber.set(szCellSerialNumber);
                }
            }
        } catch (Exception e) {
            // Any exception above, such as a version string that does not parse as an integer,
            // stores the current kernel version and serial unconditionally.
            CommLog.log(4L, e.toString());
            ServiceSettings.serialDb.set(deviceSystem.getKernelVersion());
            ServiceSettings.dbSerialNumber.set(deviceSystem.getSerialNumber().trim());
        }

        ServiceSettings.firmwareVersion.set(BuildInfo.VERSION);
        // The identity parameters go out only when the update flag is set or a rebaptism is
        // requested, and only while the activation state is 1.
        if ((((Integer)ServiceSettings.updateFlag.get()).intValue() != 0 || (rebaptismFlag))
                && (pollController.getActivationState() == 1)) {
            paramNumbers[index] = 604;
            paramValues[(index++)] = ServiceSettings.firmwareVersion.getText();
            paramNumbers[index] = 605;
            paramValues[(index++)] = ServiceSettings.serialDb.getText();
            paramNumbers[index] = 609;
            paramValues[(index++)] = ServiceSettings.dbSerialNumber.getText();
            paramNumbers[index] = 606;
            // Underscores become dots, e.g. "2_1" is sent as "2.1".
            paramValues[(index++)] = ServiceSettings.hardwareVersion.getText().replace("_", ".");
            paramNumbers[index] = 225;
            paramValues[(index++)] = ServiceSettings.param225.getText();
            paramNumbers[index] = 460;
            paramValues[(index++)] = ServiceSettings.param460.getText();
            paramNumbers[index] = 226;
            paramValues[(index++)] = ServiceSettings.param226.getText();
            paramNumbers[index] = 477;
            paramValues[(index++)] = ServiceSettings.param477.getText();
            paramNumbers[index] = 481;
            paramValues[(index++)] = ServiceSettings.param481.getText();
            // Clearing the flag means the next call repeats these parameters only for a rebaptism.
            ServiceSettings.updateFlag.set(Integer.valueOf(0));
            if (((Integer)ServiceSettings.param698.get()).intValue() != 1) {
                paramNumbers[index] = 698;
                paramValues[(index++)] = Integer.toString(1);
                paramNumbers[index] = 699;
                paramValues[(index++)] = "0";
            }
        }
        // Parameters 697 and 693 are checked on every call, regardless of the branch above, and
        // sent only when their stored value differs.
        if (((Integer)ServiceSettings.param697.get()).intValue() != 4) {
            paramNumbers[index] = 697;
            paramValues[(index++)] = Integer.toString(4);
        }
        if (((Integer)ServiceSettings.param693.get()).intValue() != 1) {
            paramNumbers[index] = 693;
            paramValues[(index++)] = Integer.toString(1);
        }
        // copyOf trims both arrays to the filled length, so nothing is sent when no parameter
        // qualified.
        if (index > 0) {
            messageQueue.sendParams(Arrays.copyOf(paramNumbers, index),
                    Arrays.copyOf(paramValues, index), 7);
        }
    }

    /**
     * True once the clock has synced or more than 45000 ms have passed since clockSyncStartMs;
     * e.g. a start of 1000 and a now of 47000 gives 46000 > 45000. The expiry is logged once, and
     * only when the clock never synced.
     */
    public final boolean isSyncClockTimedOut() {
        long syncElapsedTimeMs = System.nanoTime() / 1000000L - clockSyncStartMs;
        boolean timedOut = (clockSynced) || (syncElapsedTimeMs > 45000L);
        if ((timedOut) &&
                (!clockSynced) && (!clockTimeoutLogged)) {
            clockTimeoutLogged = true;
            CommLog.logFormatted(1L,
                    "Timeout sync clock expired (%d ms)!",
                    new Object[]{Integer.valueOf(45000)});
        }
        return timedOut;
    }

    /**
     * True when the setting is 0, when no wait is timing, or when the elapsed time exceeds the
     * setting; e.g. 30 s with a start of 10000 and a now of 41000 gives 31000 > 30000.
     */
    public final boolean isCellularTimedOut() {
        long cellularElapsedTimeMs = System.nanoTime() / 1000000L - cellularWaitStartMs;
        boolean cellularTimedOut = (((Integer)ServiceSettings.cellularTimeoutSec.get()).intValue() == 0) || (cellularWaitStartMs == 0L) || (cellularElapsedTimeMs > ((Integer)ServiceSettings.cellularTimeoutSec.get()).intValue() * 1000);
        if ((cellularTimedOut) &&
                (((Integer)ServiceSettings.cellularTimeoutSec.get()).intValue() != 0) &&
                (cellularWaitStartMs != 0L)) {
            // Zeroing the start makes later calls return true through the 0 test without logging
            // again. cellularWaitActive stays set, so startCellularWait will not restart the clock
            // until endCellularWait runs.
            cellularWaitStartMs = 0L;
            CommLog.logFormatted(1L,
                    "Timeout sending message over cellular network expired (%d ms)!",
                    new Object[]{Long.valueOf(cellularElapsedTimeMs)});
        }
        return cellularTimedOut;
    }

    /**
     * Only the first call of a wait period records the start time; later calls keep the original
     * start.
     */
    public final void startCellularWait() {
        if (!cellularWaitActive) {
            cellularWaitStartMs = (System.nanoTime() / 1000000L);
            cellularWaitActive = true;
        }
    }

    public final void endCellularWait() {
        cellularWaitActive = false;
    }

    /**
     * Blocked when cellular is disabled by a retry limit of 0 or when the tries have reached the
     * limit; e.g. limit 3 and 3 tries.
     */
    public final boolean isSatelliteBlocked() {
        return (!isCellularEnabled()) || (cellularSendTries >= ((Integer)ServiceSettings.cellularRetryLimit.get()).intValue());
    }

    public final boolean isCellularOutOfBandEnabled() {
        return ((Integer)ServiceSettings.cellularTimeoutSec.get()).intValue() != 0;
    }

    public final boolean isCellularEnabled() {
        return (((Integer)ServiceSettings.cellularRetryLimit.get()).intValue() != 0);
    }

    /**
     * Receive readiness needs a connected satellite sender plus three settings; the pending count
     * and clock gate are not part of it.
     */
    public final boolean isSatelliteRxReady() {
        return (satSender.isConnected()) && (((Integer)ServiceSettings.disableWifiCommunication.get()).intValue() == 1) && (((Long)ServiceSettings.altCommDeviceAddrFailure.get()).longValue() == 0L) && (((Integer)ServiceSettings.deviceModel.get()).intValue() != 5510);
    }

    /**
     * Transmission additionally needs the clock gate open, free room in the sender's pending
     * queue, the transmit state's permission and a closed disable window. It also excludes device
     * model 4510.
     */
    public boolean isSatelliteTxReady() {
        return (isSyncClockTimedOut()) && (satSender.isConnected()) && (satSender.getPendingCount() < satSender.getMaxPending()) && (transmitState.isSatelliteAllowed()) && (!transmitState.getSatDisableWindow().isTxDisabled()) && (((Integer)ServiceSettings.disableWifiCommunication.get()).intValue() == 1) && (((Long)ServiceSettings.altCommDeviceAddrFailure.get()).longValue() == 0L) && (((Integer)ServiceSettings.deviceModel.get()).intValue() != 5510) && (((Integer)ServiceSettings.deviceModel.get()).intValue() != 4510);
    }

    /**
     * Despite the name, this only checks that the clock gate is open and the cellular sender
     * reports active.
     */
    public boolean isCellularWaitActive() {
        return (isSyncClockTimedOut()) && (cellSender.isActive());
    }

    /**
     * Reads as (requireCellular and cellular active) or (satelliteTxReady and satellite ready),
     * since && binds tighter than ||.
     */
    public boolean canSend(boolean requireCellular, boolean satelliteTxReady) {
        return (requireCellular) && (isCellularWaitActive()) || (satelliteTxReady) && (isSatelliteTxReady());
    }

    /**
     * Both busy checks depend on cellSender.isActive, so the first branch runs only while the
     * cellular sender is inactive and has either timed out or is blocked. Otherwise the mode
     * becomes 1, and the wait end and try reset happen only on that transition.
     */
    public final void updateLinkState() {
        if ((!isCellularBusy()) && (!isCellularWaitActive()) &&
                ((isCellularTimedOut()) || (isSatelliteBlocked()))) {
            if ((isSatelliteRxReady()) || (isSatelliteTxReady())) {
                startCellularWait();
                // Example: retry limit 0 and timeout 0 satisfy the third test, so the mode becomes
                // 2. Retry limit 3 with 0 tries and timeout 0 satisfies none of the three, so the
                // mode is left unchanged.
                if (((isCellularTimedOut()) && (isCellularOutOfBandEnabled())) || ((isSatelliteBlocked()) && (isCellularEnabled())) || ((!isCellularEnabled()) && (!isCellularOutOfBandEnabled()))) {
                    if (transmitState.getMode() != 2) {
                        transmitState.setMode(2);
                    }
                }
            } else if (transmitState.getMode() != 0) {
                transmitState.setMode(0);
            }
        } else if (transmitState.getMode() != 1) {
            transmitState.setMode(1);
            endCellularWait();
            resetSendCount();
        }
    }

    /**
     * Tries the sources in priority order: a connected cellular sender, the primary cellular sync,
     * network time, then the secondary sync. Only the first matching branch runs.
     */
    public final void syncClock() {
        boolean connected = cellSender.isConnected();
        boolean syncSucceeded = true;
        int systemTimeApplied;
        if ((connected) && ((syncRequested) || (cellSender.isSendingOk()))) {
            syncSucceeded = cellSender.consumeResult();
            syncRequested = false;
            systemTimeApplied = 1;
        } else if ((cellularSync.isPrimaryAvailable()) && ((syncRequested) || (cellularSync.isPrimaryDue()))) {
            syncSucceeded = cellularSync.syncPrimary();
            syncRequested = false;
            systemTimeApplied = 1;
        } else if ((deviceSystem.isNetworkTimeAvailable()) && (syncRequested) && (Clock.getOffset() != 0L)) {
            Clock.setOffset(0L);
            CommLog.logFormatted(1L, "*** System SyncClock! SysDateDiff: %d ms!",
                    new Object[]{Clock.getOffset()});
            syncRequested = false;
            systemTimeApplied = 0;
        } else if ((!cellularSync.isSecondaryAvailable()) || ((!syncRequested) && (!cellularSync.isSecondaryDue()))) {
            systemTimeApplied = 1;
            syncSucceeded = false;
        } else {
            syncSucceeded = cellularSync.syncSecondary();
            systemTimeApplied = 1;
        }
        // On success the clockSynced latch opens the satellite clock gate. Clock.now() is pushed
        // to the system clock, and the offset is zeroed only when the device accepts that time.
        if (syncSucceeded) {
            if (!clockSynced) {
                clockSynced = syncSucceeded;
            }
            syncRequested = false;
            if ((systemTimeApplied != 0) && (deviceSystem.setSystemTime(Clock.now()))) {
                Clock.setOffset(0L);
                CommLog.log(1L, "*** System time updated! DateTimeFactory offset = 0");
            }
        }
    }

    public final void resetLinkState() {
        // Mode 0 stops both links; stopAll calls this before stopping the timer.
        transmitState.setMode(0);
        transmitState.setState(1, 0);
    }

    public final void stopLinkTimer() {
        transmitState.stopTimer();
    }

    public final void resetSendCount() {
        cellularSendTries = 0;
    }

    public final void incrementCellTries() {
        cellularSendTries += 1;
    }

    public final boolean isCellularBusy() {
        return cellSender.isActive();
    }

    /**
     * Marks a link as sent only when its sender is usable and still holds queued items.
     */
    public final void resumeTransmit() {
        if ((isCellularBusy()) && (cellSender.getQueueSize() > 0)) {
            transmitState.markCellularSent();
        }
        if ((isSatelliteRxReady()) && (satSender.getQueueSize() > 0))
            transmitState.markSatelliteSent();
    }

    /**
     * A status-0 message becomes status 2 on channel 0. Delivery time is set only if missing and
     * is persisted with the send times. Event 2 is raised only for the 2 case, and event 22 with
     * the current status is raised always. Every path returns true.
     */
    public final boolean sendMessageCellular(BusMessage msg) {
        if (msg.getNumMsgStatus().intValue() == 0) {
            msg.setNumMsgStatus(Integer.valueOf(2));
            msg.setTransmittedChannel(Integer.valueOf(0));
        }
        msg.setLastStatusTime(Clock.now());
        msg.setSendReceivedTime(Clock.now());
        if (msg.getDeliveryTime() == null) {
            msg.setDeliveryTime(Clock.now());
        }
        messageQueue.updateMessage(msg, msg.getNumMsgStatus(),
                null, null, null, msg.getSendReceivedTime(),
                msg.getDeliveryTime(), null, msg.getTransmittedChannel(),
                null, msg.getMessageId(), msg.getGmn());
        if (msg.getNumMsgStatus().intValue() == 2) {
            sendStatus(2, msg.getCode(), Long.valueOf(1L));
        }
        sendStatus(22, msg.getCode(),
                Long.valueOf(msg.getNumMsgStatus().intValue()));
        return true;
    }

    /**
     * Same status rule as sendMessageCellular for admin messages, but the channel is forced to 0
     * whatever the status, no events are raised, and the result is always true.
     */
    public final boolean sendAdmMessageCellular(BusAdmMessage msg) {
        if (msg.getNumMsgStatus().intValue() == 0) {
            msg.setNumMsgStatus(Integer.valueOf(2));
        }
        msg.setLastStatusTime(Clock.now());
        msg.setTransmittedChannel(Integer.valueOf(0));
        messageQueue.updateAdmMessage(msg, msg.getNumMsgStatus(),
                msg.getTransmittedChannel(), null,
                msg.getMessageId(), msg.getGmn());
        return true;
    }

    /**
     * Runs only in mode 1 and handles up to 5 out-of-band messages per call. Each one is re-found
     * in the queue, sent through the cellular sender, and its out-of-band fields are persisted.
     * The return value counts the messages handled.
     */
    public final int processSentMessages() {
        if (transmitState.getMode() != 1) {
            return 0;
        }
        // Stays set once any message changed status in this run
        boolean statusChanged = false;
        int iterations = 0;
        do {
            Object msg = findOutOfBandMessage();
            if (msg == null) {
                return iterations;
            }
            int statusBefore = ((BusMessage) msg).getNumMsgStatus().intValue();
            TransferRequest request = new TransferRequest();
            request.setMessage((BusMessage) msg);
            // The send runs before the status is read again; a changed status is what triggers the
            // events below.
            cellSender.sendOutOfBand(request);
            int statusAfter = ((BusMessage) msg).getNumMsgStatus().intValue();
            if (statusBefore != ((BusMessage) msg)
                    .getNumMsgStatus().intValue()) {
                ((BusMessage) msg).setLastStatusTime(Clock.now());
                if (((BusMessage) msg).getNumMsgStatus().intValue() == 3) {
                    statusAfter = 3;
                }
                statusChanged = true;
            }
            messageQueue.updateMessage((BusMessage) msg, ((BusMessage) msg)
                    .getNumMsgStatus(), ((BusMessage) msg)
                    .getOutOfBandNumMsgStatus(), ((BusMessage) msg)
                    .getOutOfBandSessionId(), ((BusMessage) msg)
                    .getOutOfBandFilename(), null, null, null, null, null, ((BusMessage) msg).getMessageId(), null);
            // A status of 3 also raises event 0 for the code and marks an out-of-band send; event
            // 22 carries the new status.
            if (statusChanged) {
                if (statusAfter == 3) {
                    sendStatusOne(0, ((BusMessage) msg)
                            .getCode());
                    transmitState.markOutOfBandSent();
                }
                sendStatus(22, ((BusMessage) msg).getCode(),
                        Long.valueOf(statusAfter));
            }
        } while (++iterations < 5);
        return iterations;
    }

    /**
     * Returns false only for a message too large for satellite, which is moved to cellular.
     * processCellMessages then stops without counting it.
     */
    public final boolean sendMessageSatellite(BusMessage msg) {
        boolean messageConsumed;
        if (msg.getNumMsgStatus().intValue() == 0) {
            msg.setNumMsgStatus(Integer.valueOf(8));
            msg.setTransmittedChannel(Integer.valueOf(1));
            // Transmission type 1 arms the first-phase acknowledgement wait; e.g.
            // msgStatusTimeoutSec 60 gives satAckTimeoutMs 60000. Other types clear any pending
            // wait.
            if (msg.getTransmissionType().intValue() == 1) {
                pendingMsgCode = msg.getCode();
                satelliteWaitStartMs = (System.nanoTime() / 1000000L);
                satAckTimeoutMs = (((Integer)ServiceSettings.msgStatusTimeoutSec.get()).intValue() * 1000);
                firstSatAckWait = true;
            } else {
                pendingMsgCode = 0L;
                satelliteWaitStartMs = 0L;
                firstSatAckWait = true;
            }
            messageConsumed = true;
        } else if ((msg.getNumMsgStatus().intValue() == -5531) && ((msg
                .getTransmissionChannel() == null) || (msg
                .getTransmissionChannel().intValue() == 16))) {
            msg.setTransmissionChannel(Integer.valueOf(0));
            msg.setNumMsgStatus(Integer.valueOf(1));
            msg.setMessageId(null);
            messageQueue.updateMessage(msg, msg.getNumMsgStatus(),
                    null, null, null, msg
                            .getSendReceivedTime(),
                    msg.getDeliveryTime(), null, msg
                            .getTransmittedChannel(),
                    null, msg.getMessageId(), msg.getGmn());
            CommLog.logFormatted(1L,
                    "INFO: Message %d is too big to send over satellite! TransmissionChannel changed to CellularNetwork!",
                    new Object[]{msg.getCode()});
            // Event 22 with value 1000 is raised only for type-1 messages while cellular is not
            // active.
            if ((msg.getTransmissionType().intValue() == 1) &&
                    (!isCellularWaitActive())) {
                sendStatus(22, msg.getCode(),
                        Long.valueOf(1000L));
            }
            messageConsumed = false;
        } else {
            messageConsumed = true;
        }
        msg.setLastStatusTime(Clock.now());
        msg.setSendReceivedTime(Clock.now());
        if (msg.getDeliveryTime() == null) {
            msg.setDeliveryTime(Clock.now());
        }
        // Persisted for every path, including the rerouted one, followed by event 22 with the
        // resulting status.
        messageQueue.updateMessage(msg, msg.getNumMsgStatus(),
                null, null, null, msg.getSendReceivedTime(),
                msg.getDeliveryTime(), msg.getTransmissionChannel(),
                msg.getTransmittedChannel(), msg.getExtDevMessageId(), msg
                        .getMessageId(), null);
        sendStatus(22, msg.getCode(),
                Long.valueOf(msg.getNumMsgStatus().intValue()));
        return messageConsumed;
    }

    /**
     * Admin messages have no acknowledgement wait: status 0 becomes 8, the channel is forced to 1,
     * and the result is always true.
     */
    public final boolean sendAdmMessageSatellite(BusAdmMessage msg) {
        if (msg.getNumMsgStatus().intValue() == 0) {
            msg.setNumMsgStatus(Integer.valueOf(8));
        }
        msg.setLastStatusTime(Clock.now());
        msg.setTransmittedChannel(Integer.valueOf(1));
        messageQueue.updateAdmMessage(msg, msg.getNumMsgStatus(),
                msg.getTransmittedChannel(), msg
                        .getExtDevMessageId(),
                msg.getMessageId(), null);
        return true;
    }

    /**
     * Holds the queue lock for the whole scan; finally releases it on each return. It returns the
     * first type-1 item flagged out-of-band whose out-of-band status is neither 0 nor 2 and whose
     * main status is 1 or 7. Unlike nextSendItem, no copy is made.
     */
    public final BusMessage findOutOfBandMessage() {
        messageQueue.lock();
        try {
            if (messageQueue.size() <= 0) {
                return null;
            }
            MessageCursorHolder.MessageCursor cursor = messageQueue.iterator();
            while (cursor.hasNext()) {
                BusItemSend sendItem = (BusItemSend) cursor.next();
                switch (sendItem.getItemType()) {
                    case 1:
                        BusMessage msg = (BusMessage) sendItem.getItem();
                        if ((msg.getIsOutOfBandMessage()) &&
                                (msg
                                        .getOutOfBandNumMsgStatus().intValue() != 2) &&
                                (msg
                                        .getOutOfBandNumMsgStatus().intValue() != 0) &&
                                ((msg.getNumMsgStatus().intValue() == 1) || (msg
                                        .getNumMsgStatus().intValue() == 7))) {
                            return msg;
                        }
                        break;
                }
            }
            return null;
        } finally {
            messageQueue.unlock();
        }
    }

    /**
     * Stores the value as parameter type 1 without reloading or sending it.
     */
    public void sendParamValue(int number, String value) {
        paramManager.setValue(number, 1, value);
    }

    public void sendExternalParam(int number, String value) {
        messageQueue.sendParams(new int[]{number},
                new String[]{value}, 7);
    }

    /**
     * Writes the value and then reloads the same number and type into a fresh parameter object;
     * the reload result is ignored.
     */
    public void setParameter(int number, int type, String value) {
        paramManager.setValue(number, type, value);

        BusParameter sp = new BusParameter();
        sp.setNumber(number);
        sp.setType(type);
        sp.setValue(value);
        paramManager.reload(sp);
    }

    public String getParamString(int type, int code) {
        return paramManager.getValue(type, code);
    }

    // Item status: 0 send now, 1 wait, 2 skip, 3 finished (removed from the queue)
    public final SendResult nextSendItem(boolean cellularNetworkLink, boolean requireMessageId) {
        messageQueue.lock();
        int status;
        try {
            if (messageQueue.size() <= 0) {
                return new SendResult(null, 2);
            }
            MessageCursorHolder.MessageCursor cursor = messageQueue.iterator();
            status = 2;
            boolean messageWaiting = false;
            while (cursor.hasNext()) {
                BusItemSend sendItem = (BusItemSend) cursor.next();
                // With requireMessageId, items that have no message id are passed over entirely,
                // so processCellMessages first tries items that already carry an id.
                if ((requireMessageId) && (sendItem.getMessageId() == null)) {
                    continue;
                }
                int itemType = sendItem.getItemType();
                if (itemType != 1) {
                    if (itemType != 2) {
                        status = 2;
                    } else {
                        BusAdmMessage admMsg = (BusAdmMessage) sendItem.getItem();
                        status = cellularNetworkLink ? mapCellAdmStatus(admMsg) : mapSatAdmStatus(admMsg);
                    }
                } else if (messageWaiting) {
                    status = 1;
                } else {
                    BusMessage msg = (BusMessage) sendItem.getItem();
                    status = cellularNetworkLink ? mapCellMessageStatus(msg) : mapSatMessageStatus(msg);
                    messageWaiting = status == 1;
                }
                if (status == 0) {
                    return new SendResult(new BusItemSend(sendItem), status);
                }
                if (status == 1) {
                    // Example: [message A waiting, message B ready] gives (null, 1). [message A
                    // waiting, admin C ready] returns C with status 0.
                    if ((messageWaiting) && (sendItem.getItemType() == 1)) {
                        continue;
                    }
                    return new SendResult(null, status);
                }
                if (status != 2) {
                    if (status != 3) {
                        return new SendResult(null, status);
                    }
                    // Removing through the cursor drops finished items from the queue while the
                    // scan continues.
                    cursor.remove();
                }
            }
        } finally {
            messageQueue.unlock();
        }
        // Reaching here gives null with the status of the last item checked, so a waiting message
        // at the end reports 1.
        return new SendResult(null, status);
    }

    /**
     * Maps a message to a satellite decision: 0 send, 1 wait, 2 skip, 3 finished. An out-of-band
     * message waits when the outOfBandEnabled setting is nonzero and is skipped otherwise.
     */
    public final int mapSatMessageStatus(BusMessage msg) {
        boolean outOfBand = msg.getIsOutOfBandMessage().booleanValue();
        int result = 2;
        if (outOfBand) {
            if (((Integer)ServiceSettings.outOfBandEnabled.get()).intValue() != 0) {
                return 1;
            }
            return 2;
        }
        // A missing channel counts as 16, so channel 1 and unset channels use the status switch.
        int channel = msg.getTransmissionChannel() != null ? msg.getTransmissionChannel().intValue() : 16;
        int transmissionType = msg.getTransmissionType().intValue();
        if ((channel != 1) && (channel != 16)) {
            // A type-1 message bound to another channel blocks the satellite queue; event 22 with
            // value 1001 is raised once per message code while cellular is inactive.
            if (transmissionType == 1) {
                if (
                        (lastSatFallbackCode != msg.getCode().longValue()) && (!isCellularWaitActive())) {
                    lastSatFallbackCode = msg.getCode().longValue();
                    sendStatus(22, msg.getCode(),
                            Long.valueOf(1001L));
                }
                return 1;
            }
            return 2;
        }
        Integer status = msg.getNumMsgStatus();
        switch (status.intValue()) {
            case 1:
                result = 0;
                break;
            // Unknown statuses are logged and fall through to 3, so they are removed like statuses
            // 2, 3 and 5.
            default:
                CommLog.logFormatted(4L,
                        "Sat. MessageStatus: %d not processed!",
                        new Object[]{status});
                // falls through
            case 2:
            case 3:
            case 5:
                result = 3;
                break;
            // Statuses 6, 7 and 8 keep result 2 and are skipped.
            case 6:
            case 7:
            case 8:
                break;
        }
        return result;
    }

    /**
     * Maps a message to a cellular decision with the same codes. Channels other than 0 and unset
     * (16) are skipped.
     */
    public final int mapCellMessageStatus(BusMessage msg) {
        int channel = msg.getTransmissionChannel() != null ? msg.getTransmissionChannel().intValue() : 16;
        if ((channel != 0) && (channel != 16)) {
            return 2;
        }
        Integer status = msg.getNumMsgStatus();
        switch (status.intValue()) {
            case 1:
                // Status 1: an out-of-band message with a nonzero out-of-band status waits if type
                // 1 and is skipped otherwise; plain messages are sent.
                if ((msg.getIsOutOfBandMessage()) &&
                        (msg
                                .getOutOfBandNumMsgStatus().intValue() != 0)) {
                    if (msg
                            .getTransmissionType().intValue() == 1) break;
                    return 2;
                }
                return 0;
            default:
                CommLog.logFormatted(4L,
                        "Cel. MessageStatus: %d not processed!",
                        new Object[]{status});
                // falls through
            case 2:
            case 3:
            case 5:
                return 3;
            case 6:
            // Statuses 6 and 8 mean the message was sent but not acknowledged. For these,
            // resending over cellular depends on the two-phase timers.
            case 8: {
                Integer transmissionType = msg.getTransmissionType();
                int type = transmissionType.intValue();
                // With satAckFallback on, only the message named by pendingMsgCode is timed, and
                // the others are skipped. Example: 60 s and 120 s settings, sent at 0 s. At 61 s
                // phase one ends and the 120 s timer starts, and at 182 s this returns 0 to
                // resend.
                if ((type == 1) &&
                        (((Integer)ServiceSettings.satAckFallback.get()).intValue() != 0)) {
                    if (msg
                            .getCode().longValue() != pendingMsgCode) return 2;
                    // Each pass over the pending message may force a cellular connection check,
                    // which is limited to once per 60 s.
                    checkCellConnection();
                    if ((System.nanoTime() / 1000000L - satelliteWaitStartMs > satAckTimeoutMs)) {
                        if (firstSatAckWait) {
                            firstSatAckWait = false;
                            satelliteWaitStartMs = (System.nanoTime() / 1000000L);
                            satAckTimeoutMs = (((Integer)ServiceSettings.satAckTimeoutSec.get()).intValue() * 1000);
                            CommLog.logFormatted(1L,
                                    "Waiting satellite Ack on cellular network (%dms)! MsgCode: %d",
                                    new Object[]{Long.valueOf(satAckTimeoutMs),
                                            msg.getCode()});
                            break;
                        }
                        CommLog.logFormatted(1L,
                                "Timeout waiting satellite Ack, re-sending over cellular! MsgCode: %d",
                                new Object[]{msg.getCode()});
                        return 0;
                    }
                    break;
                }
                // A type-1 message with the fallback on was handled above, so only unknown types
                // can log here before being skipped.
                if ((type != 0) &&
                        (((Integer)ServiceSettings.satAckFallback.get()).intValue() != 0)) {
                    if ((type != 0) && (type != 1)) {
                        CommLog.logFormatted(4L,
                                "Unknown message TransmissionType: %d",
                                new Object[]{transmissionType});
                    }
                    return 2;
                }
                // Type 0, or any type with the fallback off: the first call starts the
                // second-phase timer and waits, and later calls resend once it expires. The shared
                // firstSatAckWait flag means one message's wait affects the next.
                if (firstSatAckWait) {
                    firstSatAckWait = false;
                    satelliteWaitStartMs = (System.nanoTime() / 1000000L);
                    satAckTimeoutMs = (((Integer)ServiceSettings.satAckTimeoutSec.get()).intValue() * 1000);
                    CommLog.logFormatted(1L,
                            "Waiting satellite Ack on cellular network (%dms)! MsgCode: %d",
                            new Object[]{Long.valueOf(satAckTimeoutMs),
                                    msg.getCode()});
                    break;
                }
                if ((System.nanoTime() / 1000000L - satelliteWaitStartMs > satAckTimeoutMs)) {
                    CommLog.logFormatted(1L,
                            "Re-sending message over cellular network! MsgCode: %d, MsgId: %d",
                            new Object[]{msg.getCode(),
                                    msg.getMessageId()});
                    return 0;
                }
                break;
            }
            // Status 7 is skipped, while anything that breaks out of the switch waits with 1.
            case 7:
                return 2;
        }
        return 1;
    }

    /**
     * Status 1 is sent, 6 and 8 are skipped, and 2, 5 and any unknown status are finished and
     * removed.
     */
    public final int mapCellAdmStatus(BusAdmMessage msg) {
        switch (msg.getNumMsgStatus().intValue()) {
            case 1:
                return 0;
            case 6:
            case 8:
                return 2;
            case 2:
            case 5:
                return 3;
        }
        CommLog.logFormatted(4L,
                "Cel. AdmMessageStatus: %d not processed!",
                new Object[]{msg.getNumMsgStatus()});

        return 3;
    }

    /**
     * Only message types 33, 4, 8 and 103 can go over satellite, and each one only while its
     * capability bits are not all set. Any other type is skipped. Example: capabilities 0x1 with
     * type 33 gives 0x1 & 0x3 = 1, not 3, so it goes on to the status switch.
     */
    public final int mapSatAdmStatus(BusAdmMessage msg) {
        switch (MsgTypeLookup.find(msg.getCodeMsgType()).getMsgType()) {
            case 33:
                if (
                        (((Integer)ServiceSettings.deviceCapabilities.get()).intValue() & 0x3) == 3) return 2;
                break;
            case 4:
                if (
                        (((Integer)ServiceSettings.deviceCapabilities.get()).intValue() & 0x2) == 2) return 2;
                break;
            case 8:
                if (
                        (((Integer)ServiceSettings.deviceCapabilities.get()).intValue() & 0x4) == 4) return 2;
                break;
            case 103:
                if (
                        (((Integer)ServiceSettings.deviceCapabilities.get()).intValue() & 0x1) == 1) return 2;
                break;
            default:
                return 2;
        }
        switch (msg.getNumMsgStatus().intValue()) {
            case 1:
                return 0;
            case 6:
            case 8:
                return 2;
            case 2:
            case 5:
                return 3;
        }
        CommLog.logFormatted(4L,
                "Sat. AdmMessageStatus: %d not processed!",
                new Object[]{msg.getNumMsgStatus()});
        return 3;
    }

    /**
     * Hands the position to the GPS tracker; nothing is queued here.
     */
    public void sendPositionLast(BusPositionLast positionLast) {
        gpsTracker.onSatellitePosition(positionLast);
    }

    /**
     * Mode 1 needs an active cellular sender and sends up to 5 histories per call, fetching the
     * next after each one. Mode 2 sends a single history when the satellite is ready. Mode 0 sends
     * none. Returns the number sent.
     */
    public final int sendPositionHistory() {
        BusPositionHistory queuedHistory = nextPositionHistory();
        int iterations = 0;
        int count = 0;
        while (queuedHistory != null) {
            if (transmitState.getMode() == 1) {
                if (!isCellularWaitActive()) {
                    break;
                }
                count++;
                cellSender.sendPosition(queuedHistory);
                transmitState.markCellularSent();
                // Over cellular only status 0 becomes 2; over satellite status is set to 2
                // unconditionally.
                if (queuedHistory.getNumMsgStatus().intValue() == 0) {
                    queuedHistory.setNumMsgStatus(Integer.valueOf(2));
                }
                queuedHistory.setLastStatusTime(Clock.now());
                queuedHistory.setTransmittedChannel(Integer.valueOf(0));
                // The status change is made on the copy from nextPositionHistory and handed back
                // through update.
                positionHistoryQueue.update(queuedHistory);
                iterations++;
                if (iterations >= 5) {
                    break;
                }
                queuedHistory = nextPositionHistory();
                continue;
            }
            if ((transmitState.getMode() == 2) && (isSatelliteTxReady())) {
                count++;
                satSender.sendPosition(queuedHistory);
                transmitState.markSatelliteSent();
                queuedHistory.setNumMsgStatus(Integer.valueOf(2));
                queuedHistory.setLastStatusTime(Clock.now());
                queuedHistory.setTransmittedChannel(Integer.valueOf(1));
                positionHistoryQueue.update(queuedHistory);
            }
            break;
        }
        return count;
    }

    /**
     * Under the queue lock, entries with status 2 at the front are removed and a copy of the first
     * other entry is returned. Returns null when all are gone.
     */
    public final BusPositionHistory nextPositionHistory() {
        positionHistoryQueue.lock();
        try {
            if (positionHistoryQueue.size() <= 0) {
                return null;
            }
            MessageCursorHolder.MessageCursor cursor = positionHistoryQueue.iterator();
            while (cursor.hasNext()) {
                BusPositionHistory next = (BusPositionHistory) cursor.next();
                if (next.getNumMsgStatus().intValue() != 2) {
                    return new BusPositionHistory(next);
                }
                cursor.remove();
            }
            return null;
        } finally {
            positionHistoryQueue.unlock();
        }
    }

    /**
     * context is concatenated into the format string, so any % in it is read as a format
     * specifier.
     */
    public final void logState(String context) {
        CommLog.logFormatted(1L,
                context + "%sCmuSubtype: %d%sEnableExtComm: %d%sAltCommDeviceAddrFailure: %d%sBaptismStatus: %d%sDisableWiFiCommunication: %d%sActiveNetworkConnections: %d",
                new Object[]{CommLog.lineSeparator,
                        ServiceSettings.cmuSubtype.get(),
                        CommLog.lineSeparator,
                        ServiceSettings.enableExtComm.get(),
                        CommLog.lineSeparator,
                        ServiceSettings.altCommDeviceAddrFailure.get(),
                        CommLog.lineSeparator,
                        ServiceSettings.disableWifiCommunication.get(),
                        CommLog.lineSeparator,
                        ServiceSettings.baptismStatus.get(),
                        CommLog.lineSeparator,
                        ServiceSettings.activeNetworkConnections.get()});
    }

    public final void checkCellConnection() {
        // The first call forces a check only if more than 60000 ms have passed on the nanoTime
        // clock since 0.
        if (System.nanoTime() / 1000000L - lastForcedConnCheckMs > 60000L) {
            CommLog.log(1L, "Forcing cellular connection check...");
            connectionMonitor.forceCellCheck();
            lastForcedConnCheckMs = (System.nanoTime() / 1000000L);
        }
    }

    public void checkTimeSource() {
        if (deviceSystem.needsRestart()) {
            deviceSystem.restart();
        }
    }

    /**
     * Only while commEnabled, and under lock. The cellular sender is enabled when
     * activeConnections is 0 or 1, and it is never disabled here.
     */
    public final void updateCommState() {
        int activeConnections = ((Integer)ServiceSettings.activeNetworkConnections.get()).intValue();
        synchronized (lock) {
            if (commEnabled) {
                if ((!cellSender.isEnabled()) && ((activeConnections == 0) || (activeConnections == 1)))
                    cellSender.enable();
                // The satellite sender needs cmuSubtype 11 or -1, enableExtComm 1, a baptized
                // device with baptismStatus 0, and activeConnections 0, 2 or 3. For example, 1
                // keeps it off.
                if (
                        ((((Integer)ServiceSettings.cmuSubtype.get()).intValue() == 11) || (((Integer)ServiceSettings.cmuSubtype.get()).intValue() == -1))
                        && (((Integer)ServiceSettings.enableExtComm.get()).intValue() == 1) && (deviceState.isBaptized()) && (((Integer)ServiceSettings.baptismStatus.get()).intValue() == 0)) {
                    if ((!satSender.isEnabled()) && ((activeConnections == 0) || (activeConnections == 3) || (activeConnections == 2)))

                    {
                        satSender.enable();
                        logState("*** External device communication enabled!");
                    }
                } else if (
                        (satSender.isEnabled()) && (((Integer)ServiceSettings.disableWifiCommunication.get()).intValue() != 4)) {
                    satSender.disable();
                    logState("*** External device communication disabled!");

                }
            }
        }
    }

    /**
     * Does nothing until the poll controller is ready. The order matters: the link mode and clock
     * gate are settled before the senders read them. A Throwable in any step skips the rest of
     * this pass and is only logged.
     */
    public void periodicUpdate() {
        try {
            if (!pollController.isReady()) {
                return;
            }
            updateCommState();
            updateLinkState();
            syncClock();
            processCellMessages();
            processSentMessages();
            checkStartupMode();
            resumeTransmit();
        } catch (Throwable t) {
            CommLog.logErrorFormatted(4L, t, "ERROR %s: ",
                    getClass().getSimpleName());
        }
    }

    /**
     * Startup mode 1 prunes the history queue and hands positions to the dispatcher service; the
     * returned history is discarded. Any other value sends them directly.
     */
    public final void checkStartupMode() {
        Parameter param = ParamRepository.find((String) ServiceSettings.startupModeParam.get());

        if (((Integer) param.getValue()).intValue() == 1) {
            nextPositionHistory();
            PositionDispatcher.INSTANCE.startService(new PositionsContext(this, positionHistoryQueue, transmitState, cellSender, satSender));
        } else {
            sendPositionHistory();
        }
    }

    /**
     * Queues the request for the out-of-band transfer worker instead of sending it on the caller's
     * thread.
     */
    public void queueMessageUpdate(TransferRequest request) {
        outOfBandTransfer.enqueue(request);
    }

    /**
     * Makes up to two passes: the first only for items that have a message id, the second for any
     * item. Mode 1 sends up to 5 items per call and mode 2 sends at most one.
     */
    public final int processCellMessages() {
        int sent = 0;
        int iterations = 0;
        boolean requireMessageId = true;
        while (true) {
            if (transmitState.getMode() == 1) {
                if (isCellularEnabled()) {
                    // Counted on every mode-1 pass, even when nothing is sent. Three empty passes
                    // with a limit of 3 make isSatelliteBlocked true for the next updateLinkState.
                    incrementCellTries();
                    CommLog.logFormatted(1L, "Cellular send try count: %d", cellularSendTries);
                }
                if (!isCellularWaitActive()) {
                    return sent;
                }
                SendResult result = nextSendItem(true, requireMessageId);
                BusItemSend item = result.item;
                if (item != null) {
                    cellSender.send(item);
                    transmitState.markCellularSent();
                    // A successful hand-off clears the try count, so the satellite path is not
                    // chosen while cellular is delivering.
                    resetSendCount();
                    if (result.item.getItemType() == 1) {
                        BusMessage msg = (BusMessage) result.item.getItem();
                        if (msg.getIsOutOfBandMessage()) {
                            transmitState.markOutOfBandSent();
                        }
                        if (!sendMessageCellular(msg)) {
                            return sent;
                        }
                    } else if (result.item.getItemType() == 2 && !sendAdmMessageCellular((BusAdmMessage) result.item.getItem())) {
                        return sent;
                    }
                    sent++;
                    if (++iterations >= 5) {
                        return sent;
                    }
                    continue;
                }
                // A waiting head (status 1) or an empty second pass ends the call; otherwise the
                // loop retries without the message-id requirement.
                if (!requireMessageId || result.status == 1) {
                    return sent;
                }
            } else {
                if (transmitState.getMode() != 2 || !isSatelliteTxReady()) {
                    return sent;
                }
                SendResult result = nextSendItem(false, requireMessageId);
                BusItemSend item = result.item;
                if (item != null) {
                    satSender.send(item);
                    transmitState.markSatelliteSent();
                    if (result.item.getItemType() == 1 ? !sendMessageSatellite((BusMessage) result.item.getItem())
                            : result.item.getItemType() == 2 && !sendAdmMessageSatellite((BusAdmMessage) result.item.getItem())) {
                        return sent;
                    }
                    return sent + 1;
                }
                if (!requireMessageId || result.status == 1) {
                    return sent;
                }
            }
            requireMessageId = false;
        }
    }

    /**
     * Each event helper ends in sendEvent and returns whether serverConnection accepted the event.
     */
    public boolean sendStatusOne(int event, Long messageCode) {
        return sendEvent(event, messageCode,
                null, null, null);
    }

    public boolean sendStatus(int event, Long key, Long value) {
        return sendEvent(event, key, value, null, null);
    }

    public boolean sendStatusText(int event, Long key, Long value, String text) {
        return sendEvent(event, key, value, text, null);
    }

    public boolean sendEvent(int event, Long key, Long value, String text, String extra) {
        return serverConnection.send(event, key, value, text, extra);
    }

    /**
     * Looks up at most one forward message with transmission type 1 and the status code looked up
     * for 8, the value sendMessageSatellite gives a message it sends. If one exists, it arms the
     * first-phase acknowledgement wait for that message.
     */
    public final void queueWaitingMessageStatus() {
        MessageTable messageTable = new MessageTable(DaoFactory.connection());
        DbMessage bm = new DbMessage();
        OrderSpec orderSpec = new OrderSpec(bm, false);
        RowLimit rowLimit = new RowLimit(1);

        DbMessage pm = new DbMessage();
        pm.setIsForward(Boolean.valueOf(true));
        pm.setCodeMsgStatus(StatusCodes.get(8, true)
                .getCode());
        pm.setTransmissionType(Integer.valueOf(1));
        bm.setCode(Long.valueOf(0L));

        List msgs = messageTable.query(pm, false, orderSpec, rowLimit);
        if (msgs.size() > 0) {
            pendingMsgCode = ((DbMessage) msgs.get(0))
                    .getCode().longValue();
            satelliteWaitStartMs = (System.nanoTime() / 1000000L);
            satAckTimeoutMs = (((Integer)ServiceSettings.msgStatusTimeoutSec.get()).intValue() * 1000);
            firstSatAckWait = true;
            CommLog.logFormatted(1L,
                    "*** Waiting MessageStatusReport for message Code: %d, timeout: %d ms...",
                    new Object[]{Long.valueOf(pendingMsgCode),
                            Long.valueOf(satAckTimeoutMs)});
        }
    }

    public HistoryWriter getPositionHistoryQueue() {
        return positionHistoryQueue;
    }

    public PeerObjectManager getPeerObjectManager() {
        return peerObjectManager;
    }

    /**
     * Returns -1 for a null PDU, -2 for an unmapped subtype, otherwise whatever the mapped handler
     * returns.
     */
    public int dispatchPdu(AapPduClass pdu) {
        if (pdu == null) {
            CommLog.log(4L, "Pdu received is null!!");
            return -1;
        }
        int pduType = pdu.getPduSubtype();
        if (pduHandlers.containsKey(Integer.valueOf(pduType))) {
            PduHandler pduHandler = (PduHandler) pduHandlers.get(Integer.valueOf(pduType));
            return pduHandler.handle(pdu);
        }
        CommLog.logFormatted(4L,
                "Unknown Pdu subtype %d!!", new Object[]{Integer.valueOf(pduType)});
        return -2;
    }

    /**
     * The device id is used as the parent directory. If that directory is missing, the IOException
     * is only printed and nothing is written.
     */
    public void writeTextFile(String content, String filename) {
        File newFile = new File(getDeviceId(), filename);
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // false = overwrite file
            FileWriter p = new FileWriter(newFile, false);

            BufferedWriter pWriter = new BufferedWriter(p);
            pWriter.append(content);
            pWriter.newLine();
            pWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "<unit id>_<yyyyMMddHHmmss>.zip" in the default time zone and joins the matched file
     * lists with "|". It passes them to fileExportListener as event 20 with an output path under
     * /mnt/sdcard/LogFiles. Exceptions are swallowed, and the returned name can be empty if the
     * failure comes before it is built.
     */
    public String zipAndSendLogs() {
        String filename = "";
        try {
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(now);
            filename = ServiceSettings.UNIT_ID.getText() + "_" + timestamp + ".zip";

            String filter = "";
            String path1 = "" + FileMatcher.listFiles((String) ServiceSettings.logTextDir.get(), "*.txt");
            filter += path1;
            // A "|" follows the text list only when it matched something; the extra directory adds
            // another separator only when the filter is already non-empty.
            if (path1.length() > 0) {
                filter += "|";
            }
            String path2 = FileMatcher.listFiles((String) ServiceSettings.logDbDir.get(), "*.sqlite");
            filter += path2;
            if (!((String) ServiceSettings.extraLogDir.get()).equals("")) {
                if (filter.length() > 0) {
                    filter += "|";
                }
                String path3 = FileMatcher.listFiles("/mnt/sdcard/" + (String) ServiceSettings.extraLogDir.get(), "*.txt");
                filter += path3;
            }
            fileExportListener.onEvent(20, 0L, 1L, filter, "/mnt/sdcard/LogFiles/" + filename);
        } catch (Exception e) {
        }
        return filename;
    }

    /**
     * Only while a VPN interface is up and timeSyncMode is 2 does it pass the nonzero value stored
     * under UNIT_ID to setTimestamp; errors are ignored.
     */
    public void syncTimeToNetwork() {
        if (isVpnConnected()) {
            try {
                long timestamp = 0;
                if (((Integer)ServiceSettings.timeSyncMode.get()).intValue() == 2) {
                    timestamp = (Long) ServiceSettings.UNIT_ID.get();
                }
                if (timestamp != 0) {
                    deviceSystem.setTimestamp(timestamp);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs only without a VPN, with an active cellular sender and with disableWifiCommunication 0
     * or 1. It passes the nonzero UNIT_ID value to setSize.
     */
    public void syncTimeFromNetwork() {
        boolean isVPN = isVpnConnected();
        boolean wifiEnabled = (((Integer)ServiceSettings.disableWifiCommunication.get()).intValue() == 1) || (((Integer)ServiceSettings.disableWifiCommunication.get()).intValue() == 0);

        if (!isVPN && cellSender.isActive() && wifiEnabled) {
            try {
                long timestamp = 0;
                if (((Integer)ServiceSettings.timeSyncMode.get()).intValue() == 2) {
                    timestamp = (Long) ServiceSettings.UNIT_ID.get();
                }
                if (timestamp != 0) {
                    deviceSystem.setSize(timestamp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getDeviceId() {
        return ServiceSettings.deviceId.getText();
    }

    /**
     * Collects the names of the interfaces that are up. If the listing throws, it still checks
     * what was collected so far for tun0 or ppp0.
     */
    public boolean isVpnConnected() {
        List interfaces = new ArrayList();
        try {
            for (NetworkInterface intf: Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp()) {
                    interfaces.add(intf.getName());
                }
            }
        } catch (Exception e) {
            CommLog.log(1L, "isVPNConnected Network List exception");
        }
        return interfaces.contains("tun0") || interfaces.contains("ppp0");
    }

    public AlertService getAlertService() {
        return alertService;
    }

    public DeviceState getDeviceStateInstance() {
        return deviceState;
    }

    public ParamsManager getTransmitState() {
        return transmitState;
    }

    /**
     * Expects text like "3.10.49 (x)". It keeps what precedes the character before "(", which
     * gives "3.10.49", then the part before the first dot, which gives "3". Without a "(" the
     * substring call throws StringIndexOutOfBoundsException.
     */
    public String parseVersion(String version) {
        if (version.equals("")) {
            return "0";
        }
        String v = version.substring(0, version.indexOf("(") - 1).trim();
        if (v.contains(".")) {
            v = v.substring(0, v.indexOf(".")).trim();
        }
        return v;
    }

    public String getSerialNumber() {
        return cellSender.getSerial();
    }

    public FormRegistry getFormRegistry() {
        return formRegistry;
    }

    public PollController getPollController() {
        return pollController;
    }

    public MessageHandler getMessageQueue() {
        return messageQueue;
    }

    public void setNetworkLink(CellularCallback link) {
        cellSender.setNetworkLink(link);
    }

    public void setGpsProvider(GpsProvider gpsProvider) {
        if (((Integer)ServiceSettings.cmuSubtype.get()).intValue() != -1) {
            gpsTracker.setGpsProvider(gpsProvider);
        }
    }

    public CellularCallback getNetworkLink() {
        return cellSender.getNetworkLink();
    }

    public void setSatelliteOptions(SatMessageListener messageListener, SatPositionListener positionListener) {
        satSender.configure(messageListener, positionListener);
    }

    public ConnectionMonitor getAppConnectionMonitor() {
        return connectionMonitor;
    }

    public void flushSatQueue() {
        satSender.flush();
    }

    /**
     * Unboxes the stored Long, so the setting must hold a Long.
     */
    public long getStoredDeviceId() {
        return (Long) ServiceSettings.UNIT_ID.get();
    }

    public long lastSatellitePosition() {
        return lastPositionValue;
    }

    /**
     * Deletes every stored message and then every position history row by row through the DAOs;
     * the in-memory queues are not reloaded here.
     */
    public void clearStoredMessages() {
        List<BusMessage> messages = (List<BusMessage>) DaoFactory.messages().selectAll(null, false);

        for (BusMessage deletemsg : messages) {
            DaoFactory.messages().delete(null, deletemsg, false);
        }
        List<BusPositionHistory> positions = (List<BusPositionHistory>) DaoFactory.histories().select(null, false);

        for (BusPositionHistory deletepos : positions) {
            DaoFactory.histories().delete(null, deletepos, false);
        }
    }

    public boolean isTimeSynced() {
        return deviceSystem.isSynced();
    }

    public long getPositionDelay(int type, BusPositionLast positionLast) {
        return gpsTracker.getPositionAge(type, positionLast);
    }

    public long getPositionTimestamp(BusPositionLast positionLast) {
        return gpsTracker.getLatestPositionAge(positionLast);
    }

    public boolean fireEvent(int event, Long code) {
        return sendStatusOne(event, code);
    }

    public boolean fireStatusEvent(int event, Long code, long value, String text) {
        return sendStatusText(event, code, Long.valueOf(value), text);
    }

    public boolean notifyEvent(int event, Long code) {
        return sendStatusOne(event, code);
    }

    /**
     * Returns this object itself.
     */
    public CommManager getMessageNotifier() {
        return this;
    }

    /** Event 0: a new message was stored. */
    public boolean notifyNewMessage() {
        return sendStatusOne(0, null);
    }

    public boolean reportEvent(int event, long key, long value) {
        return sendStatus(event, Long.valueOf(key), Long.valueOf(value));
    }

    public long getLastPosition(BusPositionLast positionLast) {
        return getPositionTimestamp(positionLast);
    }

    /** The unit id, as the server knows the unit. */
    public long getMobileAddress() {
        return ((Long) ServiceSettings.UNIT_ID.get()).longValue();
    }

    public long getCommUnitId() {
        return getMobileAddress();
    }

    public String getPropertyValue(int number, int type) {
        return ParamStore.getValue(number, type);
    }

    public void setConfigValue(int number, String value) {
        sendParamValue(number, value);
    }

    /**
     * Returns the same object as getTransmitState.
     */
    public ParamsManager getSettings() {
        return transmitState;
    }

    public DeviceSystem getSimInfo() {
        return deviceSystem;
    }

    public MessageHandler getMessageHandler() {
        return messageQueue;
    }

    /**
     * getMessageHandler, getCommModule and getDatabase return the same messageQueue instance.
     */
    public MessageHandler getCommModule() {
        return messageQueue;
    }

    public MessageHandler getDatabase() {
        return messageQueue;
    }

    /**
     * Result of nextSendItem: item is a copy and is set only when status is 0; otherwise it is
     * null, with status 1 for wait or 2 for nothing sendable.
     */
    public final class SendResult {
        public BusItemSend item;
        public int status;

        public SendResult(BusItemSend item, int status) {
            this.item = item;
            this.status = status;
        }
    }
}
