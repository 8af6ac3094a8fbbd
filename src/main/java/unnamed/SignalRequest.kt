package unnamed

import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * One reading of a radio signal, 0-100: "signal_wifi" (the Wi-Fi connection) or "signal_cell"
 * (the cellular network). The default is given when the signal can't be read.
 */
class SignalRequest(private val kind: String, private val default: Int) {

    fun execute(): Flow<Number> = flow { emit(read()) }

    private fun read(): Int {
        return try {
            // With no context yet there is nothing to ask, so the default is returned.
            val ctx = StorageLocator.context ?: return default
            when (kind) {
                "signal_wifi" -> {
                    val wifiManager = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val info = wifiManager.connectionInfo
                    // A networkId of -1 means no Wi-Fi network is joined, which reads as 0 rather
                    // than the default. With 101 levels, the RSSI maps straight onto 0-100.
                    if (info == null || info.networkId == -1) 0 else WifiManager.calculateSignalLevel(info.rssi, 101)
                }
                "signal_cell" -> {
                    val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // The level runs 0 to 4, so times 25 gives 0, 25, 50, 75 or 100. With no
                    // reading, the default is returned.
                    val level = telephonyManager.signalStrength?.level ?: return default
                    level * 25
                }
                else -> default
            }
        } catch (e: Exception) {
            // A missing permission or any other failure also yields the default.
            default
        }
    }
}
