/*
 * Models what the external share content view can be in: loading, loaded with resources, waiting
 * for or rejecting a PIN, or one of several errors; ShareInfo and ExternalShareState bundle a
 * resource list with the share's expiry and access flags.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

sealed class ShareContentState {
    class LOADING(val isFirstLoad: Boolean) : ShareContentState()

    class LOADED(val resources: List<Resource>) : ShareContentState()

    object REQUIRE_PIN : ShareContentState()

    object WRONG_PIN : ShareContentState()

    sealed class ERROR : ShareContentState() {
        object EXPIRED_SHARE : ERROR()

        object CONNECTION_PROBLEM : ERROR()

        object NOT_FOUND_CONNECTED : ERROR()

        object NOT_FOUND : ERROR()

        object UNKNOWN : ERROR()
    }
}

data class ShareInfo(val expirationMillis: Long, val writable: Boolean, val isShareRoot: Boolean, val isExpanded: Boolean)

class ExternalShareState(val resources: List<Resource>, val shareInfo: ShareInfo)
