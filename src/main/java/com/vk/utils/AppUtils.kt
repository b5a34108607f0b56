/*
 * Sets up app-wide services at startup: the file logger with its archive and log levels, feature
 * toggle syncing, the stat event filter, superapp settings, and a runner that times startup tasks
 * in three phases. A short history of app versions is kept in shared preferences under
 * "app_update_versions" as a space-separated list. That history is appended on the io executor and
 * copied into each log file header. initLogger always schedules the append first. It then
 * configures logging only once, and only when priority indexes into logProtocol. Log levels depend
 * on the build type and on whether a user is logged in or forceLogEnabledProvider returns true.
 */
package com.vk.utils

import android.app.Application
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import common.core.utils.build.BuildInfo
import com.vk.core.files.FileUtils
import com.vk.api.account.AccountGetToggles
import com.vk.auth.VKAuthUtils
import com.vk.bridges.AuthBridge
import com.vk.core.concurrent.VkExecutors
import com.vk.core.network.Network
import com.vk.core.preference.Preference
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.DebugUtils
import com.vk.core.util.TimeLogger
import com.vk.log.L
import com.vk.log.settings.FileSettingsBuilder
import com.vk.log.settings.HeaderFileBuilder
import com.vk.log.settings.LoggerBuilder
import com.vk.log.file.DefaultFileManager
import com.vk.log.archive.Archive
import com.vk.log.archive.FileRemover
import com.vk.metrics.eventtracking.VkTracker
import com.vk.stat.Stat
import com.vk.stat.utils.EventFilter
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vk.webapp.SuperappCore
import com.vk.webapp.SuperappSettings
import com.vk.webapp.helpers.WebClients
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

object AppUtils {

    /**
     * Read only inside initLogger, and only when no account is logged in, because of the
     * short-circuit. It changes the chosen levels only in release builds.
     */
    @Volatile private var forceLogEnabledProvider: () -> Boolean = ForceLogEnabledProvider
    /**
     * Holds its initial value until initLogger has built the archive, so getLogArchivePath
     * reflects only an already initialized logger.
     */
    @Volatile private var logArchivePath: String = ""

    private val versions: ArrayList<String>
        get() {
            val storedVersions = Preference.getSharedPreferences().getString("app_update_versions", "")
            if (TextUtils.isEmpty(storedVersions)) {
                return ArrayList()
            }
            // Splitting on runs of whitespace turns "100 101 102" into three entries;
            // dropLastWhile removes empty trailing pieces that the split leaves.
            val versions = storedVersions!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return ArrayList(listOf(*versions))
        }

    @JvmStatic
    fun initLogger(priority: Int = 0, logProtocol: List<String>, regtest: Boolean) {
        // Scheduled before the guard, so the version history is updated even when the logger is
        // already initialized.
        scheduleStartupTask()
        if (!L.isInitialized() && priority < logProtocol.size) {
            VkExecutors.ioExecutor().execute(LogInitTask)

            // Init logger
            val displayName = logProtocol[priority]
            val isRelease = BuildInfo.isRelease()
            val enabledVerbosePriority = !isRelease
            val loggedIn = AuthBridge.get().getAccount().isLoggedIn()
            // The provider is not called when the user is logged in.
            val enabledForInfoRecording = loggedIn || forceLogEnabledProvider()
            val useInternalStorage = FeatureManager.isEnabled(Features.Type.FEATURE_INTERNAL_STORAGE_LOGS)
            // With internal storage the internal logs dir is used as is; otherwise the path
            // becomes the VK dir plus a "logs" subfolder.
            val logsDir = (if (useInternalStorage) FileUtils.getInternalLogsDir() else FileUtils.getVKDir()).absolutePath + if (useInternalStorage) "" else File.separator + "logs"
            // One file manager instance is shared by the file settings, the archive and its
            // remover, so all three handle the same files.
            val fileManager = DefaultFileManager()
            val file = FileSettingsBuilder().apply {
                setFileName(displayName)
                setHeader(HeaderFileBuilder().apply {
                    add("UID_USER:", AuthBridge.get().getUserId())
                    add("USER_AGENT:", Network.userAgent.userAgent())
                    add("VERSION_CODENAME:", Build.VERSION.CODENAME)
                    add("SDK CODE:", Build.VERSION.SDK_INT)
                    add("MANUFACTURER:", Build.MANUFACTURER)
                    add("MODEL:", Build.MODEL)
                    add("BOARD:", Build.BOARD)
                    add("BRAND:", Build.BRAND)
                    add("DEVICE:", Build.DEVICE)
                    add("HARDWARE:", Build.HARDWARE)
                    add("DISPLAY:", Build.DISPLAY)
                    add("VERSIONS:", Preference.getSharedPreferences().getString("app_update_versions", "") ?: "")
                })
                setFileManager(fileManager)
                setDirectory(logsDir)
            }

            // The archive and its remover cover every protocol name in logProtocol, not just the
            // selected display name; removal goes through ArchiveRemovalPolicy with the login
            // state.
            val archive = Archive(logsDir, logProtocol, fileManager = fileManager,
                    remover = ArchiveRemovalPolicy(FileRemover(logsDir, logProtocol, fileManager), loggedIn))

            L.init(LoggerBuilder(LogBuilderCallback).apply {
                setName(displayName)
                setPreferences(Preference.getSharedPreferences())
                setVerbose(enabledVerbosePriority)
            }, file,
                    LoggerInitCallback(loggedIn, regtest, archive))

            // Set priority
            if (enabledVerbosePriority) {
                // Non-release builds always get these three levels. Release builds get 2 when
                // logged in or forced, and 1 otherwise.
                L.setLevels(16, 2, 8)
            } else {
                if (enabledForInfoRecording) {
                    L.setLevels(2)
                } else {
                    L.setLevels(1)
                }
            }

            // Recorded only after L.init, so callers see the path once the logger exists.
            logArchivePath = archive.getPath()

            // WebView debugging needs a non-release build plus the "__dbg_webview" preference.
            WebClients.setDebugEnabled(enabledVerbosePriority && Preference.getSharedPreferences().getBoolean("__dbg_webview", false))
        }
    }

