package com.meltarix.portal.android.onlinestorage.account

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.QuotaDefinition
import java.security.MessageDigest
import okhttp3.OkHttpClient

class OnlineStorageAccount(hostAccount: HostAccount, private val database: StorageDatabase, client: OkHttpClient) {

    val accountId = AccountId(hostAccount.uuid)

    val loginName: String = hostAccount.email

    val obfuscatedIapUserId: String? = MessageDigest.getInstance("SHA-256")
        .digest(hostAccount.uuid.toByteArray()).joinToString("") { "%02x".format(it) }

    val smartDriveCommunicator = SmartDriveCommunicator(hostAccount.storageEndpoint, accountId, loginName, database, client)

    val userAccountInfoManager = UserAccountInfoManager()

    val moduleAccountCapabilities = ModuleAccountCapabilities()

    inner class UserAccountInfoManager {
        fun getQuotaDefinition(type: Contract.QUOTA_TYPES, refresh: Boolean): QuotaDefinition? {
            if (refresh) smartDriveCommunicator.downloadUserInfosAndSystemFolders()
            return when (type) {
                Contract.QUOTA_TYPES.CONTENT_SIZE -> database.quota(accountId.toString())
            }
        }
    }

    class ModuleAccountCapabilities {
        fun upsellEnabled(): Boolean = true
    }
}
