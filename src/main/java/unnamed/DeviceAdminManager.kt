/*
 * Wraps Android device-admin and Samsung Knox calls behind one class built from a Context. The
 * admin component and DevicePolicyManager are resolved once at construction and shared by the
 * admin status and removal methods. License activation picks a Knox license manager by numeric
 * type, while the GPS and ADB methods go through Knox managers and report success as a Boolean.
 * Every operation catches exceptions and logs them rather than throwing.
 */
package unnamed

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.util.Log

import br.com.dormevex.knox.SampleAdminReceiver

import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.custom.CustomDeviceManager
import com.samsung.android.knox.license.EnterpriseLicenseManager
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager

class DeviceAdminManager(private val context: Context) {

  private val adminComponent: ComponentName = ComponentName(context, SampleAdminReceiver::class.java)

  private val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

  object LicenseCodes {
    var CODE_0 = "0"
    var CODE_1 = "1"
    var CODE_2 = "2"
  }

  /**
   * Type 0 uses EnterpriseLicenseManager and type 1 uses KnoxEnterpriseLicenseManager; any other
   * type does nothing, and no result is returned.
   */
  fun activateLicense2(type: Int, licenseKey: String) {
    try {
      when (type) {
        0 -> {
          val mEnterpriseLicenseManager = EnterpriseLicenseManager.getInstance(context)
          mEnterpriseLicenseManager.activateLicense(licenseKey)
        }

        1 -> {
          val mKnoxEnterpriseLicenseManager = KnoxEnterpriseLicenseManager.getInstance(context)
          mKnoxEnterpriseLicenseManager.activateLicense(licenseKey)
        }
      }
    } catch (e: Exception) {
      Log.i("TAG", e.message!!)
    }
  }

  fun isAdminActive(): Boolean {
    return devicePolicyManager.isAdminActive(adminComponent)
  }

  /**
   * Returns true only when startGPS completes without throwing.
   */
  fun enableGps(): Boolean {
    return try {
      val mDeviceManager = EnterpriseDeviceManager.getInstance(context)
      val locationPolicy = mDeviceManager.locationPolicy
      locationPolicy.startGPS(true)
      true

    } catch (e: Exception) {
      Log.w(ContentValues.TAG, "Exception:$e")
      false
    }
  }

  /**
   * Any exception, including a failing getInstance, yields false.
   */
  fun enableAdb(): Boolean {
    return try {
      val settingsManager = CustomDeviceManager.getInstance().settingsManager
      settingsManager.setAdbState(true)
      true
    } catch (e: Exception) {
      Log.w(ContentValues.TAG, "Exception:$e")
      false
    }
  }

  fun removeAdminIfActive() {

    try {
      // Removal only runs when this component is currently an active admin.
      if (devicePolicyManager.isAdminActive(adminComponent)) {
        devicePolicyManager.removeActiveAdmin(adminComponent)
      }
    } catch (e: Exception) {
      Log.d("TAG", e.toString())
    }
  }

  companion object
}