    @JvmStatic
    fun scheduleStartupTask() {
        // Runs on the io executor, which keeps the preference read and write off the caller's
        // thread.
        VkExecutors.ioExecutor().execute { appendAppVersion() }
    }

    fun getLogArchivePath(): String = logArchivePath

    @JvmStatic
    fun setForceLogEnabledProvider(provider: () -> Boolean) {
        // Takes effect only for a later initLogger call, since the provider is read at init time.
        forceLogEnabledProvider = provider
    }

    @JvmStatic
    fun initApp(application: Application) {
    }

    @JvmStatic
    fun initDebug(application: Application) {
        DebugUtils.init(application)
    }

    fun initSuperapp() {
        val settings = SuperappSettings()
        settings.setExternalDir(FileUtils.getExternalHiddenDir())
        settings.setCallback(SuperappSettingsCallback())
        SuperappCore.init(settings)
    }

    @JvmStatic
    fun updateFeatureToggleManager(onSynced: (() -> Unit)? = null) {
        // FeatureSyncTask is submitted on every call; the network request below is sent only when
        // a sync is needed and the user is authorized.
        VkExecutors.backgroundExecutor().submit(FeatureSyncTask)

        if (FeatureManager.isSyncNeeded() && AuthBridge.get().isAuthorized()) {
            val waiter = FeatureManager.getSyncRequest()
            // The state is marked InProgress before the request is sent. onSynced runs only after
            // toggles are applied successfully, and errors go to FeatureSyncErrorHandler instead.
            FeatureManager.setSyncState(FeatureManager.Sync.InProgress)

            val request = AccountGetToggles(waiter.getFeatures(), waiter.getVersion())
            request.prepare()
            request.toObservable().subscribe(Consumer {
                FeatureManager.applyToggles(it.getToggles(), it.getVersion(), it.getSettings())
                onSynced?.invoke()
            }, FeatureSyncErrorHandler)

            FeatureManager.addSyncListener(FeatureToggleManagerCallback)
        }
    }

    @JvmStatic
    fun applyEventFilter() {
        // With a product feature holding values [a, b], the filter is enabled with those two
        // values. Without the product feature it is disabled with an empty list. The user id is
        // passed only when the benchmark feature exists, otherwise 0.
        val userId = VKAuthUtils.Session.getUserId()
        val product = FeatureManager.getFeature(Features.Type.FEATURE_APP_STATISTIC_PRODUCT)
        val benchmark = FeatureManager.getFeature(Features.Type.FEATURE_APP_STATISTIC_BENCHMARK)
        val strings = ArrayList<String>()
        if (product != null) {
            val stringList = product.getValues()
            if (stringList != null) {
                strings.addAll(stringList)
            }
        }
        val filter = EventFilter(strings)
        filter.setEnabled(product != null)
        filter.setUserId(if (benchmark != null) userId else 0L)
        L.debug("apply event filter to stat, filtered=$strings")
        Stat.setEventFilter(filter)
    }

    private fun updateMilkshakeTheme() {
        if (MilkshakeHelper.isEnabled()) {
            MilkshakeHelper.update()
        }
    }

