package com.vk.utils

import android.util.Log
import com.vk.core.files.FileUtils
import com.vk.log.L
import com.vk.log.archive.Archive
import com.vk.log.archive.FileRemover
import com.vk.log.archive.LogRemover
import com.vk.log.settings.LoggerBuilder
import com.vk.toggle.FeatureManager
import com.vk.webapp.SuperappSettings
import io.reactivex.functions.Consumer
import java.io.File

/** Info recording is forced by nothing unless a provider is set. */
internal object ForceLogEnabledProvider : () -> Boolean {
    override fun invoke(): Boolean = false
}

/** Makes both log folders before the logger starts. */
internal object LogInitTask : Runnable {
    override fun run() {
        FileUtils.getInternalLogsDir()
        File(FileUtils.getVKDir(), "logs").mkdirs()
    }
}

/** A line the logger could not write goes to logcat (not to L, which would try the file again). */
internal object LogBuilderCallback : LoggerBuilder.Callback {
    override fun onWriteFailed(e: Throwable) {
        Log.w("vk", "log file write failed", e)
    }
}

/** Old logs are archived before the new file opens, except in regression-test runs, which keep them as they are. */
internal class LoggerInitCallback(private val loggedIn: Boolean, private val regtest: Boolean, private val archive: Archive) : L.InitCallback {
    override fun onBeforeInit() {
        if (!regtest) archive.archive()
    }

    override fun onInitialized() {
        L.info("logger", "started, logged in: $loggedIn, regtest: $regtest")
    }
}

/** Archived logs are removed for a signed-in user; without one they stay and the next start appends to them. */
internal class ArchiveRemovalPolicy(private val remover: FileRemover, private val loggedIn: Boolean) : LogRemover {
    override fun remove() {
        if (loggedIn) remover.remove()
    }
}

/** Reads the stored toggles off the main thread, so the first toggle check there finds them loaded. */
internal object FeatureSyncTask : Runnable {
    override fun run() {
        FeatureManager.getSyncRequest()
    }
}

/** New toggles re-apply the event filter. */
internal object FeatureToggleManagerCallback : FeatureManager.SyncListener {
    override fun onSynced() {
        AppUtils.applyEventFilter()
    }
}

/** A failed toggles request is logged and the sync is needed again. */
internal object FeatureSyncErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.error("toggles", "sync failed", e)
        FeatureManager.setSyncState(FeatureManager.Sync.Needed)
    }
}

internal class SuperappSettingsCallback : SuperappSettings.Callback {
    override fun onInitialized() {
        L.info("superapp", "ready")
    }
}
