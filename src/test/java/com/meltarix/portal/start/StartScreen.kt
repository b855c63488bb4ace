/*
 * Boots the app under Robolectric with local configuration, tracking, mail, storage and monitoring
 * servers, launches the activity the package manager reports as the launcher, prints its visible
 * texts and saves a PNG screenshot. StartApplication.onCreate seeds those servers and points the
 * app's settings at them before calling super.onCreate, then signs in, syncs folders and adds
 * storage files so the first screen has data. The companion holds the servers lazily, so each
 * starts on first access inside onCreate and is shared for the rest of the run. start relies on
 * Robolectric having already created StartApplication, as the Config annotation requests.
 */
package com.meltarix.portal.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.MailApplication
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailServerSetting
import com.meltarix.portal.standin.ConfigurationServer
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import org.junit.Test
import standin.onlinestorage.OnlineStorageServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.mailserver.MailServer
import standin.monitoring.MonitoringEndpoint
import standin.store.Store
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start (README): runs the launcher activity that the manifest names under
 * Robolectric, prints the texts on its screen and writes a screenshot to target/start-screen.png.
 * Not part of the test run (its name does not match Surefire's test patterns).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi", application = StartScreen.StartApplication::class)
class StartScreen {

    /** The app as the start command runs it: the stand-ins run and the settings point at them before it starts. */
    class StartApplication : MailApplication() {
        /**
         * Order matters here: documents, URLs and mail data are put in place before
         * super.onCreate, while the sign-in, sync and promotional message come after it because
         * they go through the component that ComponentProvider returns.
         */
        override fun onCreate() {
            // configuration and tracking
            configurationServer.putDocument(
                ConfigUpdater.CONFIGURATION_NAME,
                """{"features":{"oneInbox":true,"iapUpsell":true},"advertisement":{"inboxAd":{"googleInboxAdEnabled":true}}}"""
            )
            // Reading configurationServer.baseUrl and trackingEndpoint.baseUrl here is what first
            // starts those two lazy servers.
            RemoteEndpoints.setUrls(this, configurationServer.baseUrl, trackingEndpoint.baseUrl)
            // mail server: one account with a few mails; the app signs in to it
            mailServer.createAccount(MAIL_ADDRESS, MAIL_PASSWORD, "Anna").storageEndpoint = storageServer.baseUrl
            // Each mail gets internalDate base + index × 60 000 ms, so the three are one minute
            // apart; Invoice, at index 2, is latest at base + 120 000.
            listOf("Welcome" to "Your new mailbox is ready.", "Team lunch" to "Friday at noon?", "Invoice" to "Attached.")
                .forEachIndexed { i, (subject, text) ->
                    mailServer.deliverMail(MAIL_ADDRESS, subject, text, from = "team@example.org", internalDate = 1_700_000_000_000 + i * 60_000L)
                }
            // The mail base URL has to be set before AccountSetupCommand below contacts the
            // server.
            MailServerSetting.setBaseUrl(this, mailServer.url)
            // online storage
            configurationServer.putDocument(AppConfigurationType.NAME, """{"monitoringConfiguration":{"isMonitoringEnabled":true}}""")
            MonitoringConfig(this).serverUrl = monitoringEndpoint.baseUrl
            // the store: the products of the purchase screens' entry points
            listOf("mail_nav_drawer", "mail_swipe_to_delete", "mail_quota_notification", "cloud_drawer_banner").forEach {
                // All four entry points get the same product and SKU, so a purchase screen finds
                // an offer whichever of them opened it.
                Store.addProduct(it, "adfree", "sku.adfree", "2,99 €", "P1M")
            }
            super.onCreate()
            // Creates the account against the mail server; its id feeds the refresher and its uuid
            // the promotional message below.
            val account = AccountSetupCommand(MAIL_ADDRESS, MAIL_PASSWORD).doCommand()
            val component = ComponentProvider.getApplicationComponent()
            // Runs a folder sync for the new account so the launcher screen has folders to show;
            // the other arguments are passed as they stand.
            component.mailRefresherProvider.getRefresher(account.id, -300, 7, true, false).syncFolders()
            println("=== signed in to the mail server stand-in at ${mailServer.url} as $MAIL_ADDRESS, password $MAIL_PASSWORD ===")
            // promotional-message library: one message for the inbox
            component.mailListModuleAdapter.getPclProvider().addMessage(
                PCLMessage("welcome-offer", account.uuid, "MAIL_LIST", "More space", "Get 50 GB for your mails", "Show me", "https://example.org/offer")
            )
            // online storage: a few folders and files for the signed-in account
            component.preferences.defaultAccount?.let { signedIn ->
                storageServer.createAccount(signedIn.email)
                // Files are stored under the default account's address, and nothing is stored when
                // there is no default account.
                storageServer.putFile(signedIn.email, "Documents/Offer.txt", "The offer as discussed.".toByteArray(), "text/plain")
                // An empty .keep file gives the storage a nested Photos/Holidays folder without
                // real content.
                storageServer.putFile(signedIn.email, "Photos/Holidays/.keep", ByteArray(0))
                storageServer.putFile(signedIn.email, "Notes.txt", "Buy milk".toByteArray(), "text/plain")
            }
        }
    }

    companion object {
        /**
         * Each lazy server is created on first access, which happens inside onCreate, and the same
         * instance is then reused for the rest of the process.
         */
        val configurationServer: ConfigurationServer by lazy { ConfigurationServer.start() }
        val trackingEndpoint: TrackingEndpoint by lazy { TrackingEndpoint.start() }
        val mailServer: MailServer by lazy { MailServer().start() }
        const val MAIL_ADDRESS = "anna@example.org"
        const val MAIL_PASSWORD = "secret"
        val storageServer: OnlineStorageServer by lazy { OnlineStorageServer() }
        val monitoringEndpoint: MonitoringEndpoint by lazy { MonitoringEndpoint() }
    }

    @Test
    fun start() {
        // This is the StartApplication named in the Config annotation, already created, so all
        // seeding above has run.
        val app = RuntimeEnvironment.getApplication()
        // The launcher is looked up from the manifest instead of named, so the screen follows
        // whatever the manifest declares; !! ends the run if there is no launch intent.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup drives the activity through create, start, resume and visible; use closes the
        // controller once the screenshot is written.
        Robolectric.buildActivity(activityClass, launch).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            val root = controller.get().window.decorView
            println("=== ${activityClass.simpleName}: texts on the screen ===")
            printTexts(root)
            // The bitmap takes the decor view's laid-out size; the qualifiers give 400 by 780 dp
            // at xhdpi's factor of 2, which is 800 by 1560 pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start-screen.png")
            // PNG is lossless, so the quality value has no effect; the relative path resolves
            // against the working directory, and FileOutputStream throws if the target directory
            // does not exist.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== screenshot: ${file.absolutePath} ===")
        }
    }

    /**
     * Depth-first walk that prints non-blank texts in child order; isShown is false for a view
     * under any hidden ancestor, so a hidden view cuts off its whole subtree.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
