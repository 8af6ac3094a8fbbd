/*
 * Builds a list of the apps the package manager reports as installed, each as an InstalledAppInfo
 * with package name, display label and a system-flag string. A companion keeps one shared
 * collector. Each call to collectInstalledApps, or each read of installedApps, queries the package
 * manager again.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class AppListCollector(private val context: Context) {
    companion object {
        private var instance: AppListCollector? = null

        /**
         * Only the first call builds the collector, so later calls get the same instance, holding
         * the context it was first given.
         */
        fun getInstance(context: Context): AppListCollector {
            if (instance == null) {
                instance = AppListCollector(context)
            }
            return instance!!
        }
    }

    lateinit var mPackageManager: PackageManager
    fun collectInstalledApps(): MutableList<InstalledAppInfo> {
        val apps: MutableList<InstalledAppInfo> = ArrayList()
        mPackageManager = context.packageManager
        val appsInfoList =
            mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        for (app in appsInfoList) {
            apps.add(
                InstalledAppInfo(
                    app.packageName,
                    mPackageManager.getApplicationLabel(app).toString(),
                    // "1" marks a system app
                    if ((app.flags and ApplicationInfo.FLAG_SYSTEM) == 1) "1" else "0"
                )
            )
        }
        return apps
    }

    /**
     * Each read runs a new scan, and nothing is cached.
     */
    val installedApps: MutableList<InstalledAppInfo>
        get() = collectInstalledApps()
}
