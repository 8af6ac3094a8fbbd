package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What the screen shows about the network: the chosen connection type ("Wi-Fi Client" or
 * "Ancoragem"), Wi-Fi on/off, hotspot on/off and the signal of the stored SSID in percent. The
 * setters run on worker threads, so they post; nothing holds a value before it is first set.
 */
object StatusRepository {

    private val connectionType = MutableLiveData<String>()
    private val wifiState = MutableLiveData<Boolean>()
    private val hotspotState = MutableLiveData<Boolean>()
    private val wifiSignalStrength = MutableLiveData<Int>()

    /**
     * postValue lets worker threads set the value. Several posts made before the main thread runs
     * keep only the last one.
     */
    fun record(type: String) = connectionType.postValue(type)

    fun setWifiEnabled(enabled: Boolean) = wifiState.postValue(enabled)

    fun setHotspotEnabled(enabled: Boolean) = hotspotState.postValue(enabled)

    fun setSignal(percent: Int) = wifiSignalStrength.postValue(percent)

    fun connectionType(): LiveData<String> = connectionType

    fun wifiState(): LiveData<Boolean> = wifiState

    fun hotspotState(): LiveData<Boolean> = hotspotState

    fun wifiSignalStrength(): LiveData<Int> = wifiSignalStrength

    /** The chosen connection type, null before a choice. */
    fun getConnectionName(context: Context): String? = connectionType.value
}
