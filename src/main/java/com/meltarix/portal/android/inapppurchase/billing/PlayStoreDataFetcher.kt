package com.meltarix.portal.android.inapppurchase.billing

/**
 * What the user bought in the store. The store's billing service is not part of this build, so
 * it answers as for a user who bought nothing.
 */
class PlayStoreDataFetcher {
    suspend fun fetchPurchasedSkus(): List<String> = emptyList()
}
