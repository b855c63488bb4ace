package com.meltarix.portal.navigationDrawer

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import com.meltarix.portal.navigationDrawer.repo.DefaultNavigationDrawerRepo_Factory
import com.meltarix.portal.navigationDrawer.repo.NavigationDrawerRepo
import com.meltarix.portal.ui.main.FolderSelectedListenerProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

abstract class FolderListDrawerContent : Fragment(), NavigationDrawerContent {
    private lateinit var list: LinearLayout
    private var accountId = -333L
    private var selectedFolder: Folder = Folder.InvalidFolder
    private var folders: List<DrawerFolder> = emptyList()
    private var collecting: Job? = null

    protected abstract fun folders(repo: NavigationDrawerRepo, accountUuid: String): Flow<List<DrawerFolder>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountId = requireArguments().getLong(ARG_ACCOUNT_ID, -333L)
        selectedFolder = requireArguments().getParcelable(ARG_FOLDER) ?: Folder.InvalidFolder
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { list = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collect()
    }

    private fun collect() {
        collecting?.cancel()
        val component = ComponentProvider.getApplicationComponent()
        val uuid = component.preferences.getAccount(accountId)?.uuid
        // the unified account (-100) has no account of its own: its row is the inbox of all accounts
        if (uuid == null && accountId != -100L) return
        val repo = DefaultNavigationDrawerRepo_Factory.newInstance(component.mailDatabase, component.application, component.featureManager)
        collecting = viewLifecycleOwner.lifecycleScope.launch {
            (if (uuid == null) repo.observeUnifiedInboxFoldersFlow() else folders(repo, uuid)).collect {
                folders = it
                show()
            }
        }
    }

    private fun show() {
        list.removeAllViews()
        val padding = (16 * resources.displayMetrics.density).toInt()
        folders.forEach { folder ->
            list.addView(TextView(requireContext()).apply {
                text = if (folder.unreadCount > 0) "${folder.name}  ${folder.unreadCount}" else folder.name
                setPadding(padding * (1 + folder.depth), padding / 2, padding, padding / 2)
                setTypeface(null, if (folder.id == selectedFolder.folderId) Typeface.BOLD else Typeface.NORMAL)
                setOnClickListener { onFolderChosen(folder) }
            })
        }
    }

    private fun onFolderChosen(folder: DrawerFolder) {
        val host = activity as? HostActivityApi ?: return
        (host.currentMainFragment as? FolderSelectedListenerProvider)?.folderSelectedListener
            ?.onFolderSelected(accountId, Folder.withFolderId(folder.id, false), folder.type)
        host.closeDrawer()
    }

    override fun updateAccount(accountId: Long) {
        if (this.accountId == accountId) return
        this.accountId = accountId
        if (view != null) collect()
    }

    override fun updateFolder(folder: Folder) {
        selectedFolder = folder
        if (view != null) show()
    }

    protected companion object {
        const val ARG_ACCOUNT_ID = "NavigationDrawerFragment.AccountId"
        const val ARG_FOLDER = "NavigationDrawerFragment.Folder"
    }
}
