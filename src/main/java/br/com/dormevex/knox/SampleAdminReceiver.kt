package br.com.dormevex.knox

import android.app.admin.DeviceAdminReceiver

/**
 * Device admin component of the assistance mode: the Knox licence flow asks for it, checks it and
 * removes it (KnoxLicenseActivator, DeviceAdminManager).
 */
class SampleAdminReceiver : DeviceAdminReceiver()
