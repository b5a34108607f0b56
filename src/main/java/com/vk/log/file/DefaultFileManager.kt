package com.vk.log.file

import java.io.File

/** Names the log files and does the logger's file work. */
class DefaultFileManager {
    fun logFile(dir: String, name: String): File = File(dir, "$name.log")

    fun append(file: File, text: String) {
        file.parentFile?.mkdirs()
        file.appendText(text)
    }

    fun delete(file: File): Boolean = file.delete()
}
