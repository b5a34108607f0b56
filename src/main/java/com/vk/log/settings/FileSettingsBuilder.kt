/*
 * Holds where the logger writes: the directory and base name become a path only when file() is
 * called, through whichever file manager is set at that moment, so all setters must run before the
 * logger's init reads the file.
 */
package com.vk.log.settings

import com.vk.log.file.DefaultFileManager
import java.io.File

/** Where the logger writes: the file "<directory>/<fileName>.log" and the header it starts with. */
class FileSettingsBuilder {
    private var fileName = "app"
    private var directory = ""
    internal var header = HeaderFileBuilder()
        private set
    internal var fileManager = DefaultFileManager()
        private set

    fun setFileName(name: String) {
        fileName = name
    }

    fun setHeader(header: HeaderFileBuilder) {
        this.header = header
    }

    fun setFileManager(fileManager: DefaultFileManager) {
        this.fileManager = fileManager
    }

    fun setDirectory(directory: String) {
        this.directory = directory
    }

    /**
     * A later setFileManager changes both how the name is turned into a path and which manager
     * does the appends.
     */
    internal fun file(): File = fileManager.logFile(directory, fileName)
}
