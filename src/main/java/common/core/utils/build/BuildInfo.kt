package common.core.utils.build

import android.content.pm.ApplicationInfo
import androidx.core.content.pm.PackageInfoCompat
import com.vk.core.util.AppContextHolder

object BuildInfo {
    /** A build is a release unless the app is debuggable. */
    @JvmStatic
    fun isRelease(): Boolean = (AppContextHolder.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0

    /** The version code from the app's package info. */
    @JvmStatic
    fun getAppVersion(): Long {
        val context = AppContextHolder.context
        @Suppress("DEPRECATION")
        return PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    }
}
