package com.vk.log.settings

/** The "key value" lines written at the top of a log file each time the logger starts. */
class HeaderFileBuilder {
    private val lines = StringBuilder()

    fun add(key: String, value: Any?) {
        lines.append(key).append(' ').append(value).append('\n')
    }

    fun build(): String = lines.toString()
}
