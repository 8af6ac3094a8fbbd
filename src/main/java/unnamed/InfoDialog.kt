package unnamed

import android.app.AlertDialog
import android.content.Context

/**
 * The Wi-Fi details behind the "not connected" button: the stored SSID, whether the phone is on
 * Wi-Fi and that network's signal.
 */
class InfoDialog(private val context: Context) {

    fun show() {
        // An SSID never stored shows as empty.
        val ssid = OptionStore.option(1, "ssid", "", context)
        val connected = if (WifiHotspotHelper.isConnectedToWifi(context)) "Sim" else "Não"
        // Shown as a percentage, so the message appends %.
        val signal = WifiHotspotHelper.getWifiSignalStrength(context)
        AlertDialog.Builder(context)
            .setTitle(R.string.not_connected)
            .setMessage("SSID: $ssid\nConectado: $connected\nSinal: $signal%")
            .setPositiveButton("Ok", null)
            .show()
    }
}
