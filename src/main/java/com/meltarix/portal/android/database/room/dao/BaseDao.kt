package com.meltarix.portal.android.database.room.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/** Insert and update for one entity type. insert returns -1 when the row exists already. */
abstract class BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(entity: T): Long

    @Update
    abstract fun update(entity: T)
}
