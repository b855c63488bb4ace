/*
 * Shows a non-cancelable spinner dialog while the selected account downloads a resource to its
 * share file on an IO thread. On success in share mode with a target component, the file is passed
 * to that component for export. On failure, a toast reports a general error. In both cases the
 * dialog dismisses itself and posts DownloadFinishedEvent on the default EventBus.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.content.ComponentName
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.picker.PickerItemActivityLauncher
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.FileUtils
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class DownloadProgressDialogFragment : DialogFragment() {

    /**
     * An empty marker event posted after each download ends, whether it succeeded or failed.
     */
    class DownloadFinishedEvent

    /**
     * The running download. It is non-null once started, which stops onCreateDialog from starting
     * a second download when the dialog is rebuilt.
     */
    private var download: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        // A retained instance survives configuration changes, so a rebuilt dialog finds the
        // download already set.
        retainInstance = true
        if (download == null) startDownload()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.cloud_async_title)
            .setMessage(R.string.cloud_txt_please_wait)
            .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
            .create()
    }

    private fun startDownload() {
        val args = requireArguments()
        val resource: Resource = args.getParcelable(ARG_RESOURCE)!!
        val component: ComponentName? = args.getParcelable(ARG_COMPONENT)
        // The mode is stored by enum name and parsed back here; a missing or unknown name throws.
        val fileMode = FileMode.valueOf(args.getString(ARG_FILE_MODE)!!)
        // The account is read once on the main thread. If none is selected, the background work
        // throws a GENERAL error and the failure toast is shown.
        val account = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount
        download = Single.fromCallable {
            account ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")
            FileUtils.getShareFile(account.accountId, resource).also { account.smartDriveCommunicator.download(resource.resourceId, it) }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // account is non-null here, because a null account would already have thrown
                // inside the callable.
                if (fileMode == FileMode.MODE_SHARE && component != null) {
                    // context is null when the fragment is no longer attached, and then the export
                    // launch and the toast are skipped.
                    context?.let { PickerItemActivityLauncher.launchActivityForFileExport(it, component, resource, account!!.accountId) }
                }
                finish()
            }) {
                Timber.w(it, "Download failed")
                context?.let { ctx -> StyledToast.make(ctx, R.string.cloud_error_general, Toast.LENGTH_LONG).show() }
                finish()
            }
    }

    override fun onDestroy() {
        // Disposing stops result delivery once the fragment is destroyed for good. A retained
        // instance is not destroyed on rotation.
        download?.dispose()
        super.onDestroy()
    }

    private fun finish() {
        // dismissAllowingStateLoss also works after state has been saved. The event is posted in
        // any case, so listeners learn the download ended even when no dialog is left to dismiss.
        if (isAdded) dismissAllowingStateLoss()
        EventBus.getDefault().post(DownloadFinishedEvent())
    }

    companion object {
        const val TAG = "DownloadProgressDialogFragment"
        private const val ARG_RESOURCE = "resource"
        private const val ARG_FILE_MODE = "file_mode"
        private const val ARG_COMPONENT = "component"

        fun newInstance(resource: Resource, fileMode: FileMode, componentName: ComponentName?) = DownloadProgressDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_RESOURCE, resource)
                putString(ARG_FILE_MODE, fileMode.name)
                putParcelable(ARG_COMPONENT, componentName)
            }
        }
    }
}
