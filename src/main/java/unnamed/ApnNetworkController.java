package unnamed;

import android.content.Context;

/**
 * The APN controller MobileCommStarter builds next to the hotspot one; it is never selected, so it
 * shares HotspotNetworkController's members.
 */
public class ApnNetworkController extends HotspotNetworkController {

    /**
     * Adds nothing to HotspotNetworkController.
     */
    public ApnNetworkController(Context context) {
        super(context);
    }
}
