/*
 * Fills a Google native ad into one row of the mail list. The init block registers the headline,
 * body and advertiser text views with the NativeAdView before bind ever calls setNativeAd. bind
 * looks up a cached ad by the item's uuid. When it finds an ad that is not already shown, it fills
 * the text fields and the icon, hands the ad to the NativeAdView, expands the row and reports the
 * display. When the cache misses, bind asks the item's loader to load the ad instead. currentAd is
 * what lets a rebind with the same ad skip all of that work.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.GoogleInboxAdLoaderNew
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholderNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadge
import timber.log.Timber

class GoogleInboxAdViewHolder(
    private val nativeAdView: NativeAdView,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailListItemActions: MailListItemActions
) : RecyclerView.ViewHolder(nativeAdView) {

    /**
     * The last ad filled into the views; bind compares against it with != to avoid refilling and
     * re-reporting on each rebind.
     */
    private var currentAd: NativeAd? = null

    private val contactBadge: ContactBadge = nativeAdView.findViewById(R.id.contact_badge)

    /**
     * Size in pixels for both the fallback letter drawable and Glide's override, so the
     * placeholder and the loaded icon match.
     */
    private val contactBadgeSize =
        itemView.resources.getDimensionPixelSize(R.dimen.mail_list_contact_badge_size)

    init {
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.txt_ad_subject)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.txt_ad_body)
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.txt_ad_from)
    }

    /**
     * Accepts only the two Google ad item types and throws for any other; a null item does
     * nothing.
     */
    fun bind(mail: MailListItem?) {
        Timber.d("Bind Google Ad")
        mail?.let { item ->
            val (uuid, adUnitId) = when (item) {
                is MailListGoogleInboxAdItemNew -> listOf(item.uuid, item.adUnitId)
                is MailListGoogleInboxAdItemPlaceholderNew -> listOf(item.uuid, item.adUnitId)
                else -> throw IllegalArgumentException("The type of mail list time is incorrect")
            }
            val googleInboxAdLoader = getGoogleInboxAdLoader(item)
            val cachedAd = googleInboxAdLoader.getCached(uuid)
            // A placeholder whose ad is not loaded yet collapses to zero height. Populating a
            // different cached ad calls showView to expand it; the shown ad stays on a rebind.
            if (item is MailListGoogleInboxAdItemPlaceholderNew && cachedAd == null) {
                hideView()
            }

            if (cachedAd != null) {
                // A new or changed ad is filled field by field, and setNativeAd comes after the
                // text has been set.
                if (currentAd != cachedAd) {
                    currentAd = cachedAd
                    Timber.d("New Google Ad: $cachedAd")
                    (nativeAdView.headlineView as TextView).text = cachedAd.headline
                    handleBody(cachedAd)
                    handleAdvertiser(cachedAd)
                    handleIcon(cachedAd)
                    nativeAdView.setNativeAd(cachedAd)
                    showView()
                    mailListItemActions.inboxAdDisplayed(item)
                }
            } else {
                // On a miss nothing is filled here; a later bind shows the ad once getCached
                // returns it.
                googleInboxAdLoader.loadAd(uuid, adUnitId)
            }
            // The listener is set again on each bind so it captures the current item;
            // absoluteAdapterPosition is read when the click happens, not when the listener is
            // set.
            itemView.setOnClickListener {
                mailListItemActions.itemClicked(item, absoluteAdapterPosition)
            }
        }
    }

    private fun getGoogleInboxAdLoader(item: MailListItem): GoogleInboxAdLoaderNew {
        return when (item) {
            is MailListGoogleInboxAdItemNew -> item.googleInboxAdLoader
            is MailListGoogleInboxAdItemPlaceholderNew -> item.googleInboxAdLoader
            else -> {
                throw IllegalArgumentException("The type of mail list time is incorrect")
            }
        }
    }

    /**
     * When there is no advertiser name, "Google" is used, and that text also picks the badge
     * colour.
     */
    private fun handleIcon(nativeAd: NativeAd) {
        val text = nativeAd.advertiser ?: "Google"
        // Reads colorSurface from the theme and falls back to red if the attribute resolves to no
        // colour.
        val typedArray = nativeAdView.context.theme.obtainStyledAttributes(
            intArrayOf(R.attr.colorSurface)
        )
        val colorSurface = typedArray.getColor(
            0, Color.RED
        )
        // The TypedArray must be recycled after use.
        typedArray.recycle()
        // The letter drawable serves as the placeholder while the icon loads, as the error image
        // if loading fails, and as the image when the ad has no icon.
        val circleNanFallbackDrawable = contactBadgeHelper.generateCharacterDrawable(
            text,
            contactBadgeHelper.generateContactColor(text),
            colorSurface,
            contactBadgeSize
        )
        if (nativeAd.icon != null) {
            Glide.with(contactBadge.context.applicationContext)
                .load(nativeAd.icon!!.uri)
                .placeholder(circleNanFallbackDrawable)
                .error(circleNanFallbackDrawable)
                .override(contactBadgeSize)
                .circleCrop()
                .into(contactBadge.frontImage)
        } else {
            contactBadge.setFrontImageDrawable(circleNanFallbackDrawable)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space, so rows with and without an advertiser
     * keep the same layout.
     */
    private fun handleAdvertiser(unifiedNativeAd: NativeAd) {
        if (unifiedNativeAd.advertiser != null) {
            (nativeAdView.advertiserView as TextView).text = unifiedNativeAd.advertiser
            nativeAdView.advertiserView?.visibility = View.VISIBLE
        } else {
            nativeAdView.advertiserView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Same rule as handleAdvertiser: a missing body hides the view but keeps its space.
     */
    private fun handleBody(unifiedNativeAd: NativeAd) {
        if (unifiedNativeAd.body != null) {
            (nativeAdView.bodyView as TextView).text = unifiedNativeAd.body
            nativeAdView.bodyView?.visibility = View.VISIBLE
        } else {
            nativeAdView.bodyView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Assigning layoutParams back, rather than only mutating them, makes the view request a new
     * layout.
     */
    private fun showView() {
        val layoutParams = nativeAdView.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        nativeAdView.layoutParams = layoutParams
    }

    private fun hideView() {
        val layoutParams = nativeAdView.layoutParams
        layoutParams.height = 0
        nativeAdView.layoutParams = layoutParams
    }

}
