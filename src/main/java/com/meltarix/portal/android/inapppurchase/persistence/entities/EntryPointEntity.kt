/*
 * Holds the entry point, product relation and tracking tables. EntryPointWithProducts gathers the
 * products whose entryPointName equals the entry point's name, each wrapped as ProductWithDetails.
 * TrackingInfo holds one campaign per entry point.
 */
package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation

@Entity(tableName = "entry_points")
data class EntryPointEntity(@PrimaryKey val name: String)

data class EntryPointWithProducts(
    @Embedded val entryPoint: EntryPointEntity,
    @Relation(parentColumn = "name", entityColumn = "entryPointName", entity = ProductEntity::class)
    val productList: List<ProductWithDetails>?,
)

data class ProductWithDetails(@Embedded val productEntity: ProductEntity)

@Entity(tableName = "tracking_info")
data class TrackingInfo(@PrimaryKey val entryPointName: String, val campaign: String)
