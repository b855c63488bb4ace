/*
 * Keeps one set of results and one set of selected ids, and redraws both from them. reload
 * rebuilds the results from the database, drops selected ids that are no longer shown, and
 * redraws. toggle and the selector change selectedIds and redraw through showSelection. The action
 * mode exists only while something is selected, and ending it in any way clears the selection.
 * Menu actions, deletes and folder moves return through reload or closeActionModeIfOpen.
 */
package com.meltarix.portal.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.R
import com.meltarix.portal.ui.dialog.ChooseFolderDialogFragment
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions
import com.meltarix.portal.ui.maillist.view.MailListActionMode
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Searches the account's stored mails by subject and sender, or shows the mails that it was given.
 * A long press selects results for the mail list's action mode; a tap opens the mail.
 */
class SearchMailActivity : AppCompatActivity(), MailListActionMode, ChooseFolderDialogFragment.Callback {
    /**
     * Fetched on each use, so every DAO and preference access goes through the current application
     * component.
     */
    private val component get() = ComponentProvider.getApplicationComponent()
    /**
     * Falls back to -1 when the extra is missing, and that value is passed on unchanged to the
     * lookups.
     */
    private val accountId get() = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L)
    private val actions by lazy { ActionModeMenuActions() }
    /**
     * A linked set keeps the ids in the order they were selected. It lasts across reloads, but
     * only for ids that are still in the results.
     */
    private val selectedIds = linkedSetOf<Long>()
    private var results: List<MailEntity> = emptyList()
    private var actionMode: ActionMode? = null
    /**
     * Read-only view of the current action mode; it is null while nothing is selected.
     */
    val selectionActionMode: ActionMode? get() = actionMode
    lateinit var query: EditText
        private set
    lateinit var resultList: ListView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        query = EditText(this).apply { setHint(R.string.search_mail_hint) }
        resultList = ListView(this).apply {
            choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
            // While the action mode is open, a tap toggles the selection instead of opening the
            // mail. Positions index results, which matches the adapter that reload builds from it.
            setOnItemClickListener { _, _, position, _ -> if (actionMode != null) toggle(results[position]) else open(results[position]) }
            // A long press always toggles and returns true to consume the event, so no click
            // follows it.
            setOnItemLongClickListener { _, _, position, _ -> toggle(results[position]).let { true } }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            intent.getStringExtra(EXTRA_TITLE)?.let { title -> addView(TextView(this@SearchMailActivity).apply { text = title }) }
            // With a uid list the screen shows a fixed list without a query field. The field still
            // exists, and reload reads its empty text.
            if (!intent.hasExtra(EXTRA_MAIL_UIDS)) addView(query)
            addView(resultList)
        })
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit reloads, which runs the database queries synchronously on the UI thread.
            override fun afterTextChanged(s: Editable?) = reload()
        })
        // First load: with an empty query and no uid list, the results start empty.
        reload()
    }

    /** The results from the database, again after each action. */
    private fun reload() {
        val text = query.text.toString().trim()
        val account = component.preferences.getAccount(accountId)
        // With a uid list, its mails are used as returned, with no text or hidden filter.
        // Otherwise, and only for a known account with a non-empty query, every mail of every
        // folder of the account is scanned. A mail is kept when it is not hidden and its subject
        // or sender contains the text, ignoring case. For example, the query inv keeps the subject
        // Invoice; a null subject or sender counts as empty.
        results = intent.getStringArrayListExtra(EXTRA_MAIL_UIDS)?.let { component.mailDao.getMailsByRemoteUids(accountId, it) }
            ?: account?.takeIf { text.isNotEmpty() }?.let { component.folderDao.getAllByAccountSorted(it.uuid) }.orEmpty()
                .flatMap { component.mailDao.getMails(it.id) }
                .filter { mail -> mail.isHidden == 0 && listOf(mail.subject, mail.sender).any { it.orEmpty().contains(text, ignoreCase = true) } }
        // Newest first, whichever source the results came from.
        results = results.sortedByDescending { it.date }
        // Drops selections whose mail is gone, for example after a delete, so counts and menu
        // actions only see shown mails.
        selectedIds.retainAll(results.map { it.id }.toSet())
        // A new adapter is built on each reload. Rows show only the subject, or an empty text when
        // it is null, and the activated layout highlights checked rows.
        resultList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, results.map { it.subject.orEmpty() })
        showSelection()
    }

    /** The selection on the shown results and in the action mode; the results stay as they are. */
    private fun showSelection() {
        // Rows are checked by their position in results, so this must run after the adapter has
        // been set.
        results.forEachIndexed { position, mail -> resultList.setItemChecked(position, mail.id in selectedIds) }
        // The action mode's title is the number of selected mails, for example 3.
        actionMode?.title = selectedIds.size.toString()
        // Invalidating re-runs onPrepareActionMode, so the menu follows the current selection.
        actionMode?.invalidate()
    }

    private fun toggle(mail: MailEntity) {
        // remove returns false when the id was not selected, so this one line deselects or,
        // failing that, selects.
        if (!selectedIds.remove(mail.id)) selectedIds.add(mail.id)
        // The last deselection ends the action mode, and its callback then clears the state. The
        // first selection starts it.
        if (selectedIds.isEmpty()) actionMode?.finish()
        else if (actionMode == null) actionMode = startSupportActionMode(SelectionCallback())
        showSelection()
    }

    /**
     * The viewer gets the uids of all current results in their shown order, together with the
     * tapped mail's own ids.
     */
    private fun open(mail: MailEntity) = startActivity(
        Intent(this, MailViewActivity::class.java)
            .putExtra(MailViewActivity.CLICKED_MAIL_ID_KEY, mail.id)
            .putExtra(MailViewActivity.CLICKED_ACCOUNT_ID_KEY, accountId)
            .putExtra(MailViewActivity.FOLDER_ID_KEY, mail.folderId)
            .putStringArrayListExtra(MailViewActivity.UUID_LIST_KEY, ArrayList(results.map { it.remoteMailUid })),
    )

    /**
     * Recomputed from results on each access, in result order.
     */
    private val selected get() = results.filter { it.id in selectedIds }

    private val selector = object : MailSelectorInterface {
        override fun isEverySelectionInSpam() =
            selected.isNotEmpty() && selected.all { component.folderDao.getByIdNotSuspend(it.folderId)?.type == SPAM }
        override fun getSelectedCount() = selectedIds.size
        // Any single unread mail makes the selection count as unread, whereas starred needs every
        // selected mail to be starred.
        override fun isSelectionUnread() = selected.any { it.isUnread }
        override fun isSelectionStarred() = selected.isNotEmpty() && selected.all { it.isStarred }
        // With no results this is true.
        override fun allSelected() = results.all { it.id in selectedIds }
        override fun noneSelected() = selectedIds.isEmpty()
        override fun setAllSelected(selected: Boolean) {
            selectedIds.clear()
            if (selected) selectedIds.addAll(results.map { it.id })
            showSelection()
        }
        override fun getSelectedIds(): Set<Long> = selectedIds.toSet()
        // The ids are copied first, because closeActionModeIfOpen below clears selectedIds while
        // the delete may still be running.
        override fun deleteSelected() {
            val ids = selectedIds.toSet()
            lifecycleScope.launch {
                // The delete runs on the IO dispatcher. reload then runs back on the main thread,
                // and is skipped if the activity is destroyed first.
                withContext(Dispatchers.IO) { component.mailListModuleAdapter.deleteMails(SEARCH_FOLDER_TYPE, ids, accountId) }
                reload()
            }
            closeActionModeIfOpen(true)
        }
    }

    private inner class SelectionCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.mail_list_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The shared action-mode helper shows or hides menu items from the selector's answers,
            // treating the results as the search folder type.
            actions.prepareMenu(selector, accountId, SEARCH_FOLDER_TYPE, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean =
            actions.onSearchActionItemClicked(this@SearchMailActivity, selector, this@SearchMailActivity, accountId, item).also { reload() }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Runs for both finish() calls and a dismissal by the user, so the selection is always
            // cleared and the row checks are redrawn.
            actionMode = null
            selectedIds.clear()
            showSelection()
        }
    }

    override fun refreshActionMode() {
        actionMode?.invalidate()
        // Reloads as well, so results and menu reflect any change made elsewhere.
        reload()
    }

    override fun closeActionModeIfOpen(clearSelection: Boolean) {
        // Even when clearSelection is false, ending the mode clears the ids through
        // onDestroyActionMode.
        if (clearSelection) selectedIds.clear()
        actionMode?.finish()
    }

    override fun onFolderChosen(folderId: Long) {
        // Moves go through the persistent command queue, and no reload happens here, so moved
        // mails stay listed until the next reload.
        component.persistentCommandEnqueuer.moveMessages(selectedIds.toSet(), folderId)
        closeActionModeIfOpen(true)
    }

    companion object {
        private const val EXTRA_ACCOUNT_ID = "account_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_MAIL_UIDS = "mail_uids"
        /** The folder type that the action mode and its tracking take for search results. */
        private const val SEARCH_FOLDER_TYPE = 15
        /**
         * The folder type value that isEverySelectionInSpam compares against.
         */
        private const val SPAM = 5

        @JvmStatic
        fun newInstance(context: Context, accountId: Long): Intent =
            Intent(context, SearchMailActivity::class.java).putExtra(EXTRA_ACCOUNT_ID, accountId)

        /**
         * Builds on the first overload and adds a title line and a fixed uid list, which switches
         * the screen from searching to listing the given mails.
         */
        @JvmStatic
        fun newInstance(context: Context, title: String, mailUids: List<String>, accountId: Long): Intent =
            newInstance(context, accountId).putExtra(EXTRA_TITLE, title).putStringArrayListExtra(EXTRA_MAIL_UIDS, ArrayList(mailUids))
    }
}
