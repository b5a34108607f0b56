package com.dalsaza.lite

import android.app.Application
import android.os.Build
import com.vk.core.util.AppContextHolder
import com.vk.core.util.TimeLogger
import com.vk.stat.Stat
import com.vk.utils.ApiEventSender
import com.vk.utils.AppUtils
import com.vk.utils.AppUtils.StartupTaskRunner.StartupTask

open class LiteApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        Stat.setEventSender(ApiEventSender())
        // The logger and app set-up first; toggles and the mini-app platform side by side on newer systems;
        // the event filter last, from the stored toggles (a sync re-applies it).
        AppUtils.StartupTaskRunner(TimeLogger()).apply {
            addBeforeTask(StartupTask("app") { AppUtils.initApp(this@LiteApp) })
            addBeforeTask(StartupTask("debug") { AppUtils.initDebug(this@LiteApp) })
            addBeforeTask(StartupTask("logger") { AppUtils.initLogger(0, LOGS, false) })
            addMainTask(StartupTask("toggles") { AppUtils.updateFeatureToggleManager() })
            addMainTask(StartupTask("superapp") { AppUtils.initSuperapp() })
            addAfterTask(StartupTask("event filter") { AppUtils.applyEventFilter() })
        }.runAll(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    }

    companion object {
        /** The log files' names; the first is this process's. */
        val LOGS = listOf("app")
    }
}
