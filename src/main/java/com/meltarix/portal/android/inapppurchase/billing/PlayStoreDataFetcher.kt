package com.meltarix.portal.android.inapppurchase.billing

class PlayStoreDataFetcher {
    suspend fun fetchPurchasedSkus(): List<String> = emptyList()
}
