/*
 * Hosts the folder browser in which the user picks a destination folder, or a file, for an
 * operation started by TargetOperationActivity. onCreate puts a TargetOperationViewModel into the
 * inherited viewModel slot before the base explorer sets up. The view wires the path label and the
 * create-folder and folder-up buttons to that model. observeViewModelState turns the model's
 * LiveData into progress dialogs, conflict dialogs and a finished activity result. Copy and move
 * completions from the event bus, and choices made in the conflict dialog, are passed back to the
 * model, while triggerOperation starts the work with the hosting activity's data.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.account.dropdown.AccountsFragment
import com.meltarix.portal.android.onlinestorage.activity.BaseFileListActivity
import com.meltarix.portal.android.onlinestorage.activity.SystemSharingActivity
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.TargetViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.EmptySelectionTracker
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModel
import com.meltarix.portal.android.onlinestorage.explorer.FileViewMode
import com.meltarix.portal.android.onlinestorage.fragment.TargetOperationConflictResolutionDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation.GenericTargetOperationPerformer
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractChildrenOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.CopyResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * This fragment class is responsible for directory navigation and managing the view, see [ExplorerFragment].
 */
class TargetOperationFragment : ExplorerFragment(), TargetOperationConflictResolutionDialogFragment.TargetOperationConflictResolutionCallback {
    /**
     * Filled by the inject call in onCreate and read only in onViewCreated, where the number of
     * accounts decides whether the account picker is shown.
     */
    @Inject
    internal lateinit var onlineStorageAccountManager: OnlineStorageAccountManager
    private lateinit var targetViewModel: TargetOperationViewModel
    
    private lateinit var btnCreateFolder: ImageView
    private lateinit var currentPath: TextView
    /**
     * Taken from the host activity in onCreateView and stays null under any other host; null means
     * the create-folder button stays visible and clicks use the default clickOnResource mode.
     */
    private var operation: String? = null
    private lateinit var btnFolderUp: ImageView

