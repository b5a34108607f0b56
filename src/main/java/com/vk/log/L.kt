package com.vk.log

import android.util.Log
import com.vk.log.settings.FileSettingsBuilder
import com.vk.log.settings.LoggerBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's static logger. Messages go to logcat under the tag "vk" until [init]; from then on they go to
 * the log file when their level is set (errors and warnings always), and to logcat only when verbose.
 * Levels: 1 errors and warnings, 2 info, 8 debug.
 */
object L {
    private const val TAG = "vk"
    private const val LEVELS_KEY = "log_levels"

    /** Told around [init]: before this start's log file is opened, and once it holds its header. */
    interface InitCallback {
        fun onBeforeInit()
        fun onInitialized()
    }

    @Volatile private var initialized = false
    private var builder: LoggerBuilder? = null
    private var settings: FileSettingsBuilder? = null
    private var file: File? = null
    private var levels = emptySet<Int>()
    private val time = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    /** Starts writing to the settings' file, after its header; the levels kept in the builder's preferences apply until [setLevels]. */
    @JvmStatic
    fun init(logger: LoggerBuilder, fileSettings: FileSettingsBuilder, callback: InitCallback) {
        synchronized(this) {
            if (initialized) return
            callback.onBeforeInit()
            builder = logger
            settings = fileSettings
            levels = logger.preferences?.getString(LEVELS_KEY, null).orEmpty().split(',').mapNotNull { it.toIntOrNull() }.toSet()
            val f = fileSettings.file()
            file = f
            write(f, fileSettings.header.build())
            initialized = true
        }
        callback.onInitialized()
    }

    @JvmStatic
    fun setLevels(vararg levels: Int) {
        synchronized(this) {
            this.levels = levels.toSet()
            builder?.preferences?.edit()?.putString(LEVELS_KEY, levels.joinToString(","))?.apply()
        }
    }

    @JvmStatic
    fun debug(vararg args: Any?) = log(8, Log.DEBUG, args)

    @JvmStatic
    fun info(vararg args: Any?) = log(2, Log.INFO, args)

    @JvmStatic
    fun warn(vararg args: Any?) = log(1, Log.WARN, args)

    @JvmStatic
    fun error(vararg args: Any?) = log(1, Log.ERROR, args)

    private fun log(level: Int, priority: Int, args: Array<out Any?>) {
        val msg = join(args)
        val error = args.lastOrNull() as? Throwable
        val b = builder
        if (b == null || b.verbose) {
            val tag = b?.name ?: TAG
            if (priority == Log.ERROR) Log.e(tag, msg, error) else Log.println(priority, tag, msg)
        }
        synchronized(this) {
            val f = file ?: return
            if (level != 1 && level !in levels) return
            val line = time.format(Date()) + " " + "??VDIWE"[priority] + "/" + builder!!.name + ": " + msg + "\n"
            write(f, if (error == null) line else line + Log.getStackTraceString(error))
        }
    }

    private fun write(f: File, text: String) {
        try {
            settings!!.fileManager.append(f, text)
        } catch (e: Exception) {
            builder!!.callback.onWriteFailed(e)
        }
    }

    private fun join(args: Array<out Any?>): String =
        args.filter { it !is Throwable }.joinToString(" ") { it.toString() }
}
