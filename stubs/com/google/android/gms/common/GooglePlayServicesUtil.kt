// Stand-in for Google Play services: they are available when their package is installed.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}

object GooglePlayServicesUtil {
    const val PACKAGE = "com.google.android.gms"

    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context?): Int = try {
        context!!.packageManager.getPackageInfo(PACKAGE, 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }
}
