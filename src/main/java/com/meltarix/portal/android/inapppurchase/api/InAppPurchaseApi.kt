/*
 * Answers two questions about in-app purchase entry points by combining product rows from a local
 * database with the SKUs the Play Store reports as already bought. The database and fetcher are
 * injected when the object is first initialized, and every public call reads through them.
 * Availability fetches the purchased SKUs first, then loads the entry point's products and
 * requires each product to still have something left to buy. The pricing call parses the stored
 * price strings into numbers to choose the lowest one, then formats that price with a localized
 * period label.
 */
package com.meltarix.portal.android.inapppurchase.api

import android.content.Context
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.PeriodHelper
import com.meltarix.portal.android.inapppurchase.R
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataException
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataFetcher
import com.meltarix.portal.android.inapppurchase.data.PricingPeriod
import com.meltarix.portal.android.inapppurchase.di.IAPScope
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductWithDetails
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo
import javax.inject.Inject
import timber.log.Timber

@Suppress("unused")
@IAPScope
object InAppPurchaseApi {

    @Inject
    internal lateinit var database: ProductsDatabase

    @Inject
    internal lateinit var playStoreDataFetcher: PlayStoreDataFetcher

    init {
        // Injection runs in the object's initializer, so both lateinit fields are set before any
        // function of the object can use them.
        InAppPurchaseLibInitializer.inAppPurchaseComponent.inject(this)
    }


    /**
     * CAN CALL ANYTIME, IN ONCREATE OF FRAGMENTS, ACTIVITIES etc.
     * Checks availability of Entry point
     */
    suspend fun isEntryPointAvailable(entryPointName: String): Boolean {
        // Only PlayStoreDataException is turned into false here; any other exception reaches the
        // caller.
        return try {
            val purchasedSkus = playStoreDataFetcher.fetchPurchasedSkus()
            val productWithEntryPoints =
                database.productsDao().getProductsForEntryPoint(entryPointName)
            if (productWithEntryPoints?.productList == null) {
                Timber.d("Cant IAP: product list is null, are you using withoutSuffix variant?")
                return false
            }
            // One product whose SKUs are all purchased makes the whole entry point unavailable,
            // while an empty product list skips the loop and returns true.
            for (product in productWithEntryPoints.productList) {
                if(!isValidProduct(product, purchasedSkus)) {
                    Timber.d("Cant IAP: contains invalid product")
                    return false
                }
            }
            true
        } catch (e: PlayStoreDataException) {
            Timber.i(e, "Cant IAP: couldn't get the SKUs")
            return false
        }
    }

    suspend fun getTrackingInfoForEntryPoint(entryPointName: String): TrackingInfo? {
        return database.entryPointDao().getTrackingInfoForEntryPoint(entryPointName)
    }

    // A product is valid when it has no SKUs or at least one of its SKUs is not purchased yet
    private fun isValidProduct(
        product: ProductWithDetails,
        purchasedSkus: List<String>
    ): Boolean {
        if(product.productEntity.skus.isEmpty())
            return true
        // Example: with skus [a, b] and purchased [a], b is unbought so the product is valid; with
        // purchased [a, b] every SKU matches and the result is false.
        product.productEntity.skus.forEach{ sku ->
            if(!purchasedSkus.contains(sku)) {
                return true
            }
        }
        return false
    }

    /**
     * CAN CALL ANYTIME, IN ONCREATE OF FRAGMENTS, ACTIVITIES etc.
     * Gets the cheapest pricing for entry point
     */
    suspend fun getCheapestPricingForEntryPoint(
        context: Context,
        entryPointName: String
    ):
            String {
        val productEntity = database.productsDao().getProductsForEntryPoint(entryPointName)
        // Blank prices rank as Double.MAX_VALUE, so they lose to any parsed price. The result has
        // the form price, slash, period label. When there is no product list, the function returns
        // an empty string.
        productEntity?.productList?.let { product_details ->
            val cheapest = product_details.minByOrNull { e ->
                e.productEntity.price.let {
                    if (it.isNotBlank()) {
                        getAmount(
                            it
                        ).trim().toDouble()
                    } else Double.MAX_VALUE
                }
            } ?: product_details.first()
            return "${cheapest.productEntity.price}/${convertPricingPeriodToString(context, PeriodHelper.toPricingPeriod(cheapest.productEntity.subscriptionPeriod))}"
        }
        return ""
    }

    internal fun convertPricingPeriodToString(
        context: Context,
        pricingPeriod: PricingPeriod
    ): String {
        // The when has no else branch, so it must cover every PricingPeriod value, and a new value
        // needs its own branch here.
        return when (pricingPeriod) {
            PricingPeriod.WEEK -> {
                "${context.getString(R.string.iap_week)}"
            }
            PricingPeriod.WEEKS_4 -> {
                "4 ${context.getString(R.string.iap_weeks)}"
            }
            PricingPeriod.MONTH -> {
                "${context.getString(R.string.iap_month)}"
            }
            PricingPeriod.YEAR -> {
                "${context.getString(R.string.iap_year)}"
            }
            PricingPeriod.MONTH_3 -> {
                "3 ${context.getString(R.string.iap_months)}"
            }
            PricingPeriod.MONTH_6 -> {
                "6 ${context.getString(R.string.iap_months)}"
            }
        }
    }

    /**
     * Keeps the span from the first digit to the last digit, drops any other characters and turns
     * commas into dots. For example, "US$ 4,99" gives "4,99" after the filter and "4.99" after the
     * replace.
     */
    private fun getAmount(amount: String): String {
        val start = amount.indexOfFirst { it.isDigit() }
        val end = amount.indexOfLast { it.isDigit() }
        return (amount.substring(start, end + 1).filter { it.isDigit() || it == '.' || it == ',' }).replace(
            ',',
            '.'
        )
    }

}
