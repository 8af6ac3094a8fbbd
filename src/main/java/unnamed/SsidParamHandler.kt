package unnamed

import br.com.dormevex.integrationHttp.objects.RequestObject

/**
 * SET_PARAM_WIFI_SSID: stores the SSID (param1) as the parameter and as the screen's "ssid"
 * option, then reads it back: "OK", or "Bad Request." when it did not stick.
 */
object SsidParamHandler {

    fun apply(pair: ParamPair, request: RequestObject): String {
        // These casts come before the try, so a non-number in the pair throws instead of giving
        // "Bad Request.".
        val number = (pair.first as Number).toInt()
        val type = (pair.second as Number).toInt()
        val ssid = request.param1.toString()
        return try {
            ParamStore.writeString(number, type, ssid)
            // Without a context the option write is skipped; the answer depends only on reading
            // the parameter back.
            StorageLocator.context?.let { OptionStore.option(2, "ssid", ssid, it) }
            if (ParamStore.readString(number, type) == ssid) "OK" else "Bad Request."
        } catch (e: Exception) {
            "Bad Request."
        }
    }
}
