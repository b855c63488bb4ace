/*
 * Shows a Criteo native ad as one row of the mail list. bind takes the uuid and ad unit id from an
 * ad item or its placeholder and stores the item under that uuid. It then asks the loader carried
 * by the item for a cached ad: a hit is rendered into root_view, and a miss starts a load. The
 * holder passes itself to the loader as the InboxAdClickTracker, and trackAdClicked uses the
 * stored item to report a CLICK through the module adapter. The init block sets a Glide-backed
 * image loader on CriteoNativeLoader.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.criteo.publisher.advancednative.CriteoNativeLoader
import com.criteo.publisher.advancednative.ImageLoader
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader
import com.meltarix.portal.mail.maillist.ads.InboxAdClickTracker
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import java.net.URL

class CriteoInboxAdViewHolder(
    private val criteoAdView: View,
    private val mailListItemActions: MailListItemActions,
    private val mailListModuleAdapter: MailListModuleAdapter
) : RecyclerView.ViewHolder(criteoAdView), InboxAdClickTracker {

    /**
     * Maps ad uuid to the bound item so a click callback, which carries only the uuid, can be
     * tracked; binding the same uuid again replaces the entry.
     */
    private val criteoMailListItemMap = HashMap<String, MailListItem>()

    init {
        // This is called on the loader class rather than on an instance, so every new holder sets
        // it again, with an image loader tied to the application context and the target view.
        val appContext = criteoAdView.context.applicationContext
        CriteoNativeLoader.setImageLoader(object : ImageLoader {
            // Fetches the image into Glide's cache using the application context, so the request
            // is not tied to any view.
            override fun preload(imageUrl: URL) {
                Glide.with(appContext)
                    .load(GlideUrl(imageUrl))
                    .preload()
            }

            override fun loadImageInto(
                imageUrl: URL,
                imageView: ImageView,
                placeholder: Drawable?
            ) {
                // Glide.with(imageView) ties the request to the target view.
                Glide.with(imageView)
                    .load(GlideUrl(imageUrl))
                    .placeholder(placeholder)
                    .into(imageView)
            }
        })
    }

    /**
     * A null item does nothing; any type other than the two Criteo ad types throws.
     */
    fun bind(mail: MailListItem?) {
        mail?.let { item ->
            val (uuid, adUnitId) = when (item) {
                is MailListCriteoInboxAdItem -> listOf(item.uuid, item.adUnitId)
                is MailListCriteoInboxAdItemPlaceholder -> {
                    // A placeholder starts collapsed to zero height and is expanded below only if
                    // its ad is already cached.
                    hideView()
                    listOf(item.uuid, item.adUnitId)
                }
                else -> throw IllegalArgumentException("The type of mail list time is incorrect")
            }
            // Recorded before the cache lookup, so a load started below can already be matched to
            // this item when a click is reported.
            criteoMailListItemMap[uuid] = mail
            val criteoInboxAdLoader = getCriteoInboxAdLoader(item)
            // The cache is keyed by uuid, so a rebind of the same item reuses the ad instead of
            // loading it again.
            val cachedAd = criteoInboxAdLoader.getCached(uuid)
            if (cachedAd != null) {
                showView()
                // Clearing root_view before adding the newly rendered view means a recycled holder
                // never holds two ad views at once.
                val root = criteoAdView.findViewById<ConstraintLayout>(R.id.root_view)
                val adView = cachedAd.createNativeRenderedView(criteoAdView.context, root)
                root.removeAllViews()
                root.addView(adView)
                mailListItemActions.inboxAdDisplayed(item)
            } else {
                // On a miss the row keeps its current height, so a placeholder stays collapsed.
                criteoInboxAdLoader.loadAd(uuid, adUnitId, this)
            }
        }
    }

    /**
     * WRAP_CONTENT lets the row take the rendered ad's height.
     */
    private fun showView(): ViewGroup.LayoutParams {
        val layoutParams = criteoAdView.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        return layoutParams
    }

    private fun hideView(): ViewGroup.LayoutParams {
        val layoutParams = criteoAdView.layoutParams
        layoutParams.height = 0
        return layoutParams
    }

    /**
     * Each ad item carries its own loader, and the same type rule as bind applies.
     */
    private fun getCriteoInboxAdLoader(item: MailListItem): CriteoInboxAdLoader {
        return when (item) {
            is MailListCriteoInboxAdItem -> item.criteoInboxAdLoader
            is MailListCriteoInboxAdItemPlaceholder -> item.criteoInboxAdLoader
            else -> {
                throw IllegalArgumentException("The type of mail list time is incorrect")
            }
        }
    }

    /**
     * A uuid this holder never bound is ignored.
     */
    override fun trackAdClicked(uuid: String) {
        val item = criteoMailListItemMap[uuid]
        if (item != null) {
            mailListModuleAdapter.track(item, TrackerType.CLICK)
        }
    }

}
