package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val productId: String,
    val entryPointName: String,
    val skus: List<String>,
    val price: String,
    val subscriptionPeriod: String,
)
