/*
 * Room converters that store string maps as JSON objects and string lists as JSON arrays. Reading
 * back uses getString, so {"a":"b"} returns a map from a to b, and ["x"] returns a one-item list.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.TypeConverter
import org.json.JSONArray
import org.json.JSONObject

class InboxAdConverters {

    @TypeConverter
    fun fromMap(map: Map<String, String>): String = JSONObject(map).toString()

    @TypeConverter
    fun toMap(json: String): Map<String, String> =
        JSONObject(json).let { obj -> obj.keys().asSequence().associateWith { obj.getString(it) } }

    @TypeConverter
    fun fromList(list: List<String>): String = JSONArray(list).toString()

    @TypeConverter
    fun toList(json: String): List<String> = JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }
}
