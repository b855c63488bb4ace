/*
 * Creates the purchase library's objects and hands them to InAppPurchaseApi through inject. The
 * products database lives only in memory, so its rows last as long as this component's database
 * object. A new component starts empty and fills itself again from the store. Both properties are
 * lazy and shared, so the callback and inject see the same fetcher.
 */
package com.meltarix.portal.android.inapppurchase.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataFetcher
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import standin.store.Store

class InAppPurchaseComponent(context: Context) {
    // the store's products of this run, taken in when the database is first opened
    private val database by lazy {
        Room.inMemoryDatabaseBuilder(context, ProductsDatabase::class.java).addCallback(object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Runs synchronously inside Room's onCreate, on whichever thread first opens the
                // database.
                val products = playStoreDataFetcher.fetchProducts()
                // distinct keeps the plain INSERT from repeating a primary key. For example, two
                // products at entry point "main" plus a campaign at "main" give one "main" row.
                val campaigns = Store.campaigns()
                (products.map { it.entryPoint } + campaigns.keys).distinct().forEach {
                    db.execSQL("INSERT INTO entry_points (name) VALUES (?)", arrayOf(it))
                }
                // OR REPLACE keeps the last row for a repeated pair of product and entry point.
                products.forEach {
                    db.execSQL(
                        "INSERT OR REPLACE INTO products (productId, entryPointName, skus, price, subscriptionPeriod) VALUES (?, ?, ?, ?, ?)",
                        arrayOf(it.productId, it.entryPoint, it.sku, it.price, it.period),
                    )
                }
                campaigns.forEach { (entryPoint, campaign) ->
                    db.execSQL("INSERT INTO tracking_info (entryPointName, campaign) VALUES (?, ?)", arrayOf(entryPoint, campaign))
                }
            }
        }).build()
    }
    private val playStoreDataFetcher by lazy { PlayStoreDataFetcher() }

    /**
     * Reading database here only builds the Room object; the fill waits until the first query
     * opens it.
     */
    fun inject(api: InAppPurchaseApi) {
        api.database = database
        api.playStoreDataFetcher = playStoreDataFetcher
    }
}
