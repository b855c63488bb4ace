/*
 * level holds the parent folder id of the rows on screen. showLevel cancels the previous
 * collection and collects the DAO's flow for the new level, and each emission rebuilds the title
 * and the rows through showFolders. The create and rename buttons open EditFolderNameFragment,
 * which calls back createFolder or renameFolder. send runs the server call and then the folder
 * tree refresh on the IO scheduler and shows a toast on failure. Pending calls are disposed in
 * onDestroy.
 */
package com.meltarix.portal.ui.foldermanagement

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.database.room.entities.FolderManagementEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.mail.R
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * The account's folders one level at a time, with their subfolder counts, starting at the level of
 * the mail list's folder. A folder with subfolders opens their level, back goes up a level. It
 * creates a folder on the shown level or renames an own folder on the mail server.
 */
class FolderManagementActivity : AppCompatActivity(), EditFolderNameFragment.EditFolderNameCallback {
    /**
     * The component is fetched from ComponentProvider on every access.
     */
    private val component get() = ComponentProvider.getApplicationComponent()
    private val folderDao get() = component.folderDao
    /**
     * The account is looked up once, on first use, and a missing extra gives -1. A null account
     * makes showLevel and send return without doing anything.
     */
    private val account by lazy { component.preferences.getAccount(intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L)) }
    private val disposables = CompositeDisposable()
    private lateinit var levelName: TextView
    private lateinit var folderRows: LinearLayout
    private var level = TOP_LEVEL
    private var levelJob: Job? = null
    /**
     * Starts disabled. showLevel enables it below the top, and back then shows the level of the
     * current level's parent.
     */
    private val upOneLevel = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showLevel(folderDao.getFolder(level).parentFolderId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        levelName = TextView(this).apply { textSize = 20f }
        folderRows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(levelName)
                addView(folderRows)
                // The create button passes -1 as the edited folder id. Rename buttons pass the
                // folder's own id.
                addView(button(R.string.folder_management_create_folder, -1L))
            })
        })
        // Tied to this activity's lifecycle, so the callback goes away with the activity.
        onBackPressedDispatcher.addCallback(this, upOneLevel)
        // Starts at the parent of the folder given in the extra, so that folder appears among the
        // rows. An absent or unknown folder starts at the top level.
        showLevel(folderDao.getByIdNotSuspend(intent.getLongExtra(EXTRA_EDIT_FOLDER_ID, -1L))?.parentFolderId ?: TOP_LEVEL)
    }

    private fun button(title: Int, editedFolderId: Long) = Button(this).apply {
        setText(title)
        setOnClickListener {
            EditFolderNameFragment.newInstance(BuildConfig.FLAVOR, getString(title), level, editedFolderId)
                .show(supportFragmentManager, EditFolderNameFragment.TAG)
        }
    }

    private fun showLevel(parentFolderId: Long) {
        // level and the back state change before the account check, so they update even when no
        // account is found.
        level = parentFolderId
        upOneLevel.isEnabled = parentFolderId != TOP_LEVEL
        // Cancelling the previous job stops an older level's flow from overwriting the rows.
        levelJob?.cancel()
        val accountUuid = account?.uuid ?: return
        levelJob = lifecycleScope.launch {
            // Only non-smart-inbox folder types are listed, and every emission redraws the level.
            folderDao.getFoldersWithCount(accountUuid, parentFolderId, FolderTypes.getNonSmartInboxFolderTypes()).collect(::showFolders)
        }
    }

    private fun showFolders(folders: List<FolderManagementEntity>) {
        // The top level shows the plain title. Deeper levels show the parent folder's name and its
        // subfolder count.
        levelName.text = if (level == TOP_LEVEL) {
            getString(R.string.folder_management_title)
        } else {
            "${folderDao.getFolder(level).name}: ${subfolders(folderDao.getByIdWithSubFolderCount(level).subFoldersCount)}"
        }
        // The rows are cleared and rebuilt from each new list.
        folderRows.removeAllViews()
        folders.forEach { folder ->
            folderRows.addView(LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(TextView(context).apply {
                    text = "${folder.name}\n${subfolders(folder.subFoldersCount)}"
                    // Only folders that have subfolders can be tapped to open their level.
                    if (folder.subFoldersCount > 0) setOnClickListener { showLevel(folder.id!!) }
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                // Only folders of type OWN_FOLDER get a rename button.
                if (folder.type == OWN_FOLDER) addView(button(R.string.folder_management_rename_folder, folder.id!!))
            })
        }
    }

    /**
     * The count both selects the plural form and fills it in. For example, 1 gives the singular
     * text and 3 gives the plural text showing 3.
     */
    private fun subfolders(count: Int) = resources.getQuantityString(R.plurals.folder_management_subfolders, count, count)

    override fun createFolder(folderName: String) {
        // The level is captured now, so a later change of level does not move the new folder.
        val parentFolderId = level
        send(folderName) { communicator ->
            communicator.createFolder(folderName, if (parentFolderId == TOP_LEVEL) null else folderDao.getFolder(parentFolderId).remoteFolderUid)
        }
    }

    override fun renameFolder(folderId: Long, newName: String) = send(newName) { communicator ->
        communicator.renameFolder(folderDao.getFolder(folderId).remoteFolderUid, newName)
    }

    /** Refuses an empty name; else makes the server call and takes the server's folder tree in. */
    private fun send(name: String, call: (com.meltarix.portal.network.MailCommunicator) -> Response<Void>) {
        // An empty name only shows a toast and sends nothing to the server.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.folder_management_name_empty, Toast.LENGTH_LONG).show()
            return
        }
        val account = account ?: return
        disposables.add(Completable.fromAction {
            // An unsuccessful response makes check throw, which reaches the error handler. The
            // folder tree is refreshed only after the call succeeds.
            check(call(component.mailCommunicatorProvider.getMailCommunicator(account.uuid)).isSuccessful) { "Folder refused" }
            component.mailFolderTreeRefresher.refreshFolders(account)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({}) {
            Toast.makeText(this, R.string.folder_management_name_refused, Toast.LENGTH_LONG).show()
        })
    }

    override fun onDestroy() {
        // Disposing stops delivery of results from calls still in flight.
        disposables.dispose()
        super.onDestroy()
    }

    private companion object {
        const val EXTRA_ACCOUNT_ID = "FolderManagementActivity.accountId"
        const val EXTRA_EDIT_FOLDER_ID = "FolderManagementActivity.editFolderId"
        /**
         * -1 stands for "no parent", which is the top level.
         */
        const val TOP_LEVEL = -1L
        const val OWN_FOLDER = 7
    }
}
