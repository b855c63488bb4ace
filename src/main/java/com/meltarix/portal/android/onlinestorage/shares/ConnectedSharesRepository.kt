/*
 * Keeps the connected-share records on the server in step with share actions. Calls that take an
 * account id look that account up among all accounts and throw SmartDriveException when none
 * matches. Checks and deletes by share hash scan the connected shares of every account instead.
 */
package com.meltarix.portal.android.onlinestorage.shares

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContext

class ConnectedSharesRepository(private val accountManager: OnlineStorageAccountManager) {

    fun createOrUpdateConnectedShare(accountId: AccountId, context: ExternalShareContext, shareResponse: ResponseInfo) {
        // Uses only the first share in the response. When there is none, a null expiration is
        // passed.
        val share = shareResponse.share?.share?.firstOrNull()
        account(accountId).smartDriveCommunicator.connectShare(context.ownerId, context.shareHash, share?.expirationMillis)
    }

    fun updateConnectedShareOnError(accountId: AccountId, context: ExternalShareContext, hasPin: Boolean?, expiration: Long? = null): Boolean =
        account(accountId).smartDriveCommunicator.updateConnectedShare(context.shareHash, hasPin, expiration)

    /**
     * True if any account has the hash connected; false when there are no accounts.
     */
    fun isShareConnected(context: ExternalShareContext): Boolean =
        accountManager.listOfAccounts.any { context.shareHash in it.smartDriveCommunicator.getConnectedShares() }

    /**
     * Disconnects the hash from every account that has it, so a hash connected to two accounts is
     * removed from both.
     */
    fun deleteShare(shareHash: String) = accountManager.listOfAccounts.forEach { account ->
        if (shareHash in account.smartDriveCommunicator.getConnectedShares()) account.smartDriveCommunicator.disconnectShare(shareHash)
    }

    /**
     * Matches by AccountId equality. Throws GENERAL when no listed account has that id.
     */
    private fun account(accountId: AccountId): OnlineStorageAccount = accountManager.listOfAccounts.firstOrNull { it.accountId == accountId }
        ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account $accountId")
}