    /**
     * Turns off the options menu for this browser.
     */
    override fun getEnableOptionsMenu(): Boolean = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        ComponentProvider.getApplicationComponent().inject(this)
        // Assigned before super.onCreate so that anything the base class does there with viewModel
        // already works on the TargetOperationViewModel instance.
        viewModel = ViewModelProvider(this, explorerViewModelFactory).get(TargetOperationViewModel::class.java)
        // Typed alias of the same object, needed for the members only the subtype has, such as
        // resourcePathLiveData and triggerOperation.
        targetViewModel = viewModel as TargetOperationViewModel
        super.onCreate(savedInstanceState)
    }

    /**
     * @param inflater to inflate a layout in code.
     * @param container parent viewgroup
     * @param savedInstanceState bundle
     * @return view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val tempActivity = activity
        // Under any other host this only logs, leaving operation null.
        if (tempActivity is TargetOperationActivity) {
            operation = tempActivity.operation
        } else {
            Timber.e("TargetResourceFragment is expected to be in TargetOperationActivity only")
        }
        return inflater.inflate(R.layout.cloud_fragment_target_operation, container, false)
    }

    /**
     * Lifecycle dispatches to this method immediately after onCreateView is finished.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)

        initializeViewListeners()

        // check if system sharing activity optionally show cloud account picker
        if (onlineStorageAccountManager.listOfAccounts.size > 1 && activity is SystemSharingActivity) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.accountPicker, AccountsFragment.newInstance(), AccountsFragment::class.java.name)
                    .commit()
        }
    }

    private fun bindView(view: View) {
        btnCreateFolder = view.findViewById(R.id.btnCreateFolder)
        currentPath = view.findViewById(R.id.currentPathTextView)
        btnFolderUp = view.findViewById(R.id.btnFolderUp)
        // This compares operation with OPERATION_SELECT_FILE. Only that operation hides the button, and
        // INVISIBLE keeps its layout space.
        btnCreateFolder.visibility = when (TargetOperationActivity.OPERATION_SELECT_FILE) {
            operation -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    /**
     * Initialize the view listeners.
     */
    private fun initializeViewListeners() {
        btnCreateFolder.setOnClickListener { targetViewModel.startCreateFolder() }
        btnFolderUp.setOnClickListener { targetViewModel.backPressed() }
    }

    /**
     * Uses EmptySelectionTracker instead of the base tracker; items are acted on through the click
     * listener in getViewHolderCreator.
     */
    override fun createSelectionTracker(): CloudSelectionTracker<Resource> {
        return EmptySelectionTracker()
    }

    override fun observeViewModelState() {
        super.observeViewModelState()

        targetViewModel.resourcePathLiveData.observe(viewLifecycleOwner, Observer { value: String? ->
            currentPath.text = value
        })

        targetViewModel.showProgressDialogLiveData.observe(viewLifecycleOwner, Observer { progressDetail: ExplorerViewModel.ProgressDetail ->
            progressDetail.operationPerformer.showProgressDialog(childFragmentManager, progressDetail.progressTitle, progressDetail.progressText)
        })

        // Only a dialog registered under exactly this tag is dismissed, and nothing happens if
        // none is found; dismissAllowingStateLoss avoids an exception when the state has already
        // been saved.
        targetViewModel.hideProgressDialogLiveData.observe(viewLifecycleOwner, Observer { _: Void? ->
            val indeterminateProgressDialogFragment = childFragmentManager.findFragmentByTag("IndeterminateProgressDialogFragment") as DialogFragment?
            if (null != indeterminateProgressDialogFragment) {
                indeterminateProgressDialogFragment.dismissAllowingStateLoss()
            }
        })

        // Null data is ignored. The dialog is shown in childFragmentManager, and the user's choice
        // comes back through onOperationConflictResolved, which this fragment implements.
        targetViewModel.conflictResolutionDialogLiveData.observe(viewLifecycleOwner, Observer { targetOperationConflictData: ExplorerViewModel.ConflictDetail? ->
            if (targetOperationConflictData != null) {
                TargetOperationConflictResolutionDialogFragment.newInstance(
                        targetOperationConflictData.progressDetail.operationPerformer,
                        targetOperationConflictData.progressDetail.progressTitle,
                        targetOperationConflictData.progressDetail.progressText,
                        targetOperationConflictData.numberOfConflictingItems
                ).show(childFragmentManager, "dialog")
            }
        })

        // isAdded guards the requireActivity calls, which would throw once the fragment is
        // detached. A move returns its targetResourceId under EXTRA_MOVE_TARGET, any other
        // operation returns a bare RESULT_OK, and the activity then closes.
        targetViewModel.opSuccessfulCallbackLiveData.observe(viewLifecycleOwner, Observer { operation: AbstractChildrenOperation? ->
            if (isAdded) {
                if (operation is MoveResourcesOperation) {
                    // pass target resourceId to calling activity
                    requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_MOVE_TARGET", operation.targetResourceId))
                } else {
                    requireActivity().setResult(Activity.RESULT_OK)
                }
                requireActivity().finish()
            }
        })
    }

    override fun getViewHolderCreator(fileViewMode: FileViewMode): ViewHolderCreator<*> {
        return object : ViewHolderCreator<AbstractResourceViewHolder>() {
            override fun getLayoutId(): Int = R.layout.cloud_row_base_file_list

            override fun createHolder(view: View, requestBuilderProvider: ListGlideRequestBuilderProvider): AbstractResourceViewHolder {
                // Both casts require the host to be a TargetOperationActivity that is also a
                // BaseFileListActivity; otherwise a ClassCastException is thrown when a row is
                // created.
                val intentSources = (requireActivity() as TargetOperationActivity).intentSources
                val isGetContentMode = (activity as BaseFileListActivity).isGetContentMode
                // operation is read on each click, so in OPERATION_SELECT_FILE mode the tapped
                // resource goes with MODE_TARGET_FILE and in every other mode with the default.
                // The position and the boolean are ignored.
                val listener = AbstractResourceViewHolder.OnItemClickListener { position: Int, explorerItem: Resource, _: Boolean ->
                    if (TargetOperationActivity.OPERATION_SELECT_FILE == operation) {
                        targetViewModel.clickOnResource(explorerItem, FileMode.MODE_TARGET_FILE)
                    } else {
                        targetViewModel.clickOnResource(explorerItem)
                    }
                }
                return TargetViewHolder(view, isGetContentMode, intentSources, requestBuilderProvider, listener)
            }
        }
    }

    /**
     * @return the default view mode
     */
    override fun getFileViewMode(): FileViewMode {
        return FileViewMode.DEFAULT_VIEW_MODE
    }

    /**
     * Delivered on the main thread; only copy and move completions are forwarded to the model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(opFinished: OperationFinishedEvent) {
        val op = opFinished.operation
        if (op is CopyResourcesOperation) {
            targetViewModel.onCopyFinished(op)
        } else if (op is MoveResourcesOperation) {
            targetViewModel.onMoveFinished(op)
        } else {
            /**currently we do not react on other finished Operations.**/
        }
    }

    /**
     * Triggers the operation of the given activity.
     *
     * @param activity current targetActivity
     */
    fun triggerOperation(activity: TargetOperationActivity) {
        // Exact class comparison, so the value is true for any subclass of TargetOperationActivity
        // and false for TargetOperationActivity itself.
        val performNoConflictResolution = activity.javaClass != TargetOperationActivity::class.java
        val operation = activity.operation
        val sourceContainer = activity.sourceContainer
        val intentSources = activity.intentSources
        val intent = activity.intent
        targetViewModel.triggerOperation(operation, sourceContainer, intentSources, performNoConflictResolution, intent)
    }

    /**
     * Rebuilds the ProgressDetail from the values the dialog carried back and resumes the paused
     * operation with the chosen resolution.
     */
    override fun onOperationConflictResolved(performer: GenericTargetOperationPerformer, progressTitle: String, progressText: String, resolution: TargetOperationConflictResolution) {
        val progressDetail = ExplorerViewModel.ProgressDetail(performer, progressTitle, progressText)
        targetViewModel.performTargetOperation(progressDetail, resolution)
    }
}
