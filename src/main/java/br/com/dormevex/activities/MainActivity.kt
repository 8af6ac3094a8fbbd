/*
 * Runs the main screen and sets up a chain of permission checks. onCreate builds the layout
 * through WifiHotspotHelper, wires the checkbox clicks, reads the caller's "calledIntent" extra
 * and starts the chain with ensurePermissions. checkPermissions acts only on the first check that
 * fails and hands off to a system screen or dialog; the answer returns through onActivityResult or
 * onRequestPermissionsResult, which call back into the chain. controlService turns action codes 3,
 * 4 and 5 into start, stop or restart intents for the jatmobilecommsvc package and refreshes the
 * views. The fields calledIntent, activityContext and licenseReceivers are shared by all of these
 * paths.
 */
package br.com.dormevex.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import unnamed.ConfirmListener
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.DeviceAdminManager
import kotlinx.coroutines.Dispatchers
import unnamed.DrawerMenu
import unnamed.KnoxLicenseActivator
import unnamed.OptionStore
import unnamed.PermissionHelper
import kotlinx.coroutines.launch
import android.view.ContextThemeWrapper
import kotlinx.coroutines.withContext
import unnamed.WifiHotspotHelper

class MainActivity : AppCompatActivity(), DrawerMenu.MenuCallback {

    /**
     * Holds the "calledIntent" extra, or empty if none was given. While it is empty,
     * controlService uses the Start/Stop path; otherwise it uses the Restart path.
     */
    private var calledIntent: String = ""
    /**
     * Replaced by a new DeviceAdminManager on every isLicenseValid call.
     */
    private var licenseChecker: DeviceAdminManager? = null
    /**
     * Created only after a correct assistance password. The request code 1 branch of
     * onActivityResult dereferences it with !!, so that result must follow the password flow.
     */
    private var licenseReceivers: KnoxLicenseActivator? = null
    /**
     * Set in onCreate. Many methods use it with !!, so they may only run after onCreate has
     * assigned it.
     */
    private var activityContext: Context? = null

    /**
     * Closing the drawer re-syncs the checkboxes with the real service and license state.
     */
    override fun onMenuClosed() { updateViews() }

    fun readCalledIntent() {
        val extras: Bundle? = intent.extras

        try {
            if (extras != null) {
                // The default "" keeps the field non-null when the key is missing from the extras.
                calledIntent = extras.getString("calledIntent", "")
                logInfo("checkBundle: $calledIntent")
            } else {
                logInfo("checkBundle - null: ")
            }
        }catch (e: NullPointerException) {
            logInfo(e.toString())
            e.printStackTrace()
        }
    }

    // ***********************************************************************
    // Verifica se a licença é válida
    // ***********************************************************************
    fun isLicenseValid(): Boolean {
            // The && short-circuits, so enableAdb is called only when isAdminActive returns true.
            // This runs on every updateViews while the Samsung checkbox is shown.
            licenseChecker = DeviceAdminManager(applicationContext)
            return (licenseChecker!!.isAdminActive() && licenseChecker!!.enableAdb())
    }

    // ***********************************************************************
    // Verifica se as permissões são OK
    // ***********************************************************************
    fun checkPermissions(): Boolean {
        // The checks run in a fixed order: runtime permissions, then write-settings access, then
        // the configured string. Only the first failing check acts, and the method returns false
        // until all three pass.
        return if (PermissionHelper.instance.hasPermissions(activityContext!!)) {
            if (PermissionHelper.instance.canWriteSettings(activityContext!!)) {
                if (PermissionHelper.instance.isStringConfigured(activityContext!!)) {
                    true
                } else {
                    // The confirm dialog's accept button re-enters the chain through
                    // ensurePermissions; its decline button closes the activity.
                    requestLicense()
                    false
                }
            } else {
                PermissionHelper.instance.openWriteSettings(activityContext!!, this)
                false
            }
        } else {
            PermissionHelper.instance.requestPermissions(this)
            false
        }
    }

