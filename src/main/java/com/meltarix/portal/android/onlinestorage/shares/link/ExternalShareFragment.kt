/*
 * Browses an external share inside the selected account and renders the view model's state.
 * onCreate gets the view model from the component's factory. onViewCreated builds the list
 * adapter, installs back handling and subscribes to each view model stream, then initializes the
 * view model with the owner and hash arguments. When no account is selected it instead shows an
 * unsupported-account message and loads nothing. The selection is kept locally in click order and
 * drives both the rows' selection look and which menu items show. Menu actions go to the view
 * model directly or open a dialog whose answer returns through the view model.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager
import com.meltarix.portal.android.onlinestorage.fragment.sortorder.SortItemModel
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.utils.IntentResolver
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar

class ExternalShareFragment : Fragment(), SharePinDialogFragment.Callback, AbstractResourceViewHolder.OnItemClickListener {

    private val component = ComponentProvider.getApplicationComponent()
    private lateinit var viewModel: ExternalShareViewModel
    private lateinit var adapter: ResourceAdapter
    private lateinit var list: RecyclerView
    private lateinit var emptyState: EmptyStateViewManager
    /**
     * LinkedHashSet keeps click order, so selection.first() is the earliest picked resource. The
     * selection is not written to saved state.
     */
    private val selection = LinkedHashSet<Resource>()
    /**
     * Set only after initialize, so onSaveInstanceState skips the view model when no account was
     * selected.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The view model is scoped to this fragment and built by the component's factory.
        viewModel = ViewModelProvider(this, component.externalShareViewModelFactory)[ExternalShareViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cloud_fragment_section, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(android.R.id.list)
        emptyState = EmptyStateViewManager(view)
        // The checker reads the live selection set, so calling notifyDataSetChanged after each
        // change is enough to refresh the rows.
        adapter = ResourceAdapter(requireActivity(), object : SelectionChecker<Resource> {
            override fun isSelected(item: Resource) = item in selection

            override fun isInSelectionMode() = selection.isNotEmpty()
        })
        adapter.setThumbnailRequestBuilderProvider(
            ListGlideRequestBuilderProvider(this, R.drawable.cloud_shape_list_gray_background, R.dimen.cloud_file_thumb_size, R.dimen.cloud_listitem_grid_radius, true),
        )
        adapter.setViewHolderCreator(object : ViewHolderCreator<AbstractResourceViewHolder>() {
            override fun getLayoutId() = R.layout.cloud_row_base_file_list

            override fun createHolder(view: View, provider: ListGlideRequestBuilderProvider) = ResourceViewHolder(view, provider, this@ExternalShareFragment)
        })
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Tied to the view lifecycle, so the callback goes away with the view. Back first clears a
        // selection; otherwise the view model handles it, and the activity finishes only when
        // backPressed returns false.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    selection.isNotEmpty() -> select(null)
                    !viewModel.backPressed() -> requireActivity().finish()
                }
            }
        })
        observe()
        val args = requireArguments()
        val accountId = component.onlineStorageAccountManager.selectedAccountId
        // Without a selected account the view model is never initialized and started stays false.
        if (accountId == null) {
            emptyState.showState(R.string.cloud_share_target_account_not_supported_tile, R.string.cloud_share_target_account_not_supported_subtitle)
            return
        }
        // Both arguments are required here; newInstance puts them.
        viewModel.initialize(savedInstanceState, args.getString(ARG_OWNER)!!, args.getString(ARG_HASH)!!, accountId)
        started = true
    }

    private fun observe() {
        viewModel.shareContentStateLiveData.observe(viewLifecycleOwner, ::render)
        viewModel.titleLiveData.observe(viewLifecycleOwner) { (activity as AppCompatActivity).supportActionBar?.title = it }
        viewModel.shareInfoLiveData.observe(viewLifecycleOwner) { info ->
            if (!info.isShareRoot) return@observe
            // For example, a writable share with an expiration shows "<writable text> · <date
            // text>". A negative expirationMillis leaves out the date part.
            val terms = listOfNotNull(
                getString(if (info.writable) R.string.cloud_external_share_writable else R.string.cloud_external_share_read_only),
                info.expirationMillis.takeIf { it >= 0 }?.let { getString(R.string.cloud_sharing_share_expiration_text, ShareLabelsProvider(requireContext()).getShareExpirationDateText(it)) },
            )
            (activity as AppCompatActivity).supportActionBar?.subtitle = terms.joinToString(" · ")
        }
        // Only triggers onPrepareOptionsMenu, which reads the current value itself.
        viewModel.writableActionsVisibilityLiveData.observe(viewLifecycleOwner) { requireActivity().invalidateOptionsMenu() }
        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            component.exceptionHelper.handleException(requireActivity(), requireView(), it, childFragmentManager)
        }
        viewModel.resourceNameErrorLiveData.observe(viewLifecycleOwner) {
            CloudSnackbar().show(requireView(), if (it == ResourceNameError.NAME_IS_EMPTY) R.string.cloud_error_empty_name_not_allowed else R.string.cloud_name_not_valid)
        }
        viewModel.connectShareErrorLiveData.observe(viewLifecycleOwner) {
            // Other connect errors show nothing here.
            if (it == ConnectingShareErrorType.LIMIT_REACHED) CloudSnackbar().show(requireView(), R.string.cloud_external_share_limit_reached)
        }
        // The selection is trashed only on a positive answer, but it is cleared either way.
        viewModel.moveToTrashConfirmationDialogLiveData.observe(viewLifecycleOwner) { event ->
            if (event.isPositive) viewModel.moveResourcesToTrash(selection.map { it.resourceId })
            select(null)
        }
        viewModel.openResourceLiveData.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                component.resourceOpener.handle(it, requireActivity(), 0, MediaBrowserActivity.MediaLaunchSource.RESOURCES, childFragmentManager, requireView())
            }
        }
    }

    private fun render(state: ShareContentState) {
        val pinDialog = childFragmentManager.findFragmentByTag(SharePinDialogFragment.TAG) as SharePinDialogFragment?
        if (state !is ShareContentState.REQUIRE_PIN && state !is ShareContentState.WRONG_PIN && state !is ShareContentState.LOADING) {
            pinDialog?.dismissAllowingStateLoss()
        }
        // The list is visible only for a non-empty loaded state; the empty-state view covers every
        // other case.
        list.visibility = if (state is ShareContentState.LOADED && state.resources.isNotEmpty()) View.VISIBLE else View.GONE
        when (state) {
            is ShareContentState.LOADING -> if (state.isFirstLoad) emptyState.showState(R.string.cloud_loading_folder_content)
            is ShareContentState.LOADED -> {
                // Loading new content clears the selection, since the selected resources belong to
                // the previous list.
                select(null)
                adapter.setList(state.resources)
                if (state.resources.isEmpty()) emptyState.showState(R.string.cloud_empty_folder) else emptyState.setVisible(false)
            }
            // Opens no second dialog when one already exists, for example a dialog restored after
            // recreation.
            ShareContentState.REQUIRE_PIN -> if (pinDialog == null) showPinDialog(SharePinDialogFragment.Mode.PIN)
            // A dialog with a view switches to its wrong-PIN look; otherwise a new dialog opens in
            // WRONG_PIN mode.
            ShareContentState.WRONG_PIN -> if (pinDialog?.view != null) pinDialog.setWrongPinUI() else showPinDialog(SharePinDialogFragment.Mode.WRONG_PIN)
            ShareContentState.ERROR.EXPIRED_SHARE -> emptyState.showState(R.string.cloud_external_share_expired)
            ShareContentState.ERROR.NOT_FOUND, ShareContentState.ERROR.NOT_FOUND_CONNECTED -> emptyState.showState(R.string.cloud_external_share_not_found)
            ShareContentState.ERROR.CONNECTION_PROBLEM -> emptyState.showState(R.string.cloud_no_internet_connection)
            ShareContentState.ERROR.UNKNOWN -> emptyState.showState(R.string.cloud_content_load_failure)
        }
    }

    private fun showPinDialog(mode: SharePinDialogFragment.Mode) {
        // Hides the empty state so it does not show behind the dialog.
        emptyState.setVisible(false)
        SharePinDialogFragment.newInstance(mode.value).show(childFragmentManager, SharePinDialogFragment.TAG)
    }

    /**
     * Reloads the share details with the entered PIN; the outcome comes back through
     * shareContentStateLiveData.
     */
    override fun onPinEntered(pin: String) = viewModel.getShareDetails(pin = pin)

    /**
     * Cancelling PIN entry closes the whole screen.
     */
    override fun onCanceled() {
        (childFragmentManager.findFragmentByTag(SharePinDialogFragment.TAG) as SharePinDialogFragment?)?.dismissAllowingStateLoss()
        requireActivity().finish()
    }

    override fun onItemClicked(position: Int, explorerItem: Resource, isSelectable: Boolean) {
        when {
            // A selectable click, or any click while something is selected, toggles that resource;
            // otherwise the view model handles the click.
            isSelectable || selection.isNotEmpty() -> select(explorerItem)
            else -> viewModel.onResourceClick(explorerItem, null)
        }
    }

    private fun select(resource: Resource?) {
        // Null clears the selection. Otherwise the resource is toggled: it is removed if present
        // and added if not.
        if (resource == null) selection.clear() else if (!selection.remove(resource)) selection.add(resource)
        // Refreshes every row, since the selection state changes how all rows look.
        adapter.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.cloud_menu_external_share, menu)

    /**
     * With nothing selected, sort shows when loaded, and new folder and upload show when writable.
     * With a selection, download always shows, trash shows when writable, and rename shows only
     * for exactly one item. The writable actions also require the LOADED state.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val loaded = viewModel.shareContentStateLiveData.value is ShareContentState.LOADED
        val writable = viewModel.writableActionsVisibilityLiveData.value == true && loaded
        val selected = selection.isNotEmpty()
        menu.findItem(R.id.menu_sort_order).isVisible = loaded && !selected
        menu.findItem(R.id.menu_new_folder).isVisible = writable && !selected
        menu.findItem(R.id.menu_upload_file).isVisible = writable && !selected
        menu.findItem(R.id.action_download).isVisible = selected
        menu.findItem(R.id.action_rename).isVisible = writable && selection.size == 1
        menu.findItem(R.id.action_move_to_trash).isVisible = writable && selected
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sort_order -> {
                val items = SortItemModel.entries
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.cloud_sort_title)
                    .setSingleChoiceItems(items.map { getString(it.title) }.toTypedArray(), items.indexOf(SortItemModel.fromSortOrder(viewModel.currentSortOrder))) { dialog, which ->
                        viewModel.changeSortOrder(items[which].sortOrder)
                        dialog.dismiss()
                    }
                    .show()
            }
            R.id.menu_new_folder -> ResourceNameDialogFragment.newCreateFolderInstance(requireContext(), TAG_CREATE_FOLDER).show(childFragmentManager, ResourceNameDialogFragment.TAG)
            // Lets the user pick one or more openable files of any type; the result arrives in
            // onActivityResult under REQUEST_UPLOAD.
            R.id.menu_upload_file -> startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true),
                REQUEST_UPLOAD,
            )
            R.id.action_download -> {
                // A copy is passed because select(null) clears the set right after.
                viewModel.downloadResources(selection.toSet())
                CloudSnackbar().show(requireView(), R.string.cloud_download_started)
                select(null)
            }
            // Renames the single selected resource, since the menu shows rename only for exactly
            // one item.
            R.id.action_rename -> ResourceNameDialogFragment.newRenameInstance(requireContext(), selection.first(), TAG_RENAME).show(childFragmentManager, ResourceNameDialogFragment.TAG)
            R.id.action_move_to_trash -> ConfirmationDialogFragment.newInstance(
                getString(R.string.cloud_move_to_trash), getString(R.string.cloud_external_share_trash_message),
                getString(R.string.cloud_move_to_trash), getString(R.string.cloud_alert_abort), TAG_MOVE_TO_TRASH,
            ).show(childFragmentManager, TAG_MOVE_TO_TRASH)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other requests, a cancelled pick or missing data are ignored.
        if (requestCode == REQUEST_UPLOAD && resultCode == Activity.RESULT_OK && data != null) {
            viewModel.uploadResources(IntentResolver.getUris(data))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (started) viewModel.onSaveInstanceState(outState)
    }

    companion object {
        private const val ARG_OWNER = "owner"
        private const val ARG_HASH = "hash"
        private const val REQUEST_UPLOAD = 101

        private const val TAG_RENAME = "EXTERNAL_SHARE_RENAME_TAG"
        private const val TAG_CREATE_FOLDER = "EXTERNAL_SHARE_CREATE_FOLDER_TAG"
        private const val TAG_MOVE_TO_TRASH = "MOVE_TO_TRASH_CONFIRMATION_TAG"

        /**
         * Sets the owner and hash arguments that onViewCreated requires.
         */
        fun newInstance(ownerId: String, shareHash: String) = ExternalShareFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_OWNER, ownerId)
                putString(ARG_HASH, shareHash)
            }
        }
    }
}
