/*
 * Copies the boolean feature flags from a config's features section into shared preferences and
 * exposes one getter per flag. Every getter reads false until a config has stored that flag.
 * Unlike the advertisement block, writes go through apply, so the new values are visible in memory
 * at once while the disk write runs in the background. The key strings are file-private, so this
 * class is the only code here that reads or writes them.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences

import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument

import dagger.Lazy
import dagger.Reusable

import timber.log.Timber

/**
 * These strings are the stored preference names; renaming one makes its old value unreachable, and
 * the getter reads false until the next config arrives.
 */
private const val FEATURE_ATTACHMENT_PREVIEW = "feature.mail.view.attachment.preview"
private const val FEATURE_POST_AVISE = "feature.mail.post.avise"
private const val FEATURE_HIGHLIGHT_MODULE = "feature.highlight.module"
private const val FEATURE_BREAKING_NEWS_ALWAYS_SUBSCRIBED = "feature.breaking.news.always.subscribed"
private const val FEATURE_PDF_PREVIEW = "feature.mail.view.attachment.preview.pdf"
private const val FEATURE_ONE_INBOX = "feature.mail.one.inbox"
private const val FEATURE_IAP_UPSELLING = "feature.mail.iap.upselling"
private const val FEATURE_FORCE_APP_UPDATE = "feature.mail.update.forceAppUpdate"
private const val FEATURE_NEW_MAIL_LIST = "feature.mail.newMailList"
private const val FEATURE_SMART_FOLDER_API = "feature.mail.smartfolder.api"
private const val FEATURE_NEWSLETTER_WEBVIEW = "feature.mail.newsletter.webview"
private const val FEATURE_CRITEO_ADS = "feature.mail.criteo"

/**
 * Reusable lets Dagger share an instance, and each read goes through the Lazy preferences, so the
 * instance holds no other state.
 */
@Reusable
class FeaturesConfigBlock(
    val preferences: Lazy<SharedPreferences>
) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A document with no features section writes nothing, and earlier flags are kept.
        configDocument.features?.let { featuresJson ->
            with(preferences.get().edit()) {
                Timber.d("Got features settings configuration: %s", featuresJson.toString())

                putBoolean(FEATURE_ATTACHMENT_PREVIEW, featuresJson.attachmentPreview)
                putBoolean(FEATURE_POST_AVISE, featuresJson.postAviseEnabled)
                putBoolean(FEATURE_HIGHLIGHT_MODULE, featuresJson.highlightModule)
                putBoolean(
                    FEATURE_BREAKING_NEWS_ALWAYS_SUBSCRIBED,
                    featuresJson.breakingNewsAlwaysSubscribed
                )
                putBoolean(
                    FEATURE_PDF_PREVIEW,
                    featuresJson.pdfAttachmentPreview
                )
                putBoolean(FEATURE_ONE_INBOX, featuresJson.oneInbox)
                putBoolean(FEATURE_IAP_UPSELLING, featuresJson.iapUpselling)
                putBoolean(FEATURE_FORCE_APP_UPDATE, featuresJson.forceAppUpdate)
                putBoolean(FEATURE_NEW_MAIL_LIST, featuresJson.newMailList)
                putBoolean(FEATURE_SMART_FOLDER_API, featuresJson.smartFolderApi)
                putBoolean(FEATURE_NEWSLETTER_WEBVIEW, featuresJson.newsletterWebview)
                putBoolean(FEATURE_CRITEO_ADS, featuresJson.criteoAds)
                // apply updates the in-memory values at once, so the getters below see the new
                // flags immediately even before the disk write ends.
                apply()
            }
        }
    }

    /**
     * Every getter below defaults to false, so a flag stays off until a config has turned it on.
     */
    fun isAttachmentPreviewEnabled() =
        preferences.get().getBoolean(FEATURE_ATTACHMENT_PREVIEW, false)

    fun isPdfAttachmentPreviewEnabled() =
        preferences.get().getBoolean(FEATURE_PDF_PREVIEW, false)

    fun isPostAviseEnabled() =
        preferences.get().getBoolean(FEATURE_POST_AVISE, false)

    fun isHighlightModuleEnabled() =
        preferences.get().getBoolean(FEATURE_HIGHLIGHT_MODULE, false)

    fun isBreakingNewsAlwaysSubscribed() =
        preferences.get().getBoolean(
            FEATURE_BREAKING_NEWS_ALWAYS_SUBSCRIBED, false
        )

    fun isOneInboxEnabled() =
        preferences.get().getBoolean(FEATURE_ONE_INBOX, false)

    fun isIapUpsellingEnabled() =
        preferences.get().getBoolean(FEATURE_IAP_UPSELLING, false)

    fun isForceAppUpdateEnabled() =
        preferences.get().getBoolean(FEATURE_FORCE_APP_UPDATE, false)

    fun isNewMailListEnabled() =
        preferences.get().getBoolean(FEATURE_NEW_MAIL_LIST, false)

    fun isCriteoEnabled() =
        preferences.get().getBoolean(FEATURE_CRITEO_ADS, false)

    fun isNewsletterWebviewEnabled() =
        preferences.get().getBoolean(FEATURE_NEWSLETTER_WEBVIEW, false)

    fun isSmartFolderApiEnabled() =
        preferences.get().getBoolean(FEATURE_SMART_FOLDER_API, false)

    /**
     * Nothing is needed after persisting.
     */
    override fun postConfigHook() {
    }
}
