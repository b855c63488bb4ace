package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.Entity

// one row per product and entry point: the store may offer a product at several entry points
@Entity(tableName = "products", primaryKeys = ["productId", "entryPointName"])
data class ProductEntity(
    val productId: String,
    val entryPointName: String,
    val skus: List<String>,
    val price: String,
    val subscriptionPeriod: String,
)
