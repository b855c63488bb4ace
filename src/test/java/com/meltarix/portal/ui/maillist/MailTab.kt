package com.meltarix.portal.ui.maillist

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.account.Account
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.mail.maillist.view.MailListFragmentNew
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterNew
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.smartinbox.PermissionData
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.main.MainFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The mail tab as the tests drive it: the stand-in's account signed in, the host started, and the
 * list of the mail tab read back from its views.
 */
class MailTab(val fixture: MailServerFixture) {
    lateinit var account: Account
        private set
    lateinit var controller: ActivityController<HostActivity>
        private set
    val host: HostActivity get() = controller.get()
    val component get() = fixture.component

    fun signIn(): Account = fixture.signIn().also { account = it }

    /** Starts the host (by default as the launcher does) and waits until the list has a folder. */
    fun start(intent: Intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)): HostActivity {
        controller = Robolectric.buildActivity(HostActivity::class.java, intent).setup()
        waitFor { mainFragmentOrNull?.childFragmentManager?.fragments?.any { it is MailListFragmentNew && it.view != null } == true }
        return host
    }

    /** An intent that opens the folder of [type] of the signed-in account in the mail tab. */
    fun folderIntent(type: Int): Intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
        .putExtra(MailIntentResolver.EXTRA_ACCOUNT_ID, account.id)
        .putExtra(MailIntentResolver.EXTRA_FOLDER, Folder(folderId(type), false))

    fun folderId(type: Int) = fixture.folderId(account, type)

    private val mainFragmentOrNull: MainFragment?
        get() = host.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull()
    val mainFragment: MainFragment get() = mainFragmentOrNull!!
    val list: MailListFragmentNew
        get() = mainFragment.childFragmentManager.fragments.filterIsInstance<MailListFragmentNew>().last()
    val recycler: RecyclerView get() = list.requireView().findViewById(R.id.mail_list_recycler)
    val adapter: MailListAdapterNew get() = recycler.adapter as MailListAdapterNew
    val rows: List<MailListItem> get() = adapter.currentList
    val mails: List<MailListMailItemNew> get() = rows.filterIsInstance<MailListMailItemNew>()
    val subjects: List<String?> get() = mails.map { it.subject }

    /** Runs the main looper (and lays the list out) until [done] holds. */
    fun waitFor(done: () -> Boolean) = fixture.waitFor {
        runCatching { layout() }
        done()
    }

    fun waitForSubjects(vararg expected: String) = waitFor { subjects == expected.toList() }

    /** Measures and lays out the list, so that its rows have views. */
    fun layout() {
        val root = host.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, 480, HEIGHT)
    }

    /** The row view that shows the mail of [subject]. */
    fun rowOf(subject: String): View {
        layout()
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txt_subject)?.text?.toString() == subject }
    }

    fun textOf(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    /** The texts of all shown text views below [view]. */
    fun texts(view: View = host.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Scrolls the list from its top towards its end, as a finger does. */
    fun scrollToEnd() {
        recycler.scrollToPosition(0)
        layout()
        recycler.scrollBy(0, 100_000)
        layout()
    }

    /** Pulls the list down as a finger does; returns its swipe-refresh view. */
    fun pullToRefresh(): SwipeRefreshLayout {
        val swipeRefresh = list.requireView().findViewById<SwipeRefreshLayout>(R.id.mail_list_swipe_refresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipeRefresh
    }

    /**
     * Turns the smart inbox (and package tracking) of the account on as its settings screen does; the
     * account's categories follow.
     */
    fun turnOnSmartInbox(packageTracking: Boolean = false) {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val types = listOfNotNull(PermissionType.SI_SMART_INBOX, PermissionType.SI_TRACK_AND_TRACE.takeIf { packageTracking })
        types.forEach { component.smartInboxPermissionStore.uploadPermission(account.uuid, PermissionData(PermissionStatus.VALID, it)).blockingGet() }
    }

    fun serverMail(subject: String) = fixture.server.account(fixture.address).mails.single { it.subject == subject }

    fun storedMail(subject: String) = component.mailDao.getMails(folderId(0)).single { it.subject == subject }

    private companion object {
        const val HEIGHT = 900
    }
}
