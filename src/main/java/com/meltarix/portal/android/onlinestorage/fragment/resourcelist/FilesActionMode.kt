/*
 * Drives a contextual action bar from a selection tracker. initializeActionModeListener must be
 * called to observe the selection. Each change then calls onSelectionChanged and updateActionMode,
 * which starts the mode on the first selection, refreshes it while items stay selected, and
 * finishes it when none remain. Menu items are shown according to the callback flags, the
 * selection count and whether the shown folder is trash. Share opens the sharing picker, other
 * clicks go to Action, and ending the mode clears the selection.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker

class FilesActionMode<T>(
    private val activityProvider: ActivityProvider,
    private val selectionTracker: CloudSelectionTracker<T>,
    @Suppress("UNUSED_PARAMETER") tracker: Tracker,
    currentResourceId: String,
    private val callback: Callback<T>,
    private val action: Action<T>,
) : ActionMode.Callback {

    fun interface ActivityProvider {
        fun getActivity(): Activity?
    }

    interface Callback<T> {
        fun isSelectAllOptionEnabled(): Boolean

        fun isOpenInFolderOptionEnabled(): Boolean

        fun isCopyAndMoveEnabled(): Boolean

        fun isDownloadOptionEnabled(): Boolean

        fun isRenameAndDeleteEnabled(): Boolean

        fun isSharingEnabled(): Boolean

        fun onStartActionMode()

        fun onFinishActionMode(inActionMode: Boolean)

        fun onSelectionChanged()
    }

    interface Action<T> {
        fun onMenuItemClick(item: MenuItem): Boolean
    }

    /**
     * This is non-null only between a successful start and onDestroyActionMode.
     */
    private var actionMode: ActionMode? = null

    /**
     * Fixed at construction by comparing the shown folder id with the trash alias.
     */
    private val inTrash = currentResourceId == SmartDriveCommunicator.getAliases().trash

    fun initializeActionModeListener() = selectionTracker.addObserver {
        callback.onSelectionChanged()
        updateActionMode()
    }

    fun selectAllItems() = selectionTracker.selectAll()

    fun updateActionMode() {
        val mode = actionMode
        when {
            // The mode starts only when none is running. If the activity is missing or not an
            // AppCompatActivity, actionMode stays null and the next change tries again.
            selectionTracker.hasSelection() && mode == null ->
                actionMode = (activityProvider.getActivity() as? AppCompatActivity)?.startSupportActionMode(this)
            // finish leads to onDestroyActionMode, which resets actionMode.
            !selectionTracker.hasSelection() -> mode?.finish()
            else -> mode?.invalidate()
        }
    }

    fun finishActionMode() {
        actionMode?.finish()
    }

    /**
     * Returning true lets the mode start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.cloud_menu_action_mode, menu)
        callback.onStartActionMode()
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Rename and share need exactly one selected item; with 2 selected, for example, the title
        // reads "2" and both are hidden.
        val single = selectionTracker.selectedResources.size == 1
        mode.title = selectionTracker.selectedResources.size.toString()
        menu.findItem(R.id.action_select_all).isVisible = callback.isSelectAllOptionEnabled()
        // Outside trash, copy, move, move-to-trash and rename may show; inside trash, only delete
        // does. Select all and download ignore trash.
        menu.findItem(R.id.action_copy).isVisible = callback.isCopyAndMoveEnabled() && !inTrash
        menu.findItem(R.id.action_move).isVisible = callback.isCopyAndMoveEnabled() && !inTrash
        menu.findItem(R.id.action_download).isVisible = callback.isDownloadOptionEnabled()
        menu.findItem(R.id.action_move_to_trash).isVisible = callback.isRenameAndDeleteEnabled() && !inTrash
        menu.findItem(R.id.action_rename).isVisible = callback.isRenameAndDeleteEnabled() && single && !inTrash
        menu.findItem(R.id.action_delete).isVisible = callback.isRenameAndDeleteEnabled() && inTrash
        menu.findItem(R.id.action_share).isVisible = callback.isSharingEnabled() && single && !inTrash
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val activity = activityProvider.getActivity()
        val selected = selectionTracker.selectedResource
        // Share is handled here and needs an activity and a non-null selectedResource; otherwise
        // the click goes to Action like any other.
        if (item.itemId == R.id.action_share && activity != null && selected != null) {
            SharingPickerActivity.start(activity, selected)
            mode.finish()
            return true
        }
        val handled = action.onMenuItemClick(item)
        // Only clicks that Action handled close the mode.
        if (handled) mode.finish()
        return handled
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // actionMode is reset before clearSelection, so if clearing notifies the observer,
        // updateActionMode finds no mode to finish again.
        actionMode = null
        selectionTracker.clearSelection()
        callback.onFinishActionMode(false)
    }
}
