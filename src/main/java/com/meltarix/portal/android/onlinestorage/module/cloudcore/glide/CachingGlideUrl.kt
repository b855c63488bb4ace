/*
 * Wraps a URL for Glide with the header provider's headers plus the selected account's login name,
 * all fixed when the object is built, and gives it a cache key that ignores the query string.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

class CachingGlideUrl(headerProvider: HeaderProvider, url: String, private val size: Int) : GlideUrl(
    url,
    LazyHeaders.Builder().apply {
        headerProvider.headers.forEach { (name, value) -> addHeader(name, value) }
        /**
         * Without a selected account the account header is left out.
         */
        ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount?.let { addHeader(ACCOUNT_HEADER, it.loginName) }
    }.build(),
) {
    // The key is the URL up to the first '?', then '#' and the size: "path/thumb?t=1" at size 200
    // gives "path/thumb#200", so different query values share one entry per size.
    override fun getCacheKey(): String = toStringUrl().substringBefore('?') + "#" + size

    private companion object {
        const val ACCOUNT_HEADER = "X-Account"
    }
}
