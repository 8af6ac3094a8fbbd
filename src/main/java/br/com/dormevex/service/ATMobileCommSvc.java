/*
 * Runs as an Android service that keeps a MobileCommStarter, a NanoServer and a partial wake lock
 * alive while it runs. onCreate looks up the foreground API, then either posts a permission
 * notification and opens MainActivity, or registers a shutdown receiver, initializes the starter
 * and takes the wake lock. onStartCommand stores the caller's package and an extra action name in
 * shared fields, then dispatches on the intent action to restart, initialize, start, stop or
 * finish. startForegroundService posts the ongoing notification and starts the NanoServer when it
 * is not up, and onDestroy tears all of this down again.
 */
package br.com.dormevex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import br.com.dormevex.activities.MainActivity;
import br.com.dormevex.jatmobilecommsvc.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.BuildInfo;
import unnamed.DatabaseUpdater;
import unnamed.CommLog;
import unnamed.MobileCommStarter;
import unnamed.NanoServer;
import unnamed.ParamListener;
import unnamed.PermissionHelper;

public class ATMobileCommSvc extends Service {
	/**
	 * This tag is used only for the NanoServer log lines; logMessage and invokeMethod log under
	 * their own literal tag.
	 */
	public static final String logTag = MobileCommStarter.class.getSimpleName();
	/**
	 * These type arrays must match the Service method signatures exactly, or getMethod throws
	 * NoSuchMethodException.
	 */
	public static final Class[] setForegroundParamTypes;
	public static final Class[] startForegroundParamTypes = new Class[] {Integer.TYPE, Notification.class};
	public static final Class[] stopForegroundParamTypes;
	public NotificationManager mNM;
	public Method mSetForeground;
	public Method mStartForeground;
	public Method mStopForeground;
	/**
	 * These argument arrays are reused: the slots are filled just before each reflective call in
	 * stopForegroundCompat.
	 */
	public Object[] mSetForegroundArgs = new Object[1];
	public Object[] mStartForegroundArgs = new Object[2];
	public Object[] mStopForegroundArgs = new Object[1];
	public MobileCommStarter mobileCommStarter = null;
	public String restartIntentAction = "";
	/**
	 * The server is created along with the service object, started in startForegroundService and
	 * stopped and released only in onDestroy.
	 */
	public NanoServer nanoServer = new NanoServer(8081);

	public PowerManager.WakeLock _wakeLock;
	public ShutdownReceiver _shutdownReceiver;

	static {
		setForegroundParamTypes = new Class[] {Boolean.TYPE};
		stopForegroundParamTypes = new Class[] {Boolean.TYPE};
	}

	/**
	 * Both fields are static, so their values outlive a single service instance within the
	 * process. shutdownHandled limits the shutdown message to one send per process.
	 */
	public static String callingPackage = "";
	public static boolean shutdownHandled = false;

