/*
 * Room schema at version 3 with InboxAdData as its only table, exposing the one DAO that reads and
 * writes it.
 */
package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.entities.InboxAdData

@Database(entities = [InboxAdData::class], version = 3, exportSchema = false)
abstract class InboxAdRoomDatabase : RoomDatabase() {

    abstract fun inboxAdDao(): InboxAdDao
}
