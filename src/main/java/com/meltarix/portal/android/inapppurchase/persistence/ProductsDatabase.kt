/*
 * Room schema for the purchase data: entry points, their products, and one tracking campaign per
 * entry point. ProductsDao loads an entry point together with its products, and EntryPointDao
 * loads its tracking row. The converter stores a product's skus list as one comma-joined string.
 */
package com.meltarix.portal.android.inapppurchase.persistence

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointWithProducts
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo

@Database(entities = [EntryPointEntity::class, ProductEntity::class, TrackingInfo::class], version = 1, exportSchema = false)
@TypeConverters(ProductsDatabase.Converters::class)
abstract class ProductsDatabase : RoomDatabase() {
    abstract fun productsDao(): ProductsDao

    abstract fun entryPointDao(): EntryPointDao

    @Dao
    interface ProductsDao {
        /**
         * Transaction makes the entry point query and the product query behind Relation read one
         * state. The result is null when no entry point has that name.
         */
        @Transaction
        @Query("SELECT * FROM entry_points WHERE name = :entryPointName")
        suspend fun getProductsForEntryPoint(entryPointName: String): EntryPointWithProducts?
    }

    @Dao
    interface EntryPointDao {
        @Query("SELECT * FROM tracking_info WHERE entryPointName = :entryPointName")
        suspend fun getTrackingInfoForEntryPoint(entryPointName: String): TrackingInfo?
    }

    class Converters {
        @TypeConverter
        fun fromList(skus: List<String>): String = skus.joinToString(",")

        /**
         * Empty parts are dropped: "" gives an empty list, and "a,,b" gives [a, b].
         */
        @TypeConverter
        fun toList(skus: String): List<String> = skus.split(',').filter { it.isNotEmpty() }
    }
}
