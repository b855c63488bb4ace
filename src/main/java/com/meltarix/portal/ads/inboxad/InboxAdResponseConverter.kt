/*
 * Turns inbox ad responses downloaded for one account into InboxAdData rows. Each response is
 * checked on its own and can yield several rows. A complete response gives a full ad. A Google or
 * Criteo response gives a placeholder row, preceded by its fallback ad when that fallback is
 * complete. Fallback rows are flagged and hidden, and every row starts unread and undeleted. The
 * companion checks decide which of these paths a response takes.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.model.MessageType
import okhttp3.internal.toImmutableList

class InboxAdResponseConverter {

    /**
     * The three checks are independent, so one response can yield several rows. For example, a
     * Google response with content URL, sender and subject gives the full ad, then its valid
     * fallback if any, then the placeholder row. Any response that passes a check must have a
     * non-null position, or the !! throws and the whole conversion fails. An empty input returns
     * an empty list.
     */
    fun convertInboxAdResponses(inboxAdResponses: List<InboxAdResponse>, accountUuid: String): List<InboxAdData> {
        val convertedInboxAds = mutableListOf<InboxAdData>()

        for (inboxAdResponse: InboxAdResponse in inboxAdResponses) {
            if (isInvalidInboxAd(inboxAdResponse).not() && inboxAdResponse.contentUrl != null) {
                convertedInboxAds.add(convertInboxAdResponse(inboxAdResponse, accountUuid, position = inboxAdResponse.position!!))
            }
            if (isValidGoogleIBA(inboxAdResponse)) {
                convertedInboxAds.addAll(convertInboxAdResponse(inboxAdResponse, accountUuid, GOOGLE_PLACEHOLDER))
            }
            if (isValidCriteoIBA(inboxAdResponse)) {
                convertedInboxAds.addAll(convertInboxAdResponse(inboxAdResponse, accountUuid, CRITEO_PLACEHOLDER))
            }
        }
        return convertedInboxAds
    }

    private fun convertInboxAdResponse(
        inboxAdResponse: InboxAdResponse,
        accountUuid: String,
        isFallback: Boolean = false,
        position: Int
    ): InboxAdData {
        // The response's own position wins, and the parameter is used only when it is null, so a
        // fallback without a position takes its parent's position. Missing texts become empty
        // strings, and a missing expiry becomes 0.
        val position = inboxAdResponse.position ?: position
        val senderName = inboxAdResponse.sender ?: ""
        val subject = inboxAdResponse.subject ?: ""
        val preview = inboxAdResponse.preview ?: ""
        val promotext = inboxAdResponse.promotext ?: ""
        val messageTypeFromInbox = MessageType.fromInboxAdResponse(inboxAdResponse.type)
        val contentUrl = inboxAdResponse.contentUrl ?: ""
        val optOutUrl = inboxAdResponse.optoutUrl ?: ""
        val publishers = inboxAdResponse.targeting ?: emptyMap()
        val expiryTimestamp = inboxAdResponse.expiresAt?.time ?: 0
        val highUri = inboxAdResponse.icons?.highUri ?: ""
        val avatarIconUri = inboxAdResponse.icons?.avatarIconUri ?: ""
        val deleteUrl = inboxAdResponse.tracking?.deleteUrl ?: ""
        val displayUrls = inboxAdResponse.tracking?.displayUrls ?: emptyList<String>()
        val clickUrl = inboxAdResponse.tracking?.clickUrl ?: ""

        // isHidden copies isFallback, so fallback rows are stored hidden and regular rows visible.
        return InboxAdData(
            position = position,
            sender = senderName,
            subject = subject,
            preview = preview,
            promotext = promotext,
            type = messageTypeFromInbox,
            contentUrl = contentUrl,
            optoutUrl = optOutUrl,
            targeting = publishers,
            expiresAt = expiryTimestamp,
            iconUrl = highUri,
            avatarIconUri = avatarIconUri,
            deleteTrackingUrl = deleteUrl,
            displayTrackingUrl = displayUrls,
            clickTrackingUrl = clickUrl,
            isFallback = isFallback,
            isHidden = isFallback,
            isRead = false,
            isDeleted = false,
            accountUuid = accountUuid
        )
    }

    /**
     * Returns the fallback first, when it exists and passes the validity check, then the
     * placeholder row, as a read-only list of one or two entries.
     */
    private fun convertInboxAdResponse(inboxAdResponse: InboxAdResponse, accountUuid: String, placeHolder: String): List<InboxAdData> {
        return mutableListOf<InboxAdData>().apply {
            extractFallback(inboxAdResponse, accountUuid)?.run { add(this) }
            add(createInboxAdData(inboxAdResponse, accountUuid, placeHolder))
        }.toImmutableList()
    }

    /**
     * The placeholder text replaces sender, subject, preview, promo text and both icon fields.
     * URLs, targeting, expiry and type come from the response, and the position must be non-null.
     */
    private fun createInboxAdData(inboxAdResponse: InboxAdResponse, accountUuid: String, placeHolder: String): InboxAdData {
        val position = inboxAdResponse.position!!
        val messageTypeFromInbox = MessageType.fromInboxAdResponse(inboxAdResponse.type)
        val contentUrl = inboxAdResponse.contentUrl ?: ""
        val optOutUrl = inboxAdResponse.optoutUrl ?: ""
        val adTargetings = inboxAdResponse.targeting ?: emptyMap()
        val expiryTimestamp = inboxAdResponse.expiresAt?.time ?: 0
        val deleteUrl = inboxAdResponse.tracking?.deleteUrl ?: ""
        val displayUrls = inboxAdResponse.tracking?.displayUrls ?: emptyList<String>()
        val clickUrl = inboxAdResponse.tracking?.clickUrl ?: ""

        return InboxAdData(
            position = position,
            sender = placeHolder,
            subject = placeHolder,
            preview = placeHolder,
            promotext = placeHolder,
            type = messageTypeFromInbox,
            contentUrl = contentUrl,
            optoutUrl = optOutUrl,
            targeting = adTargetings,
            expiresAt = expiryTimestamp,
            iconUrl = placeHolder,
            avatarIconUri = placeHolder,
            deleteTrackingUrl = deleteUrl,
            displayTrackingUrl = displayUrls,
            clickTrackingUrl = clickUrl,
            isFallback = false,
            isHidden = false,
            isRead = false,
            isDeleted = false,
            accountUuid = accountUuid
        )
    }

    /**
     * The return inside run leaves this method directly, because run is inline. The parent's
     * position is read with !! even when the fallback has its own, so a parent without a position
     * throws here.
     */
    private fun extractFallback(inboxAdResponse: InboxAdResponse, accountUuid: String): InboxAdData? {
        inboxAdResponse.fallback?.run {
            if (isInvalidInboxAd(this).not()) {
                return convertInboxAdResponse(this, accountUuid, true, inboxAdResponse.position!!)
            }
        }
        return null
    }

    companion object {

        private const val GOOGLE_PLACEHOLDER = "Google"
        private const val CRITEO_PLACEHOLDER = "Criteo"

        /**
         * True when any of content URL, sender or subject is null or empty; fallbacks are judged
         * by the same check.
         */
        fun isInvalidInboxAd(inboxAdResponse: InboxAdResponse) =
            inboxAdResponse.contentUrl.isNullOrEmpty() || inboxAdResponse.sender.isNullOrEmpty() || inboxAdResponse.subject.isNullOrEmpty()

        /**
         * Only a non-empty content URL and the Google type are required; sender and subject may be
         * missing because the placeholder replaces them.
         */
        fun isValidGoogleIBA(inboxAdResponse: InboxAdResponse) =
            with(inboxAdResponse) { !contentUrl.isNullOrEmpty() && MessageType.GOOGLE == MessageType.fromInboxAdResponse(type) }

        fun isValidCriteoIBA(inboxAdResponse: InboxAdResponse) =
            with(inboxAdResponse) { !contentUrl.isNullOrEmpty() && MessageType.CRITEO == MessageType.fromInboxAdResponse(type) }

        /**
         * True only for the CHROMETAB and EMAIL_NEWS types; every other type gives false.
         */
        fun isExternalInboxAd(inboxAdResponse: InboxAdResponse) = when (MessageType.fromInboxAdResponse(inboxAdResponse.type)) {
            in arrayOf(MessageType.CHROMETAB, MessageType.EMAIL_NEWS) -> true
            else -> false
        }
    }
}
