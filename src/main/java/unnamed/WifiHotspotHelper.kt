package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import br.com.dormevex.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Single Responsibility: Handles Wi-Fi status, hotspot, permissions
 */
object WifiHotspotHelper {
    /** The drawer's connection row (nothing reads it back). */
    var dialogViewRef: WeakReference<View>? = null

    /**
     * The loop started by startWifiMonitor; the next call cancels it.
     */
    private var scopeJob: Job? = null
    /**
     * Lives as long as the process; loops launched here stop only when their own job is cancelled.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Each start call cancels the loop whose handle it then overwrites.
     */
    private var hotspotPollJob: Job? = null
    private var wifiStateJob: Job? = null

    // variáveis compartilhadas com buildLayout e confirm dialog
    private var contentLayoutRef: WeakReference<LinearLayout>? = null
    /**
     * Weak references so this object does not keep views of a destroyed activity alive; get() may
     * return null.
     */
    var checkBox1Ref: WeakReference<SwitchCompat>? = null
    var primaryTextRef: WeakReference<TextView>? = null
    var accessoryTextRef: WeakReference<View>? = null
    var statusTextRef: WeakReference<TextView>? = null
    var wifiTextRef: WeakReference<View>? = null

    /**
     * Strong references: these views stay reachable for as long as this object exists.
     */
    var samsungCheckBox: SwitchCompat? = null
    var wifiCheckBox: SwitchCompat? = null

    /**
     * Returns the percentage for the configured SSID and publishes the same value to
     * StatusRepository; every exit path publishes, including 0.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getWifiSignalStrength(context: Context): Int {
        // Stored SSID to look for; defaults to an empty string when unset.
        val opt = OptionStore.option(1, "ssid", "", context)
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager?

        val hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

        // Without fine location the scan results cannot be read, so report no signal instead.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            StatusRepository.setSignal(0)

            return 0
        }

        // Escanear redes Wi-Fi disponíveis
        val scanResults = wifiManager!!.scanResults
        // Takes the first matching result; an empty list falls through to 0.
        for (result in scanResults) {
            // Verificar se o SSID da rede corresponde ao desejado
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the SSID is read as raw bytes and decoded as UTF-8 before comparing.
                val wifiSSID =
                    result.wifiSsid
                if (wifiSSID != null) {
                    // Match also requires an active Wi-Fi connection, so a visible but unjoined
                    // network counts as 0.
                    if (String(wifiSSID.bytes, Charsets.UTF_8) == opt && isConnectedToWifi(context)) {
                        val signalLevel =
                            signalToPercent(result.level)

                        StatusRepository.setSignal(signalLevel)

                        return signalLevel
                    }
                }
            } else {             // Obter a intensidade do sinal (RSSI)
                // Before API 33, SSID is compared as given by the scan result.
                if (result.SSID.equals(opt) && isConnectedToWifi(context)) {
                    val signalLevel =
                        signalToPercent(result.level)

                    StatusRepository.setSignal(signalLevel)

                    return signalLevel
                }
            }
        }

        // Reached when no result matches or the device is not on Wi-Fi.
        StatusRepository.setSignal(0)

        return 0 // Retorna 0 se a rede não for encontrada ou não estiver conectada
    }

    /**
     * True when something accepts connections on port 8081.
     */
    fun isServerListening(): Boolean = PortProbe(8081).isListening()

