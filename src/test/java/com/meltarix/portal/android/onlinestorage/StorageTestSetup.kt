package com.meltarix.portal.android.onlinestorage

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.network.MailServerSetting
import com.meltarix.portal.testutil.signInOnScreen
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.mailserver.MailServer
import standin.onlinestorage.OnlineStorageServer

/**
 * A storage stand-in with one account, which the app signs in with on the sign-in screen (the mail
 * server stand-in names the storage as the account's endpoint), and helpers to wait for the screen.
 */
class StorageTestSetup(val login: String = "anna@example.com", withStorage: Boolean = true) {
    val server = OnlineStorageServer().apply { createAccount(login) }
    val context: Context = RuntimeEnvironment.getApplication()

    init {
        // FileProvider keeps each authority's roots for the process; every test here has its own data folder.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        MailServerSetting.setBaseUrl(context, mailServer.url)
        signIn(login, withStorage)
    }

    /** The post-login wizard that the last sign-in opened. */
    lateinit var wizardIntent: Intent

    /** Signs [address] in on the sign-in screen ([screen], if a tapped row started it); its mail account (made anew) has this storage when [withStorage]. */
    fun signIn(address: String, withStorage: Boolean = true, screen: Intent? = null): Account {
        mailServer.createAccount(address, PASSWORD).storageEndpoint = server.baseUrl.takeIf { withStorage }
        return signInOnScreen(address, PASSWORD, screen) { wizardIntent = it }
    }

    companion object {
        private const val PASSWORD = "secret"

        /** The mail server stand-in of the storage tests; each sign-in puts its account in anew. */
        val mailServer: MailServer by lazy { MailServer().start() }

        /** Selects the storage tab of the host (the mail tab is the first one). */
        fun showStorageTab(activity: com.meltarix.portal.ui.HostActivity) {
            val tabs = activity.binding.bottomNavigationLinearLayout
            tabs.selectedItemId = tabs.menu.getItem(tabs.menu.size() - 1).itemId
            ShadowLooper.idleMainLooper()
        }

        /** Runs the main looper until [condition] holds, while background work goes on. */
        fun waitFor(condition: () -> Boolean) {
            repeat(750) {
                ShadowLooper.idleMainLooper()
                if (condition()) return
                Thread.sleep(20)
            }
            fail("Condition not met in time")
        }

        /** Taps the row of the list that shows [name]. */
        fun clickRow(root: View, name: String) = row(root, name).itemView.performClick()

        /** Taps the icon of the row that shows [name], which selects it. */
        fun selectRow(root: View, name: String) = row(root, name).itemView.findViewById<View>(R.id.file_entry_icon).performClick()

        fun row(root: View, name: String): AbstractResourceViewHolder {
            val list = root.findViewById<RecyclerView>(android.R.id.list)
            return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as AbstractResourceViewHolder }
                .first { it.explorerItem?.name == name }
        }

        /** The texts shown under [view]. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
