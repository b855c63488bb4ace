package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation

/** A place in the app that offers purchases. */
@Entity(tableName = "entry_points")
data class EntryPointEntity(@PrimaryKey val name: String)

/** An entry point with its products. */
data class EntryPointWithProducts(
    @Embedded val entryPoint: EntryPointEntity,
    @Relation(parentColumn = "name", entityColumn = "entryPointName", entity = ProductEntity::class)
    val productList: List<ProductWithDetails>?,
)

/** A product as the purchase screens show it. */
data class ProductWithDetails(@Embedded val productEntity: ProductEntity)

/** What the tracking of an entry point reports. */
@Entity(tableName = "tracking_info")
data class TrackingInfo(@PrimaryKey val entryPointName: String, val campaign: String)
