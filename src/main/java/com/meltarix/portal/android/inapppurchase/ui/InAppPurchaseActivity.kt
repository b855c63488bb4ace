/*
 * Checks the intent's user id before building any layout. It then shows a title and, when a config
 * names one, the current free product, and loads the products in a coroutine. Every exit in this
 * class goes through finishWith, which sets RESULT_OK and puts the result's enum name in
 * EXTRA_RESULT, so the outcome lives in that extra.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.PeriodHelper
import com.meltarix.portal.android.inapppurchase.R
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataException
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract.Companion.EXTRA_ENTRY_POINT
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract.Companion.EXTRA_LOGIN_NAME
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract.Companion.EXTRA_RESULT
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract.Companion.EXTRA_SOURCE
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract.Companion.EXTRA_USER_ID
import kotlinx.coroutines.launch

/**
 * The purchase screen (ACTION_PURCHASE): the products that the product database holds for the
 * intent's entry point, each with a buy button. It answers with an [InAppPurchaseActivityResult].
 */
class InAppPurchaseActivity : AppCompatActivity() {
    private lateinit var content: LinearLayout
    /**
     * Created on first use, this status line is appended below whatever content holds at that
     * moment, normally the product list.
     */
    private val status by lazy { addText("") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This returns before any layout is set, so content stays uninitialized; finishWith does
        // not touch it.
        if (intent.getStringExtra(EXTRA_USER_ID).isNullOrEmpty()) return finishWith(InAppPurchaseActivityResult.ERROR_OBFUSCATED_USER_ID_EMPTY)
        // Converts 16 dp to pixels; at density 2.0 this is 32.
        val padding = (16 * resources.displayMetrics.density).toInt()
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        setContentView(ScrollView(this).apply { addView(content) })
        addText(getString(R.string.iap_purchase_title, intent.getStringExtra(EXTRA_LOGIN_NAME).orEmpty()))
        // Shows the current product from the first config whose freeProducts has an entry for the
        // intent's source.
        InAppPurchaseLibInitializer.iapConfigs.firstNotNullOfOrNull { it.freeProducts[intent.getStringExtra(EXTRA_SOURCE)] }
            ?.let { addText(getString(R.string.iap_current_product, it.title, it.description)) }
        lifecycleScope.launch {
            val products = InAppPurchaseApi.database.productsDao()
                .getProductsForEntryPoint(intent.getStringExtra(EXTRA_ENTRY_POINT).orEmpty())?.productList.orEmpty()
            // Both a missing entry point row and an entry point without products end here.
            if (products.isEmpty()) return@launch finishWith(InAppPurchaseActivityResult.ERROR_NO_PRODUCTS)
            products.forEach { showProduct(it.productEntity) }
        }
    }

    private fun showProduct(product: ProductEntity) {
        // For example, P1Y maps to YEAR before it becomes display text.
        val period = InAppPurchaseApi.convertPricingPeriodToString(this, PeriodHelper.toPricingPeriod(product.subscriptionPeriod))
        addText("${product.productId}\n${product.price}/$period")
        content.addView(Button(this).apply {
            setText(R.string.iap_buy)
            // Buys the first sku, or the product id when skus is empty.
            setOnClickListener { buy(product.skus.firstOrNull() ?: product.productId) }
        })
    }

    private fun buy(sku: String) = lifecycleScope.launch {
        val paid = try {
            InAppPurchaseApi.playStoreDataFetcher.purchase(sku)
        } catch (e: PlayStoreDataException) {
            return@launch finishWith(InAppPurchaseActivityResult.ERROR_EXCEPTION_THROWN)
        }
        // A purchase that does not end paid keeps the screen open with a note, so another button
        // can be tried.
        if (paid) finishWith(InAppPurchaseActivityResult.PURCHASE_SUCCESS) else status.setText(R.string.iap_not_purchased)
    }

    private fun addText(text: String) = TextView(this).also {
        it.text = text
        content.addView(it)
    }

    private fun finishWith(result: InAppPurchaseActivityResult) {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result.name))
        finish()
    }
}
