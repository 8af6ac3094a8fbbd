package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Keeps the parameter values the screen and the converter ask for: the unit status (965,2), and
 * the GPS fix state (1 = fix) that the GPS provider sets.
 */
public class ParamListener extends ServiceSettings.ParameterListener {

    public static final ParamListener instance = new ParamListener();
    /**
     * Same object as instance, under a second name.
     */
    public static final ParamListener current = instance;
    /**
     * Starts at 0 (no fix) until the GPS provider sets it.
     */
    public static final MutableStateFlow<Integer> gpsFixStatus = StateFlowKt.MutableStateFlow(0);

    /**
     * Volatile, so a value set in onParameterChanged is seen by getStatus on any thread.
     */
    private volatile String status = "";

    @Override
    public void onParameterChanged(int number, int type, String value) {
        // Only parameter 965 of type 2 is kept; every other change is ignored.
        if (number == 965 && type == 2) {
            status = value;
        }
    }

    /** The unit status; "" until it is first reported. */
    public String getStatus() {
        return status;
    }

    /** The converter is the external device. */
    public String getConverterIp() {
        return ServiceSettings.EXTERNAL_DEVICE_IP.getString();
    }
}
