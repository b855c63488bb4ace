package com.meltarix.portal.ui.foldermanagement

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.mail.R
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/** The folder of the mail list with its name; creates a folder beside it or renames it on the mail server. */
class FolderManagementActivity : AppCompatActivity(), EditFolderNameFragment.EditFolderNameCallback {
    private val component get() = ComponentProvider.getApplicationComponent()
    private val folderId get() = intent.getLongExtra(EXTRA_EDIT_FOLDER_ID, -1L)
    private val disposables = CompositeDisposable()
    private lateinit var folderName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        folderName = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(folderName)
            addView(button(R.string.folder_management_create_folder, -1L))
            addView(button(R.string.folder_management_rename_folder, folderId))
        })
        showFolderName()
    }

    private fun button(title: Int, editedFolderId: Long) = Button(this).apply {
        setText(title)
        setOnClickListener {
            EditFolderNameFragment.newInstance(BuildConfig.FLAVOR, getString(title), -1L, editedFolderId)
                .show(supportFragmentManager, EditFolderNameFragment.TAG)
        }
    }

    private fun showFolderName() {
        folderName.text = component.folderDao.getByIdNotSuspend(folderId)?.name.orEmpty()
    }

    override fun createFolder(folderName: String) = send(folderName) { communicator ->
        communicator.createFolder(folderName, null)
    }

    override fun renameFolder(folderId: Long, newName: String) = send(newName) { communicator ->
        communicator.renameFolder(component.folderDao.getFolder(folderId).remoteFolderUid, newName)
    }

    /** Refuses an empty name; else makes the server call and takes the server's folder tree in. */
    private fun send(name: String, call: (com.meltarix.portal.network.MailCommunicator) -> Response<Void>) {
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.folder_management_name_empty, Toast.LENGTH_LONG).show()
            return
        }
        val account = component.preferences.getAccount(intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L)) ?: return
        disposables.add(Completable.fromAction {
            check(call(component.mailCommunicatorProvider.getMailCommunicator(account.uuid)).isSuccessful) { "Folder refused" }
            component.mailFolderTreeRefresher.refreshFolders(account)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(::showFolderName) {
            Toast.makeText(this, R.string.folder_management_name_refused, Toast.LENGTH_LONG).show()
        })
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private companion object {
        const val EXTRA_ACCOUNT_ID = "FolderManagementActivity.accountId"
        const val EXTRA_EDIT_FOLDER_ID = "FolderManagementActivity.editFolderId"
    }
}
