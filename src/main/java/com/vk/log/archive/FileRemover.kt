package com.vk.log.archive

import com.vk.log.file.DefaultFileManager

/** Removes old logs once they are archived. */
interface LogRemover {
    fun remove()
}

/** Deletes the log files of the given names in the directory. */
class FileRemover(private val dir: String, private val names: List<String>, private val fileManager: DefaultFileManager) : LogRemover {
    override fun remove() {
        names.forEach { fileManager.delete(fileManager.logFile(dir, it)) }
    }
}