    /**
     * Example: stored "101 102 103" with current 104 drops "101" and stores "101 102 104"…
     * precisely "102 103 104". Stored "102 103" becomes "102 103 104", and an unchanged last
     * version causes no write.
     */
    private fun appendAppVersion() {
        val currentVersion = BuildInfo.getAppVersion().toString()
        var storedVersions = Preference.getSharedPreferences().getString("app_update_versions", "")
        if (TextUtils.isEmpty(storedVersions)) {
            // A missing or empty value starts the history with just the current version.
            Preference.getSharedPreferences().edit().putString("app_update_versions", currentVersion).apply()
            return
        }
        val versions = storedVersions!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val result = ArrayList(listOf(*versions))
        var changed = false
        // A whitespace-only stored value splits into no entries, so it is left untouched. When the
        // list already holds three entries, only one is removed before the new version is added.
        if (result.isNotEmpty() && !TextUtils.equals(result[result.size - 1], currentVersion)) {
            // Only the three most recent versions are kept
            if (result.size == 3) {
                result.removeAt(0)
            }
            result.add(currentVersion)
            changed = true
        }
        storedVersions = ""
        // Rejoins the entries with single spaces, which also normalizes any runs of whitespace in
        // the stored value.
        var i = 0
        while (i < result.size) {
            storedVersions += result[i]
            if (i < result.size - 1) {
                storedVersions += " "
            }
            i++
        }
        if (changed) {
            Preference.getSharedPreferences().edit().putString("app_update_versions", storedVersions).apply()
        }
    }

    /**
     * Collects tasks into before, main and after lists. runAll executes the phases strictly in
     * that order and logs each phase's duration along with the per-task times from timeLogger.
     */
    class StartupTaskRunner(val timeLogger: TimeLogger) {

        private val beforeTasks = ArrayList<StartupTask>()
        private val parallel = ArrayList<StartupTask>()
        private val afterTasks = ArrayList<StartupTask>()

        fun addBeforeTask(startupTask: StartupTask) {
            beforeTasks.add(startupTask)
        }

        fun addMainTask(startupTask: StartupTask) {
            parallel.add(startupTask)
        }

        fun addAfterTask(startupTask: StartupTask) {
            afterTasks.add(startupTask)
        }

        private fun runTask(timeLogger: TimeLogger, startupTask: StartupTask) {
            // StartupTask.run catches every Throwable, so end is always reached after begin.
            timeLogger.begin(startupTask.name)
            startupTask.run()
            timeLogger.end(startupTask.name)
        }

        /**
         * When isNewArchOS is false, main tasks run one by one on the calling thread. When it is
         * true, they run concurrently on the computation scheduler, and blockingSubscribe waits
         * for all of them before the after phase starts.
         */
        fun runAll(isNewArchOS: Boolean) {
            val start = SystemClock.elapsedRealtime()
            for (startupTask in beforeTasks) {
                runTask(timeLogger, startupTask)
            }

            val afterBefore = SystemClock.elapsedRealtime()

            val mainStart = SystemClock.elapsedRealtime()
            if (!isNewArchOS) {
                for (startupTask in parallel) {
                    runTask(timeLogger, startupTask)
                }
            } else {
                L.info(TimeLogger.TAG, "tasks=" + parallel.size)
                // Each index maps to one task. Because task failures are caught inside
                // StartupTask, one failing task does not cancel the others.
                Flowable.range(0, parallel.size).parallel().runOn(VkExecutors.computationScheduler()).map(Function<Int, Unit> { integer -> runTask(timeLogger, parallel[integer]) }).sequential().blockingSubscribe()
            }

            val mainEnd = SystemClock.elapsedRealtime()
            val afterStart = SystemClock.elapsedRealtime()
            for (startupTask in afterTasks) {
                runTask(timeLogger, startupTask)
            }
            val end = SystemClock.elapsedRealtime()
            // Example: start=1000, afterBefore=1040, mainStart=1040, mainEnd=1300,
            // afterStart=1300, end=1350 logs before=40, main=260, after=50.
            L.info(TimeLogger.TAG, "before=" + (afterBefore - start) + ", main=" + (mainEnd - mainStart) + ", after=" + (end - afterStart))

            timeLogger.log("complete!")
        }

        /**
         * Any Throwable from the action is reported to VkTracker and swallowed, so the runner
         * moves on to the next task.
         */
        class StartupTask(val name: String, private val action: () -> Unit) : Runnable {

            override fun run() {
                try {
                    action.invoke()
                } catch (e: Throwable) {
                    VkTracker.logException(e)
                }
            }
        }
    }
}
