package com.vk.log.archive

import com.vk.log.file.DefaultFileManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Zips the existing log files of the given names into "<dir>/logs.zip", then hands them to the remover. */
class Archive(private val dir: String, private val names: List<String>, private val fileManager: DefaultFileManager, private val remover: LogRemover) {

    fun getPath(): String = File(dir, "logs.zip").path

    fun archive() {
        val files = names.map { fileManager.logFile(dir, it) }.filter { it.exists() }
        if (files.isEmpty()) return
        ZipOutputStream(File(getPath()).outputStream()).use { zip ->
            for (file in files) {
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        remover.remove()
    }
}
