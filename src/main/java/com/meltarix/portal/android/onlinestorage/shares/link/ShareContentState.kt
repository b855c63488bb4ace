package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/** What the share-link screen shows. */
sealed class ShareContentState {
    class LOADING(val isFirstLoad: Boolean) : ShareContentState()

    class LOADED(val resources: List<Resource>) : ShareContentState()

    object REQUIRE_PIN : ShareContentState()

    object WRONG_PIN : ShareContentState()

    sealed class ERROR : ShareContentState() {
        object EXPIRED_SHARE : ERROR()

        object CONNECTION_PROBLEM : ERROR()

        /** The link was connected to the account, but is gone. */
        object NOT_FOUND_CONNECTED : ERROR()

        object NOT_FOUND : ERROR()

        object UNKNOWN : ERROR()
    }
}

/** The link's expiry (-1: none) and write permission; [isShareRoot] is false for the placeholder of a subfolder. */
data class ShareInfo(val expirationMillis: Long, val writable: Boolean, val isShareRoot: Boolean, val isExpanded: Boolean)

/** A loaded folder of a share link. */
class ExternalShareState(val resources: List<Resource>, val shareInfo: ShareInfo)
