/*
 * Room DAO for raw rows, using only BaseDao's insert and update.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.RawEntity

@Dao
abstract class RawDao : BaseDao<RawEntity>()
