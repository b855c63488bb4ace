/*
 * Room insert and update for any entity. A conflicting insert is skipped and returns -1, and
 * update matches rows by primary key.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

abstract class BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(entity: T): Long

    @Update
    abstract fun update(entity: T)
}
