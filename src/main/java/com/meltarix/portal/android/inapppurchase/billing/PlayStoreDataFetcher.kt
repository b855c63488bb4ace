package com.meltarix.portal.android.inapppurchase.billing

import standin.store.Store

class PlayStoreDataFetcher {
    suspend fun fetchPurchasedSkus(): List<String> = Store.purchasedSkus()
}