    // ***********************************************************************
    // password dialog: checkbox Modo Assistência
    // ***********************************************************************
    fun showPasswordDialog(pStatus: Boolean) {
        // pStatus is the checkbox state after the click. True means the user just checked it and
        // must enter the password. False means they unchecked it, which the else branch refuses by
        // checking the box again.
        val dialog: Dialog
        val builder: AlertDialog.Builder

        if (pStatus) {
            val layout = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; setPadding(50, 20, 50, 50) }
            val input = EditText(this).apply { layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f); hint = "Senha"; inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD) }
            layout.addView(input)
            // Tapping the icon lets WifiHotspotHelper switch the field between hidden and visible
            // text.
            val toggleButton = ImageView(this).apply { setImageResource(R.drawable.ic_visibility_off); contentDescription = "Toggle password visibility"; setPadding(20, 20, 0, 0); setOnClickListener { WifiHotspotHelper.togglePasswordVisibility(input, this ) } }
            layout.addView(toggleButton)

            builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.MainButtonStylePCG1)).apply {
                setView(layout)
                setIcon(android.R.drawable.ic_dialog_alert)
                setTitle(getString(R.string.assistence_pswd_title))
                setMessage(getString(R.string.assistence_pswd_msg))
                setPositiveButton("Ok") { dialogInterface, _ ->
                    if (input.text.toString() == "<ASSISTANCE_PASSWORD>") {
                        // Every correct entry creates a new activator, replacing the one held in
                        // licenseReceivers.
                        licenseReceivers = KnoxLicenseActivator(this@MainActivity)
                        var filter = IntentFilter().apply { addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS") }
                        // An exception from unregistering a receiver that is not registered is
                        // caught and logged, so the registration below always runs.
                        try { unregisterReceiver(licenseReceivers!!.knoxReceiver) } catch (e: Exception) { logInfo("Unregister Receiver KlmReceiver."); e.printStackTrace() }
                        // From API 33 the overload that takes an export flag is used; older
                        // releases use the two-argument form.
                        if (Build.VERSION.SDK_INT >= 33) { registerReceiver(licenseReceivers!!.knoxReceiver, filter, Context.RECEIVER_NOT_EXPORTED) }
                        else { registerReceiver(licenseReceivers!!.knoxReceiver, filter) }

                        // The second receiver listens for two license-status action names.
                        filter = IntentFilter().apply { addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");addAction("edm.intent.action.license.status") }
                        try { unregisterReceiver(licenseReceivers!!.elmReceiver) } catch (e: Exception) { logInfo("Unregister Receiver KlmReceiver."); e.printStackTrace() }
                        if (Build.VERSION.SDK_INT >= 33) { registerReceiver(licenseReceivers!!.elmReceiver, filter, Context.RECEIVER_NOT_EXPORTED) }
                        else { registerReceiver(licenseReceivers!!.elmReceiver, filter) }

                        // Activation starts only after both receivers are registered, so their
                        // status broadcasts can be received.
                        licenseReceivers!!.execute()
                    } else {
                        Toast.makeText(this@MainActivity, getString(R.string.assistence_pswd_error), Toast.LENGTH_SHORT).show()
                        dialogInterface.dismiss()
                    }

                    // Runs for both a right and a wrong password. updateViews then sets the
                    // checkbox from isLicenseValid rather than from the click.
                    updateViews()
                    dialogInterface.dismiss()
                }
                setNegativeButton("Cancelar") { dialogInterface, _ ->
                    updateViews()
                    // Cancelling clears the box that the user's click had just checked.
                    WifiHotspotHelper.samsungCheckBox?.setChecked(false)
                    dialogInterface.dismiss()
                }
                // Back or a tap outside the dialog only refreshes the views, and that refresh
                // resets the box from the license state.
                setOnCancelListener {
                    updateViews()
                    it.dismiss()
                }
            }

            dialog = builder.create()
            dialog.show()
        } else {
            builder = AlertDialog.Builder(this).apply {
                setIcon(android.R.drawable.ic_dialog_alert)
                setTitle(getString(R.string.permissions))
                setMessage(getString(R.string.assistence_close))
                // setCancelable(false) leaves this button as the only way out, so the box always
                // ends up checked again.
                setPositiveButton("Ok") { dialogInterface, _ -> WifiHotspotHelper.samsungCheckBox?.setChecked(true); dialogInterface.dismiss() }
                setCancelable(false)
            }

            dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Does nothing if activityContext is still null.
     */
    fun requestLicense() {
        activityContext?.let { context ->
            WifiHotspotHelper.showConfirmDialog(context, object : ConfirmListener {
                override fun onAccept() { ensurePermissions() }
                // Declining sends action 4 and then closes the activity.
                override fun onDecline() { controlService(4); finish() }
            })
        }
    }

    /**
     * Action 5 is sent only when all three checks pass.
     */
    private fun ensurePermissions() {
        if (checkPermissions()) {
            controlService(5)
        }
    }

    fun setupClickListeners() {
        try {
            // The box works as a toggle based on the live notification state, not on its own
            // checked value. If the notification is active, action 4 is sent; if not, action 3.
            // The box is set right away, and a later updateViews corrects it.
            WifiHotspotHelper.wifiCheckBox?.setOnClickListener {
                if (WifiHotspotHelper.isAppNotificationActive(activityContext!!)) {
                    controlService(4)
                    WifiHotspotHelper.wifiCheckBox!!.setChecked(false)
                } else {
                    controlService(3)
                    WifiHotspotHelper.wifiCheckBox!!.setChecked(true)
                }
            }

            // Passes the post-click checked state as pStatus.
            WifiHotspotHelper.samsungCheckBox?.setOnClickListener { showPasswordDialog(WifiHotspotHelper.samsungCheckBox!!.isChecked()) }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateViews() {
        // Runs on the Main dispatcher because it changes views. Each option is compared with
        // "show" and defaults to "not_show", so a missing option hides its views.
        CoroutineScope(Dispatchers.Main).launch {
            // The !! needs buildLayout to have created wifiCheckBox.
            WifiHotspotHelper.wifiCheckBox!!.isChecked = WifiHotspotHelper.isAppNotificationActive(activityContext!!)
            if (OptionStore.getOption(1, getString(R.string.option_log_enable), "not_show", activityContext!!) == "show" && WifiHotspotHelper.isSamsungDevice()) {
                WifiHotspotHelper.samsungCheckBox?.visibility = View.VISIBLE
                WifiHotspotHelper.samsungCheckBox?.isChecked = isLicenseValid()
            } else {
                WifiHotspotHelper.samsungCheckBox?.visibility = View.GONE
            }

            if (OptionStore.getOption(1, getString(R.string.option_ath_txt_enable), "not_show", activityContext!!) == "show") {
                // These are weak references. A view that has been collected yields null and is
                // skipped.
                WifiHotspotHelper.primaryTextRef?.get()?.visibility = View.VISIBLE
                WifiHotspotHelper.accessoryTextRef?.get()?.visibility = View.VISIBLE
            } else {
                WifiHotspotHelper.primaryTextRef?.get()?.visibility = View.GONE
                WifiHotspotHelper.accessoryTextRef?.get()?.visibility = View.GONE
            }

            if (OptionStore.getOption(1, getString(R.string.option_bss_txt_enable), "not_show", activityContext!!) == "show") {
                WifiHotspotHelper.statusTextRef?.get()?.visibility = View.VISIBLE
                WifiHotspotHelper.wifiTextRef?.get()?.visibility = View.VISIBLE
            } else {
                WifiHotspotHelper.statusTextRef?.get()?.visibility = View.GONE
                WifiHotspotHelper.wifiTextRef?.get()?.visibility = View.GONE
            }
        }
    }

    fun controlService(pAction: Int) {
        // Any other code is ignored.
        if (pAction == 3 || pAction == 4 || pAction == 5) {
            // Restart path: only action 4 with an active notification sends the intent, and the
            // activity then finishes. Actions 3 and 5 only write log lines.
            if (calledIntent != "") {
                logInfo("initMethodRestartControl")
                val intent = Intent("br.com.dormevex.jATMobileCommSvc.Restart").putExtra(Intent.EXTRA_TEXT, this.applicationInfo.loadLabel(this.packageManager)).setPackage("br.com.dormevex.jatmobilecommsvc")
                intent.putExtra("DORMEVEX_EXTRA_INTENT", calledIntent)
                // resolveService returns null unless exactly one service matches. The !! below
                // would then throw, and the catch logs the exception.
                val restartIntent = resolveService(this@MainActivity, intent)
                try {
                    if (WifiHotspotHelper.isAppNotificationActive(activityContext!!) && pAction == 4) {
                        ContextCompat.startForegroundService(this@MainActivity, restartIntent!!)
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    logInfo("MethodRestartControl: $e")
                }
                logInfo("endMethodRestartControl")
            } else {
                // The action follows the current state: active gives Stop, inactive gives Start.
                val serviceAction: String = if (WifiHotspotHelper.isAppNotificationActive(activityContext!!)) { "br.com.dormevex.jATMobileCommSvc.Stop" } else { "br.com.dormevex.jATMobileCommSvc.Start" }
                var intent: Intent? = resolveService(this@MainActivity, Intent(serviceAction).putExtra(Intent.EXTRA_TEXT, this.applicationInfo.loadLabel(this.packageManager)))
                // If resolution fails, this fallback intent names only the package and carries no
                // action.
                intent = intent ?: Intent().apply { putExtra(Intent.EXTRA_TEXT, applicationInfo.loadLabel(packageManager)); setPackage("br.com.dormevex.jatmobilecommsvc") }

                try {
                    // Stops only for action 4 while active and starts only for action 3 while
                    // inactive. For action 5, or a state that does not match the action, nothing
                    // is sent, but the polling still runs.
                    if (WifiHotspotHelper.isAppNotificationActive(activityContext!!) && pAction == 4) {
                        stopService(intent!!)
                    } else if (!WifiHotspotHelper.isAppNotificationActive(activityContext!!) && pAction == 3) {
                        ContextCompat.startForegroundService(this@MainActivity, intent!!)
                    }

                    // Aguarda até 10 s o serviço ficar ativo e atualiza a tela
                    CoroutineScope(Dispatchers.IO).launch {
                        // Checks at most ten times, one second apart. For example, if the service
                        // becomes active after about 3 s, the check at i=3 breaks the loop. After
                        // ten failed checks, the views are refreshed after about 10 s anyway.
                        for (i in 0..9) {
                            if (WifiHotspotHelper.isAppNotificationActive(activityContext!!)) break
                            delay(1000)
                        }

                        // Returns to the Main dispatcher before touching views.
                        withContext(Dispatchers.Main) { updateViews() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Refreshes at once, before the polling coroutine has finished.
                updateViews()
            }
        }
    }

    override fun onActivityResult(pRequestCode: Int, pResultCode: Int, pData: Intent?) {
        super.onActivityResult(pRequestCode, pResultCode, pData)

        // Request code 1 sends the activation result to licenseReceivers: "1" for OK and "3" for
        // cancelled. Any other result code is ignored.
        if (pRequestCode == 1) {
            // Both sides are turned into strings, so this matches the same cases as comparing the
            // integers.
            when (pResultCode.toString()) {
                RESULT_OK.toString() -> {
                    licenseReceivers!!.setResult("1")
                }
                RESULT_CANCELED.toString() -> {
                    licenseReceivers!!.setResult("3")
                }
            }
        }

        // Request code 201 with OK re-runs the chain. Otherwise, if write-settings access is still
        // missing, a dialog offers the app's details screen; if it was granted anyway,
        // checkPermissions runs again.
        if (pRequestCode == 201) {
            if (pResultCode == RESULT_OK) {
                ensurePermissions()
            } else {
                if (!PermissionHelper.instance.canWriteSettings(activityContext!!)) {
                    val builder = AlertDialog.Builder(this)
                    builder.apply {
                        setIcon(android.R.drawable.ic_dialog_alert);setTitle(getString(R.string.permissions));setMessage(getString(R.string.permission_config_mgs))
                        setPositiveButton("Configurar") { dialogInterface, _ -> dialogInterface.dismiss(); startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { data = Uri.parse("package:$packageName") }) }
                        setNegativeButton("Cancelar") { dialogInterface, _ -> dialogInterface.dismiss() }
                    }

                    val dialog = builder.create()
                    dialog.show()
                } else {
                    checkPermissions()
                }
            }
        }
    }

    /**
     * For request code 1, all granted re-runs the chain and any denial shows a toast and finishes.
     * Empty results and any other code call ensurePermissions again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    // One denied entry is enough to fail the whole request.
                    var allPermissionsGranted = true
                    for (grantResult in grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false
                        }
                    }

                    if (allPermissionsGranted) {
                        try {
                            logInfo("onRequestPermissionResult - permission allow.")
                            checkPermissions()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        logInfo("onRequestPermissionResult - permission denied.")
                        Toast.makeText(this, "Permiss\ufffdes n\ufffdo concedidas para o App!", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                } else {
                    ensurePermissions()
                }
            }
            else -> {
                ensurePermissions()
            }
        }
    }

    override fun onCreate(aSavedInstanceState: Bundle?) {
        // The layout is built first so the checkboxes exist for setupClickListeners.
        // activityContext is set before anything dereferences it, and readCalledIntent runs before
        // ensurePermissions because controlService reads calledIntent.
        super.onCreate(aSavedInstanceState)

        // Construindo o layout completo no MainActivity
        val tableLayout = WifiHotspotHelper.buildLayout(this, this)
        setContentView(tableLayout)

        activityContext = this
        setupClickListeners()
        readCalledIntent()
        ensurePermissions()
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the views whenever the activity comes back, such as after a settings screen.
        updateViews()
    }

    override fun onBackPressed() {
        // Holds the checked state of the single exit option in the dialog.
        val selectedItems = BooleanArray(1)
        val items: Array<CharSequence> = arrayOf(getString(R.string.menu_exit))
        val builder = AlertDialog.Builder(this)

        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.permissions))

        builder.setMultiChoiceItems(items, selectedItems) { _, which, isChecked -> selectedItems[which] = isChecked }
        // If the option is unchecked, the process exits at once. If it is checked and the
        // notification is active, action 4 is sent before the activity finishes.
        builder.setPositiveButton("Sair") { _, _ ->
            if (!selectedItems[0]) {
                System.exit(0)
            } else if (WifiHotspotHelper.isAppNotificationActive(activityContext!!)) {
                controlService(4)
            }

            this@MainActivity.finish()
            super.onBackPressed()
        }
        builder.setNegativeButton("Cancelar") { dialogInterface, _ -> dialogInterface.dismiss() }

        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Every message goes out under the same log tag, with a MainActivity prefix.
     */
    fun logInfo(pMessage: String) { Log.i("jATMobileCommSvc", "*** MainActivity: $pMessage") }

    companion object {
        // Torna o intent explícito quando exatamente um serviço o atende
        fun resolveService(context: Context, intent: Intent): Intent? {
            // Zero matches or several matches return null, so callers must handle null. For
            // example, if two services answer a Start intent, controlService falls back to the
            // package-only intent.
            val services: List<ResolveInfo> = context.packageManager.queryIntentServices(intent, 0)
            if (services.size != 1) {
                return null
            }
            val serviceInfo: ServiceInfo = services[0].serviceInfo
            val component = ComponentName(serviceInfo.packageName, serviceInfo.name)
            // The copy keeps the action and extras; only the component is added.
            val explicitIntent = Intent(intent)
            explicitIntent.component = component
            return explicitIntent
        }
    }
}
