/*
 * Manages a device's connection to a remote server over a cellular data link. Before each attempt
 * it waits a random backoff, sets up a VPN profile and picks a server host (primary or backup) and
 * an APN entry (primary or secondary). It also reconciles the link's APN entries with the stored
 * settings and the inserted SIM. connect drives the flow: advanceRetry rotates the host and
 * network indices and calls syncNetworkSettings, which may call createConnections to rebuild both
 * entries and send their parameters to the server. The counters and indices are plain mutable
 * fields kept between calls, so each connect depends on the state the previous one left.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetworkConnector {
  /**
   * The same name initVpnProfile uses as a literal for its VPN profile.
   */
  public final String profileName = "vpn_dormevex";
  
  /**
   * Null when built with the one-argument constructor; the connection methods dereference it, so
   * setSocket must be called before them.
   */
  public SocketAdapter socket = null;
  
  /**
   * Volatile so a read from another thread, such as through getServerHost, sees the host that
   * advanceRetry last chose.
   */
  public volatile String serverHost = "";
  
  public volatile int serverPort = 0;
  
  /**
   * Name of the entry chosen for the next attempt; syncNetworkSettings activates it when a SIM
   * change is rejected.
   */
  public volatile String apnName = "";
  
  public volatile String apn = "";
  
  public volatile String realm = "";
  
  /**
   * Cleared on the first advanceRetry with an APN link, so the active entry is read from the link
   * only once per instance.
   */
  public boolean firstRun = true;
  
  /**
   * Host wraps since the last network switch; with a threshold of 1, every wrap switches the
   * network.
   */
  public int cycleCount = 0;
  
  /**
   * Which APN entry advanceRetry loads: 1 for primary, 2 for secondary; it briefly reaches 3 and
   * is wrapped to 1 in the same call.
   */
  public int netIndex = 1;
  
  /**
   * Failures since the last host switch; the threshold of 1 makes each failure move to the next
   * host.
   */
  public int attemptCount = 0;
  
  /**
   * Which server address advanceRetry loads: 1 for the primary host settings, 2 for the backup; 3
   * wraps to 1 and moves to the next network.
   */
  public int hostIndex = 1;
  
  /**
   * Upper bounds in ms for the random wait before connecting, indexed by backoffIndex. After the
   * first entry each value is about 1.4 times the previous one, until 60000 caps the growth. Index
   * 0 has a bound of 1, so the wait there truncates to 0 ms.
   */
  public int[] backoffDelays = new int[] { 
      1, 714, 1000, 1400, 1960, 2744, 3842, 5378, 7530, 10541, 
      14758, 20661, 28925, 40496, 56694, 60000 };
  
  /**
   * Stays within 0 to 15, the array's last index. Failures and setBackoffIndex advance it one step
   * at a time and stop at 15; only setBackoffIndex(0) sets it back to 0.
   */
  public int backoffIndex = 0;
  
  /**
   * Told of each successful connect and of every sixth counted failure.
   */
  public RetryScheduler retryPolicy = new RetryScheduler();
  
  /**
   * Failures counted while the link is up or absent; the sixth one resets it to 0 and notifies
   * retryPolicy.
   */
  public int failCount = 0;
  
  /**
   * Counted alongside failCount, but reset only by a successful connect or by the forced
   * disconnect it triggers after more than five failures.
   */
  public int disconnectCount = 0;
  
  public ServiceContext service;
  
  public NetworkConnector(ServiceContext service) {
    this(service, null);
  }
  
  /**
   * Starts with the primary server host and port from the settings; advanceRetry overwrites them
   * before each attempt.
   */
  public NetworkConnector(ServiceContext service, SocketAdapter socket) {
    this.service = service;
    this.socket = socket;
    this.serverHost = (String)ServiceSettings.serverHost.get();
    this.serverPort = ((Integer)ServiceSettings.serverPort.get()).intValue();
  }
  
  /**
   * Does nothing unless the link is an ApnNetworkLink. A rejected SIM change with a stored
   * operator only reactivates the entry named apnName. A missing operator, simState 2 or an
   * accepted SIM recreates both entries through createConnections and may report their APN and
   * realm values to the server.
   */
  public final void syncNetworkSettings() {
    NetworkLink networkLink = this.socket.getNetworkLink();
    if (!(networkLink instanceof ApnNetworkLink))
      return; 
    ApnNetworkLink apnNetworkLink = (ApnNetworkLink)networkLink;
    DeviceSystem deviceSystem = this.service.getController().getSimInfo();
    String operator = ((String)ServiceSettings.operator.get()).trim();
    String networkOperator = apnNetworkLink.getOperatorName(0);
    String iccid = deviceSystem.getIccid(0).trim();
    boolean simAccepted;
    boolean updateServer = true;
    boolean rebuild;
    // An empty operator setting, or simState 2, sets rebuild and sends the flow to the rebuild
    // branch below.
    if (operator.length() != 0 && ((Integer)ServiceSettings.simState.get()).intValue() != 2) {
      if (operator.length() != 0) {
        int authType = ((Integer)ServiceSettings.authType.get()).intValue();
        if (!iccid.equals(((String)ServiceSettings.simOperator.get()).trim())) {
          // a replaced SIM card is accepted depending on the configured authorization mode
          boolean operatorChanged = !networkOperator.trim().equals(operator);
          // A different ICCID is accepted when authType is 1 and the ICCID is not blank, or when
          // authType is 2 and the network operator still matches the stored one; any other
          // authType rejects it. Example: authType 2, a new SIM and the same operator give
          // simAccepted true.
          if ((authType != 1 || iccid.trim().length() == 0) && (authType != 2 || operatorChanged)) {
            simAccepted = false;
          } else {
            simAccepted = true;
          } 
        } else {
          simAccepted = true;
        } 
        if (!simAccepted)
          CommLog.logFormatted(1L, "*** SIM Card replacement not authorized! Current operator=\"%s\", SIM operator=\"%s\"", new Object[] { operator, networkOperator }); 
        // Both the accepted and the rejected case leave rebuild false; only the outer else sets
        // it.
        rebuild = false;
      } else {
        simAccepted = false;
        rebuild = false;
      } 
    } else {
      simAccepted = false;
      rebuild = true;
    } 
    // Only a rejected SIM with a stored operator takes this path: the current entry is
    // reactivated, and nothing is created or reported.
    if (!simAccepted && !rebuild) {
      ApnModel.ApnEntry apnEntry = new ApnModel.ApnEntry();
      apnEntry.setName(this.apnName);
      if (!apnNetworkLink.activateConnection(0, apnEntry))
        CommLog.logFormatted(4L, "Can't activate network connection! Name=%s", new Object[] { this.apnName }); 
    } else {
      // When the operator differs, the old primary and secondary entries are removed before new
      // ones are created. With the same operator, the server is updated only if rebuild is set.
      if (!networkOperator.trim().equals(operator)) {
        ApnModel.ApnEntry apnEntry = new ApnModel.ApnEntry();
        apnEntry.setName((String)ServiceSettings.primaryApnName.get());
        apnNetworkLink.removeConnection(0, apnEntry);
        apnEntry.setName((String)ServiceSettings.secondaryApnName.get());
        apnNetworkLink.removeConnection(0, apnEntry);
      } else {
        updateServer = rebuild;
      } 
      // createConnections runs even when updateServer is false, so the entries are recreated
      // whenever this branch runs, subject to createFlags. The report needs both a successful
      // creation and updateServer.
      if (createConnections(apnNetworkLink, rebuild) && updateServer) {
        CommLog.log(1L, "Updating connections params on the server...");
        // Stores the operator name the link reports, so the next sync sees no operator change and
        // takes the updateServer = rebuild path.
        if (!((String)ServiceSettings.operator.get()).equals(networkOperator))
          ServiceSettings.operator.set(networkOperator); 
        MessageHandler messageHandler = this.service.getController().getMessageHandler();
        // Ids and values are paired by position: primary APN, secondary APN, primary realm,
        // secondary realm.
        int[] ids = new int[4];
        ids[0] = ServiceSettings.primaryApn.getId();
        ids[1] = ServiceSettings.secondaryApn.getId();
        ids[2] = ServiceSettings.primaryRealm.getId();
        ids[3] = ServiceSettings.secondaryRealm.getId();
        messageHandler.sendParameterRequest(ids, new String[] { (String)ServiceSettings.primaryApn.get(), (String)ServiceSettings.secondaryApn.get(), (String)ServiceSettings.primaryRealm.get(), (String)ServiceSettings.secondaryRealm.get() }, 7);
        // Only on a rebuild is the current ICCID also reported under the simOperator parameter id.
        if (rebuild)
          this.service.getController().getMessageHandler().sendParameterRequest(new int[] { ServiceSettings.simOperator.getId() }, new String[] { iccid }, 7); 
      } 
    } 
  }
  
  /**
   * Makes one connection attempt and throws ConnectionFailedException on any failure, leaving
   * retries to the caller. The order matters: the wait uses the backoff left by the previous
   * failure, and advanceRetry(false) sets host, port and APN before the log line and the socket
   * read them.
   */
  public void connect() throws InterruptedException {
    NetworkLink networkLink = this.socket.getNetworkLink();
    waitBeforeConnect();
    try {
      // A SecurityException here is only logged, and the attempt goes on with whatever host and
      // APN fields are currently set.
      try {
        initVpnProfile();
        advanceRetry(false);
      } catch (SecurityException securityException) {
        CommLog.log(1L, "*** WARNING: No permission to manage connection params!");
      } 
      CommLog.logFormatted(1L, "Connecting (socket: #%d, %s:%d, net: #%d, %s, timeout: %ds)...", new Object[] { Integer.valueOf(this.hostIndex), this.serverHost, Integer.valueOf(this.serverPort), Integer.valueOf(this.netIndex), this.apnName, ServiceSettings.timeoutSeconds.get() });
      InetAddress inetAddress = InetAddress.getByName(this.serverHost);
      this.socket.setAddress(inetAddress);
      this.socket.setPort(this.serverPort);
      // The timeout setting is in seconds; for example 30 becomes 30000 ms.
      this.socket.setTimeout(((Integer)ServiceSettings.timeoutSeconds.get()).intValue() * 1000);
      this.socket.connect();
      String localIp = this.socket.getLocalAddress().getHostAddress();
      if (!((String)ServiceSettings.localIp.get()).equals(localIp))
        ServiceSettings.localIp.set(localIp); 
      CommLog.logFormatted(1L, "Local Ip/Port address: %s:%d", new Object[] { localIp, Integer.valueOf(this.socket.getLocalPort()) });
      updateIccid();
      this.failCount = 0;
      // Reports which entry and which host succeeded, as 1 for primary and 2 otherwise, together
      // with the link state of slot 0.
      this.retryPolicy.onConnected((this.netIndex == 1) ? 1 : 2, (this.hostIndex == 1) ? 1 : 2, getConnectionState(0));
      this.disconnectCount = 0;
    } catch (Throwable throwable) {
      if (throwable instanceof UnknownHostException)
        CommLog.logFormatted(4L, "Invalid Ip address: %s", new Object[] { this.serverHost }); 
      updateIccid();
      // Advances the backoff one step and the host index, so the next attempt waits longer and
      // tries the other host.
      advanceRetry(true);
      // A failure is counted only when there is no link object or the link is up; a failure while
      // the link is down adds nothing.
      if (networkLink == null || networkLink
        .isConnected()) {
        this.failCount++;
        this.disconnectCount++;
      } 
      // Example: the sixth counted failure makes failCount 6, which resets it to 0 and calls
      // onFailure.
      if (this.failCount > 5) {
        this.failCount = 0;
        this.retryPolicy.onFailure(getConnectionState(0));
      } 
      // Forces the link down only when it is up and more than five counted failures have passed
      // since the last success or forced disconnect.
      if (networkLink != null && networkLink
        .isConnected() && this.disconnectCount > 5) {
        this.disconnectCount = 0;
        CommLog.log(1L, "Trying disconnect network access...");
        networkLink.disconnect();
      } 
      throw new ConnectionFailedException(throwable);
    } 
  }
  
  /**
   * Builds the primary entry (index = 0) and the secondary entry (index = 1). It returns true only when
   * creation is enabled and the link accepts both.
   */
  public final boolean createConnections(ApnNetworkLink link, boolean rebuild) {
    ApnModel.ApnEntry[] entries = new ApnModel.ApnEntry[2];
    StringBuilder summary = new StringBuilder();
    String networkOperator = link.getOperatorName(0);
    String operator = ((String)ServiceSettings.operator.get()).trim();
    ApnModel.ApnEntry reference = null;
    ApnModel.ApnEntry defaultReference = null;
    for (byte index = 0; index < 2; index++) {
      String entryName;
      String entryRealm;
      String entryApn;
      String username;
      String password;
      // The entry is marked active when netIndex names it: index 0 for netIndex 1, index 1 for
      // netIndex 2.
      boolean active = (this.netIndex == index + 1);
      if (index != 1) {
        entryName = (String)ServiceSettings.primaryApnName.get();
        entryApn = (String)ServiceSettings.primaryApn.get();
        entryRealm = (String)ServiceSettings.primaryRealm.get();
        password = (String)ServiceSettings.primaryPassword.get();
        username = (String)ServiceSettings.defaultUsername.get();
      } else {
        entryName = (String)ServiceSettings.secondaryApnName.get();
        entryApn = (String)ServiceSettings.secondaryApn.get();
        entryRealm = (String)ServiceSettings.secondaryRealm.get();
        password = (String)ServiceSettings.secondaryPassword.get();
        username = (String)ServiceSettings.defaultUsername.get();
      } 
      // Public or private is decided from serverHost alone; it selects the reference entry and
      // where the credentials come from.
      boolean isPublic = isPublicIp(this.serverHost);
      // The first provider entry whose public flag matches becomes the reference for authType and,
      // on public hosts, for the credentials.
      for (ApnModel.ApnEntry apnEntry : (List<ApnModel.ApnEntry>)link.getProviderConnections(networkOperator)) {
        if (apnEntry.isPublic().booleanValue() == isPublic) {
          reference = apnEntry;
          break;
        } 
      } 
      // Without a matching provider entry, a fallback reference is built from the stored APN and
      // realm and named after the operator with "1" appended. It uses the operator name as
      // username and password on public hosts and empty strings otherwise.
      if (reference == null) {
        CommLog.logFormatted(1L, "No reference connection found for provider \"%s\"!", new Object[] { networkOperator });
        reference = new ApnModel.ApnEntry(networkOperator + "1", false, Boolean.FALSE, Integer.valueOf(3), entryApn, entryRealm, isPublic ? networkOperator : "", isPublic ? networkOperator : "", null, null);
      } 
      // Settings are overwritten from the reference only when the network operator differs from
      // the stored one and either this is not a rebuild or a stored APN is empty. The values also
      // go into the apn and realm fields, so after the loop those fields hold the secondary
      // entry's values.
      if (!networkOperator.trim().equals(operator) && (!rebuild || (
        (String)ServiceSettings.primaryApn.get()).isEmpty() || ((String)ServiceSettings.secondaryApn.get()).isEmpty())) {
        if (index != 1) {
          this.apn = reference.getApn();
          entryApn = this.apn;
          ServiceSettings.primaryApn.set(entryApn);
          this.realm = reference.getRealm();
          entryRealm = this.realm;
          ServiceSettings.primaryRealm.set(entryRealm);
        } else {
          // With dualApnMode 1, the secondary entry prefers the first matching entry from the
          // "default" provider list and falls back to the operator's reference.
          if (((Integer)ServiceSettings.dualApnMode.get()).intValue() == 1)
            for (ApnModel.ApnEntry apnEntry : (List<ApnModel.ApnEntry>)link.getProviderConnections("default")) {
              if (apnEntry.isPublic().booleanValue() == isPublic) {
                defaultReference = apnEntry;
                break;
              } 
            }  
          this.apn = (defaultReference == null) ? reference.getApn() : defaultReference.getApn();
          entryApn = this.apn;
          ServiceSettings.secondaryApn.set(entryApn);
          this.realm = (defaultReference == null) ? reference.getRealm() : defaultReference.getRealm();
          entryRealm = this.realm;
          ServiceSettings.secondaryRealm.set(entryRealm);
        } 
      } 
      // Public hosts take their credentials from the reference. Private hosts keep the stored
      // username unless it is blank; then the username is the prefix setting plus the realm and
      // the password is the prefix itself. Example: prefix "abc" and realm "xyz" give username
      // "abcxyz" and password "abc".
      if (isPublic) {
        username = reference.getUsername();
        password = reference.getPassword();
      } else if (username.trim().length() == 0) {
        if (index != 1) {
          username = ServiceSettings.usernamePrefix.getString() + entryRealm;
          password = ServiceSettings.usernamePrefix.getString();
        } else {
          username = ServiceSettings.usernamePrefix.getString() + ((defaultReference == null) ? entryRealm : defaultReference.getRealm());
          password = ServiceSettings.usernamePrefix.getString();
        } 
      } 
      Integer proxyPort;
      String proxyHost;
      // With proxyEnabled 0, the entry gets an empty proxy host and port 0.
      if (((Integer)ServiceSettings.proxyEnabled.get()).intValue() == 0) {
        proxyPort = Integer.valueOf(0);
        proxyHost = "";
      } else {
        proxyHost = (String)ServiceSettings.proxyHost.get();
        proxyPort = (Integer)ServiceSettings.proxyPort.get();
      } 
      // Depending on the operator name and serverRegion, sets the primary and backup host
      // settings, controller entries 86 and 87, serverIdFlag and entry 705 to fixed values. Each
      // branch writes only when serverHost differs, so repeated passes write nothing. The
      // serverHost field used by this attempt is not changed.
      if (networkOperator.equals("algar") && !ServiceSettings.serverHost.getString().equals("10.202.102.33")) {
        System.out.println("FleetTracker: Update Server Ip for 10.202.102.33");
        CommLog.log(1L, "Update Server Ip for 10.202.102.33");
        ServiceSettings.serverHost.set("10.202.102.33");
        ServiceSettings.backupServerHost.set("10.202.102.33");
        ServiceSettings.setParameter(null, 86, 1, "10.202.102.33");
        ServiceSettings.setParameter(null, 87, 1, "10.202.102.33");
        this.service.getController().setConfigValue(86, "10.202.102.33");
        this.service.getController().setConfigValue(87, "10.202.102.33");
        ServiceSettings.serverIdFlag.set(1L);
        this.service.getController().setConfigValue(705, "1");
      } else if (!networkOperator.equals("algar") && !ServiceSettings.serverHost.getString().equals("10.239.239.1")) {
        // A serverRegion of 0 selects the host name; any other region selects the fixed address.
        if (((Integer)ServiceSettings.serverRegion.get()).intValue() == 0) {
          if (!ServiceSettings.serverHost.getString().equals("telemetry.example")) {
            System.out.println("FleetTracker: Update Server Ip for telemetry.example");
            CommLog.log(1L, "Update Server Ip for telemetry.example");
            ServiceSettings.serverHost.set("telemetry.example");
            ServiceSettings.backupServerHost.set("telemetry.example");
            ServiceSettings.setParameter(null, 86, 1, "telemetry.example");
            ServiceSettings.setParameter(null, 87, 1, "telemetry.example");
            this.service.getController().setConfigValue(86, "telemetry.example");
            this.service.getController().setConfigValue(87, "telemetry.example");
            ServiceSettings.serverIdFlag.set(0L);
            this.service.getController().setConfigValue(705, "0");
          } 
        } else {
          System.out.println("FleetTracker: Update Server Ip for 10.239.239.1");
          CommLog.log(1L, "Update Server Ip for 10.239.239.1");
          ServiceSettings.serverHost.set("10.239.239.1");
          ServiceSettings.backupServerHost.set("10.239.239.1");
          ServiceSettings.setParameter(null, 86, 1, "10.239.239.1");
          ServiceSettings.setParameter(null, 87, 1, "10.239.239.1");
          this.service.getController().setConfigValue(86, "10.239.239.1");
          this.service.getController().setConfigValue(87, "10.239.239.1");
          ServiceSettings.serverIdFlag.set(0L);
          this.service.getController().setConfigValue(705, "0");
        } 
      } 
      // Uses the stored entry name, not apnName; the proxy settings and the reference's authType
      // apply to both entries.
      entries[index] = new ApnModel.ApnEntry(entryName, isPublic, Boolean.valueOf(active), reference.getAuthType(), entryApn, entryRealm, username, password, proxyHost, proxyPort);
      // Records the apnName, apn and realm fields as they stand after this pass.
      summary.append(String.format("\nName=%s, APN=%s, Realm=%s, public=%s", new Object[] { this.apnName, this.apn, this.realm, Boolean.valueOf(isPublic) }));
    } 
    boolean created;
    // Bit 0 of createFlags set turns creation off: the link is left untouched and false is
    // returned, which also stops the server report in syncNetworkSettings.
    if ((((Integer)ServiceSettings.createFlags.get()).intValue() & 0x1) == 0) {
      created = false;
      try {
        created = link.addConnections(0, entries);
        if (created)
          CommLog.log(1L, "Network connections created!" + summary.toString()); 
      } finally {
        // The finally block also runs when addConnections throws, so the failure is logged and
        // event 23 reported before the exception propagates.
        if (!created) {
          CommLog.log(4L, "Could not create network connections!" + summary.toString());
          this.service.getController().reportEvent(23, 1L, 2L);
        } 
      } 
    } else {
      created = false;
    } 
    return created;
  }
  
  public String getServerHost() {
    return this.serverHost;
  }
  
  // any address outside the listed private prefixes counts as public
  public final boolean isPublicIp(String host) {
    String[] privatePrefixes = { "10.", "192.", "172." };
    boolean isPrivate = false;
    for (byte i = 0; i < privatePrefixes.length; i++) {
      if (host.startsWith(privatePrefixes[i]))
        isPrivate = true; 
    } 
    return !isPrivate;
  }
  
  /**
   * Returns 0 for a link that is not an ApnNetworkLink, otherwise that link's state for the given
   * slot; connect passes slot 0.
   */
  public final int getConnectionState(int slot) {
    NetworkLink networkLink = this.socket.getNetworkLink();
    if (!(networkLink instanceof ApnNetworkLink))
      return 0; 
    return ((ApnNetworkLink)networkLink).getNetworkState(slot);
  }
  
  /**
   * True only for an ApnNetworkLink whose profile, named by the usernamePrefix setting, reports
   * state 4, the state in which initVpnProfile skips connectVpn.
   */
  public boolean isNetworkActive() {
    NetworkLink networkLink = this.socket.getNetworkLink();
    if (!(networkLink instanceof ApnNetworkLink))
      return false; 
    return (
      (ApnNetworkLink)networkLink).getProfileState(ServiceSettings.usernamePrefix.getString()) == 4;
  }
  
  /**
   * With failed true it only advances the backoff and host index. With false it turns the indices
   * into host, port and APN fields and resyncs the network settings. Trace from host 1, net 1 with
   * a failure between calls: primary host on primary net, backup on primary, primary on secondary,
   * backup on secondary, then back to the start.
   */
  public final void advanceRetry(boolean failed) {
    NetworkLink networkLink = this.socket.getNetworkLink();
    // On the first call with an APN link, the active entry sets the starting network: the
    // secondary name gives 2, any other name gives 1.
    if (this.firstRun && networkLink instanceof ApnNetworkLink) {
      this.firstRun = false;
      ApnModel apnModel = (ApnNetworkLink)networkLink;
      ApnModel.ApnEntry apnEntry = new ApnModel.ApnEntry();
      apnEntry.setActive(Boolean.TRUE);
      List list = apnModel.queryConnections(0, apnEntry);
      if (list.size() > 0) {
        apnEntry = (ApnModel.ApnEntry)list.get(0);
        if (apnEntry.getName().equals(ServiceSettings.primaryApnName.get())) {
          this.netIndex = 1;
        } else if (apnEntry.getName().equals(ServiceSettings.secondaryApnName.get())) {
          this.netIndex = 2;
        } else {
          this.netIndex = 1;
        } 
      } 
    } 
    if (failed) {
      if (this.backoffIndex < this.backoffDelays.length - 1)
        this.backoffIndex++; 
      // The threshold of 1 means every failure advances the host.
      if (++this.attemptCount >= 1) {
        this.hostIndex++;
        this.attemptCount = 0;
      } 
    } else {
      if (this.hostIndex != 2) {
        this.serverHost = (String)ServiceSettings.serverHost.get();
        this.serverPort = ((Integer)ServiceSettings.serverPort.get()).intValue();
        // hostIndex 3 means both hosts failed on this network, so it moves to the next network and
        // back to the primary host.
        if (this.hostIndex > 2) {
          if (++this.cycleCount >= 1) {
            this.netIndex++;
            this.cycleCount = 0;
          } 
          this.hostIndex = 1;
        } 
      } else {
        this.serverHost = (String)ServiceSettings.backupServerHost.get();
        this.serverPort = ((Integer)ServiceSettings.backupServerPort.get()).intValue();
      } 
      if (this.netIndex != 2) {
        this.apnName = (String)ServiceSettings.primaryApnName.get();
        this.apn = (String)ServiceSettings.primaryApn.get();
        this.realm = (String)ServiceSettings.primaryRealm.get();
        // netIndex 3 wraps to 1 after the primary values have been loaded.
        if (this.netIndex > 2)
          this.netIndex = 1; 
      } else {
        this.apnName = (String)ServiceSettings.secondaryApnName.get();
        this.apn = (String)ServiceSettings.secondaryApn.get();
        this.realm = (String)ServiceSettings.secondaryRealm.get();
      } 
      // Runs on every non-failure call, so connect rechecks the SIM and the entries before each
      // attempt.
      syncNetworkSettings();
    } 
  }
  
  /**
   * Keeps the VPN profile with the fixed name in line with the VPN settings. When vpnEnabled is 1
   * and vpnProfileFlag is 0, it connects that profile if present, replaces other matching profiles
   * with a freshly built one, or creates one when none match. Otherwise it removes the named
   * profile if the search finds it. Exceptions are logged, not thrown.
   */
  public final void initVpnProfile() {
    NetworkLink networkLink = this.socket.getNetworkLink();
    if (!(networkLink instanceof ApnNetworkLink))
      return; 
    try {
      VpnProfiles vpnProfiles = (ApnNetworkLink)networkLink;
      VpnProfiles.VpnProfile pattern = new VpnProfiles.VpnProfile();
      pattern.name = "vpn_dormevex";
      pattern.apn = ServiceSettings.vpnApn.getString();
      pattern.realm = ServiceSettings.vpnRealm.getString();
      pattern.type = (Integer)ServiceSettings.vpnType.get();
      pattern.username = ServiceSettings.vpnUsername.getString();
      pattern.password = ServiceSettings.vpnPassword.getString();
      ArrayList<String> dnsServers = new ArrayList<>();
      dnsServers.add("8.8.8.8");
      pattern.dnsServers = dnsServers;
      pattern.searchDomains = "";
      if (((Integer)ServiceSettings.vpnEnabled.get()).intValue() == 1 && ((Integer)ServiceSettings.vpnProfileFlag.get()).intValue() == 0) {
        // Copied into a new list, so the loop walks its own copy while profiles are removed and
        // added.
        List<VpnProfiles.VpnProfile> profiles = new ArrayList<>(vpnProfiles.findVpnProfiles(pattern));
        if (profiles.size() > 0) {
          for (VpnProfiles.VpnProfile profile : profiles) {
            if (profile.name.equals("vpn_dormevex")) {
              // A profile in state 4 is left as it is; any other state triggers connectVpn.
              if (vpnProfiles.getProfileState("vpn_dormevex") != 4)
                vpnProfiles.connectVpn("vpn_dormevex"); 
            } else if (vpnProfiles.removeVpn(profile.name)) {
              VpnProfiles.VpnProfile newProfile = new VpnProfiles.VpnProfile();
              newProfile.name = "vpn_dormevex";
              newProfile.apn = ServiceSettings.vpnApn.getString();
              newProfile.realm = ServiceSettings.vpnRealm.getString();
              newProfile.type = (Integer)ServiceSettings.vpnType.get();
              newProfile.username = ServiceSettings.vpnUsername.getString();
              newProfile.password = ServiceSettings.vpnPassword.getString();
              ArrayList<String> servers = new ArrayList<>();
              servers.add("8.8.8.8");
              newProfile.dnsServers = servers;
              if (vpnProfiles.addVpn(newProfile)) {
                vpnProfiles.connectVpn("vpn_dormevex");
              } else {
                CommLog.log(4L, "Error configuring VPN profile!");
              } 
            } 
          } 
        } else {
          // Clears the fixed name before the new profile is added under it.
          vpnProfiles.removeVpn("vpn_dormevex");
          VpnProfiles.VpnProfile profile = new VpnProfiles.VpnProfile();
          profile.name = "vpn_dormevex";
          profile.apn = ServiceSettings.vpnApn.getString();
          profile.realm = ServiceSettings.vpnRealm.getString();
          profile.type = (Integer)ServiceSettings.vpnType.get();
          profile.username = ServiceSettings.vpnUsername.getString();
          profile.password = ServiceSettings.vpnPassword.getString();
          ArrayList<String> servers = new ArrayList<>();
          servers.add("8.8.8.8");
          profile.dnsServers = servers;
          profile.searchDomains = "";
          if (vpnProfiles.addVpn(profile)) {
            vpnProfiles.connectVpn("vpn_dormevex");
          } else {
            CommLog.log(4L, "Error configuring VPN profile!");
          } 
        } 
      } else {
        // With VPN disabled or the flag set, only a matching profile with the fixed name is
        // removed; any other profile stays.
        List<VpnProfiles.VpnProfile> profiles = new ArrayList<>(vpnProfiles.findVpnProfiles(pattern));
        for (VpnProfiles.VpnProfile profile : profiles) {
          if (profile.name.equals("vpn_dormevex"))
            vpnProfiles.removeVpn("vpn_dormevex"); 
        } 
      } 
    } catch (Exception exception) {
      CommLog.logError(4L, exception, "Error creating VPN connection!");
    } 
  }
  
  public void setSocket(SocketAdapter socket) {
    this.socket = socket;
  }
  
  /**
   * Any nonzero step advances one place, capped at the last index; the size of the step does not
   * matter. Zero resets the bound to 1 ms.
   */
  public void setBackoffIndex(int step) {
    if (step != 0) {
      if (this.backoffIndex < this.backoffDelays.length - 1)
        this.backoffIndex++; 
    } else {
      this.backoffIndex = 0;
    } 
  }
  
  /**
   * Stores the slot 0 ICCID, or an empty string when no SIM is present, and reports it to the
   * server only when it differs from the stored value. Errors are logged and swallowed, so both
   * paths of connect can call it.
   */
  public final void updateIccid() {
    try {
      String iccid;
      if (this.service.getController().getSimInfo().hasSim(0)) {
        iccid = this.service.getController().getSimInfo().getIccid(0);
      } else {
        iccid = "";
      } 
      ServiceSettings.Setting setting = ServiceSettings.iccid;
      if (((String)setting.get()).compareTo(iccid) != 0) {
        setting.set(iccid);
        this.service.getController().getMessageHandler().sendParameterRequest(new int[] { setting
              .getId() }, new String[] { iccid
            }, 7);
      } 
    } catch (Throwable exception) {
      CommLog.logError(4L, exception, "Can't get ICCID1!");
    } 
  }
  
  /**
   * Sleeps a uniform random time below the current bound. Example: backoffIndex 4 gives a bound of
   * 1960, so the wait is 0 to 1959 ms; at index 0 the bound of 1 always yields 0.
   */
  public final void waitBeforeConnect() throws InterruptedException {
    int waitMs = (int)(Math.random() * this.backoffDelays[this.backoffIndex]);
    CommLog.logFormatted(1L, "Waiting %d ms before connect (range: 0-%d ms)...", new Object[] { Integer.valueOf(waitMs), Integer.valueOf(this.backoffDelays[this.backoffIndex]) });
    Thread.sleep(waitMs);
  }
}