    /**
     * From API 31 this only checks that the active network uses the Wi-Fi transport, not which
     * SSID; below that it also matches the stored SSID.
     */
    @Suppress("DEPRECATION")
    fun isConnectedToWifi(context: Context): Boolean {
        // Application context avoids tying the system service to an activity.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val opt = OptionStore.option(1, "ssid", "", context)

        // Android 12 and later take the ConnectivityManager path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Obter a rede ativa no momento
            val activeNetwork =
                connectivityManager.activeNetwork

            // No active network or unknown capabilities both mean not connected.
            if (activeNetwork != null) {
                // Verificar as capacidades da rede ativa
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork)

                if (networkCapabilities != null) {
                    // Verificar se a rede ativa é Wi-Fi
                    if (networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI,
                        )
                    ) {
                        return true
                    }
                }
            }

            return false
        } else {
            // Older path uses the deprecated connectionInfo, where networkId -1 means not
            // associated.
            val wifiEnabled = wifiManager.isWifiEnabled
            val wifiInfo =
                wifiManager.connectionInfo

            // Verificar se está conectado a uma rede Wi-Fi
            if (wifiInfo.networkId != -1) {
                // Obter o SSID (nome da rede)
                val ssid =
                    wifiInfo.ssid

                // Remover aspas em torno do SSID
                val cleanedSSID =
                    Regex("^\"|\"$").replace(ssid, "")

                // Suffix match, case-insensitive, after stripping surrounding quotes; an empty
                // stored SSID matches any network.
                return cleanedSSID.endsWith(opt, ignoreCase = true) && wifiEnabled
            }

            // Not associated with any network.
            return false
        }
    }

    /**
     *  Monitora o sinal da rede Wi-Fi configurada, consultando-o a cada 5 segundos enquanto o escopo estiver ativo
     *  */
    fun startWifiMonitor(pContext: Context) {
        // Runs every 5 s until the next call cancels it and starts its own loop.
        scopeJob?.cancel()
        // Uses Dispatchers.Default.
        scopeJob = scope.launch {
            // Stops only on cancellation; the first reading is taken right away.
            while (isActive) {
                getWifiSignalStrength(pContext)

                delay(5000)
            }
        }
    }

    /**
     * Stops only the loop whose job is currently stored.
     */
    fun cancelHotspotPoll() {
        hotspotPollJob?.cancel()
    }

    /**
     * Stops only the loop whose job is currently stored.
     */
    fun cancelWifiStateCheck() {
        wifiStateJob?.cancel()
    }

    /**
     * Toggles between hidden and visible password input; any other input type becomes hidden.
     */
    fun togglePasswordVisibility(editText: EditText, imageView: ImageView) {
        // Exact match on both flags, so extra flags count as not hidden.
        val type = if (editText.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        editText.inputType = type
        // Changing inputType resets the cursor, so it is moved back to the end.
        editText.setSelection(editText.text.length)
        // Icon shows closed eye while text is hidden.
        imageView.setImageResource(
            if (type == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD))
                R.drawable.ic_visibility_off
            else
                R.drawable.ic_visibility,
        )
    }

    /**
     * Check if the current device is a Samsung device.
     * @return True if the device is a Samsung device, False otherwise.
     * */
    fun isSamsungDevice(): Boolean = Build.MANUFACTURER.contains("samsung")

    /**
     * Start polling hotspot status every 5 seconds.
     */
    fun startHotspotPoll(context: Context) {
        // Each call makes a new scope; the loop has no exit and ends only by cancelHotspotPoll or
        // the next call.
        hotspotPollJob?.cancel()
        hotspotPollJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                // Result is ignored; the call matters for its StatusRepository update.
                isHotspotEnabled(context)

                delay(5000)
            }
        }
    }

    /**
     * Check if the hotspot is enabled.
     * @return True if the hotspot is enabled, False otherwise.
     */
    fun isHotspotEnabled(context: Context): Boolean {
        // Reads the hidden isWifiApEnabled method by reflection, so any failure yields false and
        // leaves the status unchanged.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself.
            val method = wifiManager.javaClass.getDeclaredMethod("isWifiApEnabled")

            // Needed to call a non-public method.
            method.isAccessible = true

            // Invoked twice; the value published and the value returned can differ if state
            // changes between calls.
            StatusRepository.setHotspotEnabled(method.invoke(wifiManager) as Boolean)

            return method.invoke(wifiManager) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reflection failure, including a missing method, lands here.
        return false
    }

    /**
     * Convert signal RSSI to percentage (0–100).
     * @param level rssi level
     * @return signal percent 0–100
     */
    fun signalToPercent(level: Int): Int {
        // level RSSI varia de -100 (pior) a -30 (melhor)
        val percent = ((level + 100).toFloat() / (100 - 30) * 100).toInt()

        // Clamp values outside the -100 to -30 dBm span, e.g. -20 gives 114 then 100.
        return when {
            percent < 0 -> 0
            percent > 100 -> 100
            else -> percent
        }
    }

    /**
     * Cria um switch com o texto e o espaçamento vertical informados.
     */
    fun createSwitch(text: String, paddingTop: Int, paddingBottom: Int, pContext: Context): SwitchCompat {
        val switchView = SwitchCompat(pContext)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        params.gravity = Gravity.CENTER
        switchView.setPadding(60, paddingTop, 60, paddingBottom)
        // Weight 1 shares free space evenly with sibling views in the parent.
        params.weight = 1.0f
        switchView.layoutParams = params
        switchView.text = text
        switchView.setTextColor(ContextCompat.getColor(pContext, android.R.color.black))
        switchView.isChecked = false
        return switchView
    }

    /**
     * Start checking Wi-Fi state every 5 seconds.
     *
     * @param pContext The context.
     * */
    fun checkWifiEnabled(pContext: Context): Boolean {
        var wifiEnabled = (pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled()

        // Each call replaces the previous endless loop, which cancelWifiStateCheck stops.
        wifiStateJob?.cancel()
        wifiStateJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                val wifiManager =
                    pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                // Written from the IO thread after the function has returned.
                wifiEnabled = wifiManager.isWifiEnabled()

                StatusRepository.setWifiEnabled(wifiEnabled)

                delay(5000)
            }
        }

        return wifiEnabled
    }

    /**
     * Builds main layout including top drawer menu
     */
    fun buildLayout(pContext: Context, activity: MainActivity): LinearLayout {
        // Fills the parent in both directions.
        val contentLayout = LinearLayout(pContext).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.VERTICAL // conteúdo vertical
            setBackgroundColor(ContextCompat.getColor(pContext, android.R.color.white)) //BACKROUND DO CONTEXT
        }

        // Cria o drawer
        val drawer = DrawerMenu.instance.createDrawer(pContext, activity)
        contentLayout.addView(drawer) // drawer fica acima do restante do conteúdo

        // Referências (mantidas como WeakReference no seu singleton)
        contentLayoutRef = WeakReference(contentLayout)

        // Caller owns the layout; only a weak reference is kept here.
        return contentLayout
    }

    /** Mostra o diálogo de confirmação. Sem progress bar, sem status detalhado. */
    fun showConfirmDialog(pContext: Context, callback: ConfirmListener) {
        // Lista para armazenar todas as CheckBoxes
        val listaCheckBoxes = mutableListOf<CheckBox>()

        // Criar layout principal
        val scrollView = ScrollView(pContext)
        val layout = LinearLayout(pContext).apply {
            orientation = LinearLayout.VERTICAL
        }
        scrollView.addView(layout)

        // Labels are reset before their texts are read below.
        DrawerMenu.instance.resetLabels(pContext)

        // Adiciona as CheckBoxes a partir da lista de textos
        val checklist: MutableList<Any?> = mutableListOf()

        // On non-Samsung devices the label_3_title option is written as not_show and no checkbox
        // is offered for it.
        if (isSamsungDevice()) {
            checklist.add(samsungCheckBox)
        } else {
            // Writes not_show for label_3_title in option group 2.
            OptionStore.option(
                2,
                pContext.getString(R.string.label_3_title),
                "not_show",
                pContext,
            )
        }

        // A collected weak reference adds null, which shows as the text "null".
        checklist.add(primaryTextRef?.get())
        checklist.add(statusTextRef?.get())

        for (texto in checklist) {
            val checkBox = CheckBox(pContext)
            // Lida com diferentes tipos de entrada
            val conteudoTexto: String = when (texto) {
                is SwitchCompat -> {
                    texto.text.toString()
                }
                is TextView? -> {
                    texto?.text.toString()
                }
                else -> {
                    "Unknown text"
                }
            }
            checkBox.text = conteudoTexto // Define o texto do CheckBox

            layout.addView(checkBox) // Adiciona ao layout

            // Armazena o CheckBox na lista
            listaCheckBoxes.add(checkBox)
        }

        // Exceptions while building or showing the dialog are only logged; no callback runs.
        try {
            // Criar o AlertDialog
            with(
                AlertDialog.Builder(
                    ContextThemeWrapper(pContext, R.style.ModernAlerts),
                ),
            ) {
                // Define o ícone com o drawable anexo
                setIcon(R.drawable.launcher)

                setTitle(R.string.app_name)

                setMessage(
                    pContext.getString(R.string.layoutfunctionality),
                )

                setView(scrollView)

                // Define o botão "Ok" com ação
                setPositiveButton("Ok") { dialog, _ ->
                    // Marca os filtros
                    if (!listaCheckBoxes.isEmpty()) {
                        // Each checkbox is matched to the first entry whose text contains the
                        // checkbox label.
                        for (checkBox in listaCheckBoxes) {
                            for (texto in checklist) {
                                // Convertendo texto para String corretamente
                                val textoString = when (texto) {
                                    is SwitchCompat -> texto.text.toString()
                                    is TextView -> texto.text.toString()
                                    else -> "Unknown text"
                                }

                                // Null entries give "Unknown text" here but "null" on the
                                // checkbox, so they never match and are not saved.
                                if (textoString.contains(
                                        checkBox.text.toString(),
                                    )
                                ) {
                                    OptionStore.option(
                                        2,
                                        textoString,
                                        if (checkBox.isChecked) "show" else "not_show",
                                        pContext,
                                    )

                                    break
                                }
                            }
                        }
                    }

                    // Dismissed before onConfirm, so the callback runs with the dialog closed.
                    dialog.dismiss()

                    callback.onAccept()
                }

                // Adiciona o botão "Cancelar"
                setNegativeButton("Cancelar") { dialog, _ ->
                    dialog.dismiss()

                    callback.onDecline()
                }

                // Mostra o diálogo
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Mostra o diálogo de configuração. Sem progress bar, sem status detalhado. */
    @SuppressLint("MissingInflatedId", "SetTextI18n")
    fun showNetworkChoiceDialog(activity: MainActivity) {
        // Below API 28 nothing is shown and no choice is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Cria o AlertDialog utilizando o Builder
            val builder = AlertDialog.Builder(activity)

            // 2. Definir Título, Mensagem e Botões
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle(activity.getString(R.string.dialogTetheringTitle))
            builder.setMessage(activity.getString(R.string.dialogMessage))

            // 3. Configurar Botão Positivo
            builder.setPositiveButton("Wi-Fi Client") { dialog, _ ->
                try {
                    // Ação para o Botão 1 (Painel)
                    ActivityCompat.startActivityForResult(activity, Intent(Settings.Panel.ACTION_WIFI), 545, null)

                    // Recorded only if the panel launch does not throw.
                    StatusRepository.record("Wi-Fi Client")
                } catch (e: Exception) {
                    e.printStackTrace()

                    // Without the panel (before API 29) the Wi-Fi settings screen opens instead.
                    ActivityCompat.startActivityForResult(activity, Intent(Settings.ACTION_WIFI_SETTINGS), 545, null)
                }
                dialog.dismiss()
            }

            // 4. Configurar Botão Negativo
            builder.setNegativeButton("Ancoragem") { dialog, _ ->
                // Ação para o Botão 2 (Tethering)
                val intent = Intent(Intent.ACTION_MAIN, null)
                // Opens the system settings tethering screen by explicit component; if that activity
                // is absent nothing opens and nothing is recorded.
                intent.setComponent(
                    ComponentName(
                        "com.android.settings",
                        "com.android.settings.TetherSettings",
                    ),
                )
                // NEW_TASK puts the settings screen in its own task, so it returns no result.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    ContextCompat.startActivity(activity, intent, null)
                    StatusRepository.record("Ancoragem")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Refreshes views right after launch, before the user changes anything in
                // settings.
                activity.updateViews()
                dialog.dismiss()
            }

            // 5. Exibir o Diálogo
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Check if the app has an active notification, or else whether the server port is listening.
     * @return True if the app has an active notification or the server port is listening, False otherwise.
     * */
    fun isAppNotificationActive(pContext: Context): Boolean {
        // Obtemos o NotificationManager
        val notificationManager =
            pContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Verifica se o canal com o ID fornecido existe
        val notificationChannel =
            notificationManager.getNotificationChannel("br.com.dormevex.jatmobilecommsvc")

        // Se o canal não existe ou já foi excluído, não há notificação ativa
        if (notificationChannel == null) {
            return false
        }

        // Verificar as notificações ativas para o pacote do app
        val activeNotifications: Array<StatusBarNotification> =
            notificationManager.activeNotifications

        // Active notifications are those posted by this app; any one from the named package is
        // enough.
        for (notification in activeNotifications) {
            // Verifica se a notificação ativa pertence ao pacote do app
            if (notification.packageName == "br.com.dormevex.jatmobilecommsvc") {
                return true
            }
        }

        // No matching notification: fall back to the port 8081 check.
        return isServerListening()
    }
}

