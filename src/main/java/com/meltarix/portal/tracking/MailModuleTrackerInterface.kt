/*
 * Contract for tracking mail-module events: pull to refresh, tab selection, actions on sets of
 * mails, trusted-mail displays and reloads, plus the account and folder context.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

interface MailModuleTrackerInterface {
    fun onPullToRefresh()

    fun onTabSelected()

    /**
     * The short overload carries no extra labels; the long overload adds additionalLabels.
     */
    fun trackMailAction(trackerSection: HostTrackerSection, folderType: Int, mailIds: Set<Long>, accountId: Long)

    fun trackMailAction(
        trackerSection: HostTrackerSection,
        folderType: Int,
        mailIds: Set<Long>,
        accountId: Long,
        additionalLabels: String,
    )

    fun trackingTrustedMail(
        trustedLogoId: String,
        trustedSenderCheckId: String,
        section: HostTrackerSection,
        folderType: Int,
        accountId: Long,
    )

    fun onReload(accId: Long, folderId: Long)

    fun setAccountAndFolder(accountId: Long, folderId: Long)

    /**
     * Combines setting the account and folder with a tracking call.
     */
    fun setAccountAndFolderAndTrack(accountId: Long, folderId: Long)
}
