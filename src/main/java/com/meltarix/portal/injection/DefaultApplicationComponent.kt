package com.meltarix.portal.injection

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.manager.FeaturesConfigBlock
import com.meltarix.portal.manager.LoginWizardConfigBlock
import okhttp3.OkHttpClient
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import com.meltarix.portal.android.database.room.InboxAdDatabaseInjectionModule
import com.meltarix.portal.android.database.room.MailDatabaseInjectionModule
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper

/**
 * The hand-written implementation of [ApplicationComponent]. Each object that the code shares is
 * made once, on first use (the private `...Instance` values); the committed Dagger factories and members injectors are called where
 * they exist.
 */
class DefaultApplicationComponent(private val mailApplication: MailApplication) : ApplicationComponent {

    // host
    private val modulesManagerInstance by lazy { ModulesManager(emptyList()) }

    override fun getApplication(): Application = mailApplication

    override fun getMailApplication(): MailApplication = mailApplication

    override fun getModulesManager(): ModulesManager = modulesManagerInstance

    // mail storage
    private val preferencesInstance by lazy { Preferences(mailApplication) }
    private val mailDatabaseModule by lazy { MailDatabaseInjectionModule(mailApplication, object : DatabaseModuleAdapter {}) }
    private val mailDatabaseInstance by lazy { mailDatabaseModule.provideMailDatabase(mailDatabaseModule.provideContext()) }
    private val inboxAdDatabaseInstance by lazy { InboxAdDatabaseInjectionModule().provideInboxAdDatabase(mailApplication) }

    override fun getPreferences() = preferencesInstance

    override fun getMailDatabase() = mailDatabaseInstance

    override fun getMailDao() = mailDatabaseInstance.mailDao()

    override fun getFolderDao() = mailDatabaseInstance.folderDao()

    override fun getAttachmentDao() = mailDatabaseInstance.attachmentDao()

    override fun getInboxAdRoomDatabase() = inboxAdDatabaseInstance

    override fun getInboxAdDao() = inboxAdDatabaseInstance.inboxAdDao()

    // configuration and tracking
    private val configPreferences = dagger.Lazy<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(mailApplication) }
    private val configOkHttpClientInstance by lazy { OkHttpClient() }
    private val featuresConfigBlockInstance by lazy { FeaturesConfigBlock(configPreferences) }
    private val advertisementConfigBlockInstance by lazy { AdvertisementConfigBlock(configPreferences, mailApplication) }
    private val loginWizardConfigBlockInstance by lazy { LoginWizardConfigBlock(configPreferences) }
    private val configHandlerInstance by lazy {
        ConfigHandler(
            listOf(featuresConfigBlockInstance, advertisementConfigBlockInstance, loginWizardConfigBlockInstance),
            configPreferences
        )
    }
    private val configUpdaterInstance by lazy { ConfigUpdater(mailApplication, configHandlerInstance, configOkHttpClientInstance) }

    override fun getConfigUpdater(): ConfigUpdater = configUpdaterInstance

    override fun getConfigHandler(): ConfigHandler = configHandlerInstance

    override fun getFeaturesConfigBlock(): FeaturesConfigBlock = featuresConfigBlockInstance

    override fun getAdvertisementConfigBlock(): AdvertisementConfigBlock = advertisementConfigBlockInstance

    override fun getLoginWizardConfigBlock(): LoginWizardConfigBlock = loginWizardConfigBlockInstance

    // mail server
    private val tokenAuthenticatorProviderInstance by lazy { TokenAuthenticatorProvider(mailApplication) }
    private val mailCommunicatorProviderInstance by lazy {
        MailCommunicatorProvider(mailApplication, preferencesInstance, tokenAuthenticatorProviderInstance)
    }
    private val virtualFolderCountHelperInstance by lazy { VirtualFolderCountHelper(mailCommunicatorProviderInstance) }
    private val commandsProviderInstance by lazy { CommandsProvider(preferencesInstance, folderDao, mailDao, attachmentDao) }

    override fun getMailCommunicatorProvider() = mailCommunicatorProviderInstance

    override fun getTokenAuthenticatorProvider() = tokenAuthenticatorProviderInstance

    override fun getVirtualFolderCountHelper() = virtualFolderCountHelperInstance

    override fun getCommandsProvider() = commandsProviderInstance
}
