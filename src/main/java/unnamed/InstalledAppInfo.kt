package unnamed

/**
 * An installed application: package, label and "1" for a system app, else "0".
 */
data class InstalledAppInfo(val packageName: String, val label: String, val system: String)
