package com.vk.core.network

import android.os.Build
import common.core.utils.build.BuildInfo

object Network {
    @JvmStatic
    val userAgent = UserAgent()

    /** The app's HTTP User-Agent: app version, Android version and device. */
    class UserAgent {
        fun userAgent(): String =
            "Lite/${BuildInfo.getAppVersion()} (Android ${Build.VERSION.RELEASE}; SDK ${Build.VERSION.SDK_INT}; ${Build.MANUFACTURER} ${Build.MODEL})"
    }
}
