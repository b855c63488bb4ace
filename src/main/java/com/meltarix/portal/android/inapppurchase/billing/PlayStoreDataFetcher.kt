package com.meltarix.portal.android.inapppurchase.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import standin.store.Store

class PlayStoreDataFetcher {
    suspend fun fetchPurchasedSkus(): List<String> = Store.purchasedSkus()

    fun fetchProducts(): List<Store.Product> = Store.products()

    /** Runs the store's purchase flow for [sku]; true when it ends paid. */
    suspend fun purchase(sku: String): Boolean = withContext(Dispatchers.IO) { Store.purchase(sku) }
}
