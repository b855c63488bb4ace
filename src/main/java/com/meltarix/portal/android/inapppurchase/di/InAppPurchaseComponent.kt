package com.meltarix.portal.android.inapppurchase.di

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataFetcher
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase

class InAppPurchaseComponent(context: Context) {
    private val database by lazy { Room.databaseBuilder(context, ProductsDatabase::class.java, "iap_products.db").build() }
    private val playStoreDataFetcher by lazy { PlayStoreDataFetcher() }

    fun inject(api: InAppPurchaseApi) {
        api.database = database
        api.playStoreDataFetcher = playStoreDataFetcher
    }
}
