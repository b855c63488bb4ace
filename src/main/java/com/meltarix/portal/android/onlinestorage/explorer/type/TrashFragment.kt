/*
 * Shows the trash folder in the explorer by reusing ExplorerFragment with a TrashViewModel, its
 * own layout, and trash-specific empty state and menu items. Choosing the empty-trash item only
 * opens a confirmation dialog. The dialog's tag is the same constant TrashViewModel watches, and
 * the trash is emptied there on a positive answer. Deleting selected items goes straight to the
 * view model with the current selection.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection

class TrashFragment : ExplorerFragment(), Tagable {

    /**
     * Same instance as the inherited viewModel, kept with its concrete type so trash-only actions
     * can be called without casting each time.
     */
    private lateinit var trashViewModel: TrashViewModel

    override val navigationTag: String
        get() = TAG

    companion object {
        const val TAG = "TrashFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ComponentProvider.getApplicationComponent().inject(this)
        // Injection and view model setup happen before super.onCreate, so both are already set
        // when the base implementation runs. The cast below holds because the provider was asked
        // for TrashViewModel.
        viewModel = ViewModelProvider(this, explorerViewModelFactory).get(TrashViewModel::class.java)
        trashViewModel = viewModel as TrashViewModel
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cloud_no_fab_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, so coming back to this screen counts again.
        tracker.callTracker(TrackerSection.PI_TRASH)
    }

    override fun getEmptyMessage() = EmptyMessage(
        R.string.cloud_empty_state_trash_title,
        R.string.cloud_empty_state_trash_subtitle,
        R.raw.cloud_empty_state_trash
    )

    override fun setMenuItemsVisibility(menu: Menu) {
        super.setMenuItemsVisibility(menu)
        // These are set after the base class has set its own visibility, so forcing empty-trash on
        // and search off overrides it.
        menu.findItem(R.id.menu_empty_trash).isVisible = true
        menu.findItem(R.id.menu_search).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_empty_trash) {
            // Nothing is deleted here. The dialog's tag is the constant TrashViewModel passes to
            // emptyTrashObservable, so the emptying itself happens there after confirmation.
            // Returning true marks the item as handled.
            ConfirmationDialogFragment
                .newInstance(
                    title = resources.getString(R.string.cloud_confirm_trash_delete_title),
                    message = resources.getString(R.string.cloud_confirm_trash_delete_message),
                    positiveButton = resources.getString(R.string.cloud_alert_okay),
                    negativeButton = resources.getString(R.string.cloud_alert_abort),
                    tag = TrashViewModel.EXPLORER_EMPTY_TRASH_CONFIRMATION_EVENT_TAG
                )
                .show(childFragmentManager, TAG)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Delete acts on the resources currently selected in selectionTracker, and any other item
        // falls through to the base class.
        val actionHandled = if (item.itemId == R.id.action_delete) {
            trashViewModel.onActionDeleteFromTrash(selectionTracker.selectedResources)
            true
        } else {
            super.onMenuItemClick(item)
        }
        return actionHandled
    }
}