	/**
	 * This is an inner class so that it can reach the enclosing service's starter through
	 * ATMobileCommSvc.this.
	 */
	public class ShutdownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
				if (!shutdownHandled) {
					getStarter(ATMobileCommSvc.this).sendShutdownMessage();
					shutdownHandled = true;
				}
			}
		}
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		logMessage("jATMobileCommSvc: bindService()");
		return false;
	}

	/**
	 * Returning null means no client can bind; the service is driven only through started intents.
	 */
	public IBinder onBind(Intent arg0) {
		logMessage("jATMobileCommSvc: onBind()");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logMessage("jATMobileCommSvc: start onCreate()");
		// Passing false skips the wait; passing true blocks onCreate until a debugger attaches.
		maybeWaitForDebugger(false);
		// This must run first, because it sets mNM and the method handles that
		// startForegroundService and stopForegroundCompat use.
		createForegroundService();

		// When permissions are missing, the foreground notification and MainActivity both get the
		// Initialize action, and initializeAll is skipped on this path.
		if (!PermissionHelper.instance.checkAllPermissions(this)) {
			startForegroundService("br.com.dormevex.jATMobileCommSvc.Initialize");
			startPermissionActivity("br.com.dormevex.jATMobileCommSvc.Initialize");
		} else {
			initializeAll();
		}
		logMessage("jATMobileCommSvc: end onCreate()");
	}

	// Looks up the foreground API by reflection, falling back to setForeground.
	public final void createForegroundService() {
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			mStartForeground = getClass().getMethod("startForeground", startForegroundParamTypes);
			mStopForeground = getClass().getMethod("stopForeground", stopForegroundParamTypes);

			logMessage("createForegroundService: call from onCreate");
			return;
		} catch (NoSuchMethodException e) {
			// Both handles are cleared together so that stopForegroundCompat falls back to the
			// setForeground path.
			mStopForeground = mStartForeground = null;
			logMessage("createForegroundService Exception: " + e);
		}

		try {
			mSetForeground = getClass().getMethod("setForeground", setForegroundParamTypes);
			logMessage("createForegroundService: setForeground getClass");
		} catch (NoSuchMethodException e) {
			logMessage("createForegroundService: setForeground Exception: " + e);
			// This failure propagates out of onCreate when neither foreground method exists.
			throw new IllegalStateException("OS doesn't have Service.startForeground" +
				" OR Service.setForeground!");
		}
	}

	public final void initializeAll() {

		// The order matters: the receiver is registered, then the starter is created and
		// initialized, then the wake lock is taken.
		registerReceivers();

		logMessage("before m_mobileCommStarter.initialize() in onCreate");
		setStarterRunning(true);
		logMessage("after m_mobileCommStarter.initialize() in onCreate");
		acquireWakeLock();
		logMessage("Service created.");
	}

	public final void maybeWaitForDebugger(boolean shouldWait) {
		if (shouldWait)
			Debug.waitForDebugger();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A sticky service can be restarted with a null intent; this returns before any dispatch
		// or bundle parsing.
		if (intent == null)
			return Service.START_NOT_STICKY;

		logMessage("jATMobileCommSvc: onStartCommand()");

		// checkBundle runs before the switch so that restart sees this intent's
		// restartIntentAction. callingPackage changes only when extras are present, so otherwise
		// it keeps an earlier caller's value.
		checkBundle(intent);

		String action = intent.getAction();
		if (action == null)
			return Service.START_NOT_STICKY;

		// An unknown action matches no case and still returns START_STICKY.
		switch(action) {
			case "br.com.dormevex.jATMobileCommSvc.Restart":
				restart(callingPackage, startId, intent);
				break;
			case "br.com.dormevex.jATMobileCommSvc.Initialize":
				initialize();
				break;
			case "br.com.dormevex.jATMobileCommSvc.Start":
				start(callingPackage);
				break;
			case "br.com.dormevex.jATMobileCommSvc.Stop":
				stop(callingPackage);
				break;
			case "br.com.dormevex.jATMobileCommSvc.Finalize":
				finishStop(startId);
				break;
		}

		// We want this service to continue running until it is explicitly stopped, so return sticky.
		logMessage("jATMobileCommSvc: end onStartCommand()");
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if (_shutdownReceiver != null) {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, which the catch absorbs.
				unregisterReceiver(_shutdownReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		logMessage("jATMobileCommSvc: onDestroy()");

		if (mobileCommStarter != null) {
			mobileCommStarter.stopAll();
		}
		if (_wakeLock != null) {
			_wakeLock.release();
		}
		stopForegroundCompat(R.string.foreground_service_started);

		// The server is stopped before it is released.
		nanoServer.stop();
		nanoServer.release();
		Log.i(logTag, "NanoServer stopped");

		super.onDestroy();
	}

    public static MobileCommStarter getStarter(ATMobileCommSvc srv) {
        return srv.mobileCommStarter;
    }

    public final void checkBundle(Intent intent) {
		if (intent == null)
			return;

		try {
			Bundle b = intent.getExtras();
			if (b != null) {
				// The package can be null when the intent does not name one; the extra defaults to
				// an empty string, which matches no restart branch.
				callingPackage = intent.getPackage();
				logMessage("checkBundle() - APP_CALL: " + callingPackage);
				restartIntentAction = b.getString("DORMEVEX_EXTRA_INTENT", "");
				logMessage("checkBundle() - DORMEVEX_EXTRA_INTENT: " + restartIntentAction);
			}
		} catch(NullPointerException e) {
			logMessage("checkBundle() - No has extras in bundle.");
		}
	}

	public final void registerReceivers() {
		logMessage("jATMobileCommSvc: onCreate(): RegisterReceivers");
		try {
			IntentFilter filter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
			_shutdownReceiver = new ShutdownReceiver();
			// If registration throws, _shutdownReceiver is still assigned, and onDestroy's
			// unregister then lands in its IllegalArgumentException catch.
			registerReceiver(_shutdownReceiver, filter);
		} catch (Exception e) {
			logMessage("Error in register receiver ShutdownReceiver: " + e);
		}
	}

	public final void startForegroundService(String startMethod) {
		logMessage("startForegroundService: startMethod: " + startMethod);
		int icon = R.drawable.ic_android_black_24dp;
		boolean m_havePermissions = PermissionHelper.instance.checkAllPermissions(this);

		// Example: permissions granted with status "4" gives the error icon, the warning body and
		// a market ACTION_VIEW intent.
		if (isStatusError() || !m_havePermissions) {
			icon = R.drawable.ic_error_black_24dp;
		}

		if (mNM != null) {
			// This clears any separate notification posted under the permission_status id before
			// the foreground one is shown.
			mNM.cancel(R.string.permission_status);
			logMessage("startForegroundService: cancel notification");
		}

		String body = getString(R.string.foreground_service_started);
		Intent notificationIntent = null;
		if (!m_havePermissions) {
			notificationIntent = new Intent(this, MainActivity.class);
			body = getString(R.string.permission_status);
			notificationIntent.putExtra("calledIntent", startMethod);
		} else if (isStatusError()) {
			notificationIntent = new Intent(Intent.ACTION_VIEW);
			body = getString(R.string.string_status_warn);
			notificationIntent.setData(Uri.parse("market://details?id=br.com.dormevex.jatmobilecommsvc"));
		} else {
			notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		PendingIntent intent = null;
		// From Android 12 a PendingIntent must state its mutability; older versions get a
		// one-shot, immutable intent instead.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
			intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		String NOTIFICATION_CHANNEL_ID = "br.com.dormevex.jatmobilecommsvc";
		String channelName = "Background Service ATMobile";
		NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager notified = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notified.createNotificationChannel(chan);

		Notification.Builder builder = new Notification.Builder(this,NOTIFICATION_CHANNEL_ID);

		builder.setContentTitle("Fleetcore Mobile - Servi\u00e7o ");
		builder.setTicker("Fleetcore Mobile Communication Svc");
		builder.setCategory(Notification.CATEGORY_SERVICE);
		builder.setContentText(body);
		builder.setSmallIcon(icon);
		builder.setWhen(System.currentTimeMillis());
		// The PendingIntent is attached only when permissions are missing, so only that
		// notification opens MainActivity when tapped.
		if (m_havePermissions == false)
			builder.setContentIntent(intent);
		Notification notification = builder.build();
		// FLAG_NO_CLEAR keeps the ongoing notification from being removed by a clear-all.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// Each call reuses the same id, so every call replaces the previous foreground
		// notification.
		startForeground(1338, notification);
		logMessage("startForegroundService: endMethod");

		try {
			// The server is started only when it is not running or not listening, so repeated
			// calls do not start it twice. A DatabaseUpdater is built first and not kept. Any
			// failure is only printed, and the notification stays posted.
			if (!nanoServer.isRunning()||!nanoServer.isListening()) {
				new DatabaseUpdater(this.getApplicationContext());
				nanoServer.startWithContext(this.getApplicationContext());
				nanoServer.startServer();
			}
			Log.i(logTag, "NanoServer started");
		} catch(Exception e) { e.printStackTrace(); }
	}

	public final void stopForegroundCompat(int id) {
		// The reflected stopForeground(true) also removes the notification. The id is used only on
		// the setForeground fallback.
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}

		if (mNM != null) {
			mNM.cancel(id);
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	public final void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException | IllegalAccessException e) {
			// A reflective call that fails is logged as a warning and swallowed, so callers carry
			// on.
			Log.w("jATMobileCommSvc", "Unable to invoke method", e);
		}
	}

	public final boolean isStatusError() {
        try {
            String status = ParamListener.instance.getStatus();
            // Returns true only for status strings equal to "3", "4" or "5". Any exception, such
            // as a null status, yields false.
            return status.equals(String.valueOf(3))
            || status.equals(String.valueOf(4))
            || status.equals(String.valueOf(5));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

    public final void logMessage(final String m) {
		Log.i("jATMobileCommSvc", "*** ATMobileCommSvc: " + m);
    }

	/**
	 * Stops first, then sleeps three seconds on the calling thread before acting on
	 * restartIntentAction. Initialize re-runs initialization and posts, then removes, the
	 * foreground notification. Start calls start(func), and any other value leaves the service
	 * stopped.
	 */
	public final void restart(String func, int startCmd, Intent intent) {
		logMessage("jATMobileCommSvc: br.com.dormevex.jATMobileCommSvc.Restart");
		logMessage("jATMobileCommSvc: Restart intent: " + restartIntentAction);
		CommLog.logFormatted(1L, "*** Restarting %s v%s ***",
			"Fleetcore Mobile Communicator", BuildInfo.versionString);
		if (restartIntentAction.equals("br.com.dormevex.jATMobileCommSvc.Initialize")) {
			stop(func);
		}
		else {
			stop(func);
		}

		try	{
			Thread.sleep(3 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (restartIntentAction.equals("br.com.dormevex.jATMobileCommSvc.Initialize")) {
			initialize();
			initializeAll();
			startForegroundService("br.com.dormevex.jATMobileCommSvc.Initialize");
			stopForegroundCompat(R.string.foreground_service_started);
		}
		else if (restartIntentAction.equals("br.com.dormevex.jATMobileCommSvc.Start")) {
			start(func);
		}
		CommLog.logFormatted(1L, "*** Restarted %s v%s ***",
			"Fleetcore Mobile Communicator", BuildInfo.versionString);
	}

	/**
	 * Only logs; the actual setup work is in initializeAll.
	 */
	public final void initialize() {
		logMessage("jATMobileCommSvc: br.com.dormevex.jATMobileCommSvc.Initialize");
	}

	public final void finishStop(int startCmd) {
		logMessage("jATMobileCommSvc: br.com.dormevex.jATMobileCommSvc.Finalize");
		CommLog.logFormatted(1L, "*** Stopping %s v%s ***",
			"Fleetcore Mobile Communicator", BuildInfo.versionString);
		// stopSelfResult stops the service only if startCmd is the most recent start id, and its
		// boolean result is logged.
		CommLog.logFormatted(1L, "*** Stopping - stopSelfResult: %b ***", stopSelfResult(startCmd));
	}

	public final void start(String fName) {

		// The foreground notification is posted before the permission check, so the service is
		// foreground even when it returns early.
		startForegroundService("br.com.dormevex.jATMobileCommSvc.Start");
		logMessage("jATMobileCommSvc: br.com.dormevex.jATMobileCommSvc.Start");
		logMessage( " before startAll in onStartCommand");

		if (!PermissionHelper.instance.checkAllPermissions(this)) {
			startPermissionActivity("br.com.dormevex.jATMobileCommSvc.Start");
			return ;
		}

		// The starter is created lazily and reused on later starts.
		if (mobileCommStarter == null) {
			mobileCommStarter = new MobileCommStarter(getApplicationContext());
		}
		mobileCommStarter.startAll();
		Log.i("jATMobileCommSvc", "*** after startAll in onStartCommand");
		CommLog.logFormatted(1L, "*** Start %s by %s ***",
			"Fleetcore Mobile Communicator", fName != null && fName.length() > 0 ? fName : "Unknown");
	}

	/**
	 * Stop does not call stopSelf; the service keeps running until a Finalize intent arrives.
	 */
	public final void stop(String func) {
		logMessage("jATMobileCommSvc: br.com.dormevex.jATMobileCommSvc.Stop");
		setStarterRunning(Boolean.FALSE);
		CommLog.logFormatted(1L, "*** Stop %s by %s ***",
			"Fleetcore Mobile Communicator", func);
	}

	public final void startPermissionActivity(String caller) {
		logMessage("call activity for request permissions.");
		Intent it = new Intent(this, MainActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("calledIntent", caller);
		try {
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			logMessage( "Exception : loadActivityATMobilecommsvc - " + e);
		}
	}

	/**
	 * True creates the starter if needed and initializes it. False calls restartAsync on an
	 * existing starter, then leaves the foreground state.
	 */
	public final void setStarterRunning(Boolean task) {
		if (task) {
			if (mobileCommStarter == null) {
				mobileCommStarter = new MobileCommStarter(getApplicationContext());
			}
			mobileCommStarter.initialize();
		} else {
			if(mobileCommStarter!=null){
				mobileCommStarter.restartAsync();
			}
			stopForegroundCompat(R.string.foreground_service_started);
		}
	}

	public final void acquireWakeLock() {
		// An already held lock is kept. Otherwise a new one is acquired without a timeout and held
		// until onDestroy releases it.
		if (_wakeLock != null && _wakeLock.isHeld())
			return;
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		String wlName = ATMobileCommSvc.class.getName() + "PARTIAL_WAKE_LOCK";
		_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wlName);
		_wakeLock.acquire();
	}
}
