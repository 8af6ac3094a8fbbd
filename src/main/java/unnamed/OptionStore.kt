package unnamed

import android.content.Context

/**
 * The screen's options, kept in the app's preferences: "show"/"not_show" per option label, and the
 * hotspot SSID. Mode 1 reads the key (value is the default), mode 2 writes value; both return the
 * value now stored.
 */
object OptionStore {

    const val PREFERENCES = "options"

    @JvmField
    val instance: OptionStore = this

    @JvmStatic
    fun getOption(mode: Int, key: String, value: String?, ctx: Context): String {
        val preferences = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Mode 2 writes; every other mode reads, not only 1.
        if (mode == 2) {
            // commit writes before returning; a null value removes the key, as SharedPreferences
            // defines.
            preferences.edit().putString(key, value).commit()
            return value ?: ""
        }
        // A missing key gives the value passed in as default; a null result becomes an empty text.
        return preferences.getString(key, value) ?: ""
    }

    @JvmStatic
    fun option(mode: Int, key: String, value: String?, ctx: Context): String = getOption(mode, key, value, ctx)

    fun accessOption(mode: Int, key: String, value: String?, ctx: Context): String = getOption(mode, key, value, ctx)

    fun getValue(mode: Int, key: String, value: String?, ctx: Context): String = getOption(mode, key, value, ctx)

    fun put(mode: Int, key: String, value: String?, ctx: Context): String = getOption(mode, key, value, ctx)
}
