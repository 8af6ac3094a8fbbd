package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Texts of stored numbers for the local apps: times kept as seconds since 1970 become
 * "dd/MM/yy HH:mm:ss" in the device's zone ("" when unknown); MCT values are written as numbers.
 */
object NumberFormatter {

    fun formatLongDate(seconds: Long): String {
        // 0 means unknown and gives an empty text, not the 1970 epoch.
        if (seconds == 0L) {
            return ""
        }
        // A new formatter per call, since SimpleDateFormat isn't thread-safe.
        val simpleDateFormat = SimpleDateFormat("dd/MM/yy HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getDefault()
        // Seconds times 1000 for Date, e.g. 60 becomes 60000 ms.
        return simpleDateFormat.format(Date(seconds * 1000L))
    }

    /**
     * null counts as unknown, like 0.
     */
    fun formatLong(seconds: Long?): String = formatLongDate(seconds ?: 0L)

    fun formatSeconds(seconds: Long): String = formatLongDate(seconds)

    fun formatMctValue(value: Long): String = value.toString()

    fun format(value: Long): String = value.toString()
}
