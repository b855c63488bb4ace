package com.meltarix.portal.android.onlinestorage.monitoring

import android.content.Context
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.onlinestorage.monitoring.context.Category
import java.io.File
import java.util.UUID

/** The monitoring entries that wait to be sent, one JSON file each. */
class MonitoringLogStore(context: Context) {
    private val folder = File(context.filesDir, "monitoring")

    /** Stores an entry of the category with its context; returns the entry as sent. */
    @Throws(JsonProcessingException::class)
    fun add(context: Map<String, Any?>, category: Category): String {
        val entry = mapper.writeValueAsString(mapOf("category" to category, "context" to context))
        folder.mkdirs()
        // Written aside first, so that the sending never reads half an entry.
        val name = "${System.currentTimeMillis()}-${UUID.randomUUID()}"
        File(folder, "$name.tmp").apply { writeText(entry) }.renameTo(File(folder, "$name.json"))
        return entry
    }

    /** The files of the waiting entries, oldest first. */
    fun entries(): List<File> = folder.listFiles { file -> file.name.endsWith(".json") }?.sortedBy { it.name } ?: emptyList()

    private companion object {
        val mapper = ObjectMapper()
    }
}
