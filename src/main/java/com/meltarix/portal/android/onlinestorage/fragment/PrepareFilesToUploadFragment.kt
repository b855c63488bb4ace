/*
 * Uploads a list of URIs to a target folder on an io thread while a progress dialog that cannot be
 * cancelled stays on screen. start packs the account, target, URIs and close flag into arguments
 * and shows the dialog. onCreateDialog starts the upload once, and the retained instance keeps its
 * Disposable across configuration changes. On success a parent ResourceSectionFragment reloads.
 * Success or failure then reaches finish, which dismisses the dialog and, if asked, ends the
 * activity with a result code.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceSectionFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PrepareFilesToUploadFragment : DialogFragment() {

    /**
     * It is non-null once the upload has started, and is checked so that a recreated dialog does
     * not upload a second time.
     */
    private var upload: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the running upload subscribed across rotation, because
        // onDestroy, which disposes it, is not called for a configuration change.
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        // onCreateDialog runs again on the retained instance after a rotation, so only the first
        // call starts the transfer.
        if (upload == null) startUpload()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.cloud_async_title)
            .setMessage(R.string.cloud_txt_please_wait)
            .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
            .create()
    }

    private fun startUpload() {
        val args = requireArguments()
        // The !! calls need start to have set every argument; a fragment built any other way
        // crashes here.
        val accountId: AccountId = args.getParcelable(ARG_ACCOUNT)!!
        val target = args.getString(ARG_TARGET)!!
        val uris: List<Uri> = args.getParcelableArrayList(ARG_URIS)!!
        val transferHelper = ComponentProvider.getApplicationComponent().transferHelper
        // The application context lets the failure toast show even when the fragment has gone in
        // the meantime.
        val context = requireContext().applicationContext
        // transferHelper.upload blocks on an io thread, and the callbacks come back on the main
        // thread, where fragment and view state may be touched.
        upload = Completable.fromAction { transferHelper.upload(accountId, target, uris) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                (parentFragment as? ResourceSectionFragment)?.reload()
                // This runs after a parent section, if there is one, has been told to reload.
                // RESULT_OK only matters when the activity is to be closed.
                finish(Activity.RESULT_OK)
            }) {
                Timber.w(it, "Upload failed")
                StyledToast.make(context, R.string.cloud_upload_failed, Toast.LENGTH_LONG).show()
                finish(Activity.RESULT_CANCELED)
            }
    }

    private fun finish(result: Int) {
        // The result can arrive after the fragment was removed; returning here keeps
        // requireActivity from throwing on a detached fragment.
        if (!isAdded) return
        // The state-loss variant is used because the result may arrive after the activity has
        // saved its state.
        dismissAllowingStateLoss()
        if (requireArguments().getBoolean(ARG_CLOSE_ACTIVITY)) {
            requireActivity().setResult(result)
            requireActivity().finish()
        }
    }

    override fun onDestroy() {
        // Once the fragment is really destroyed, the subscription is dropped so the callbacks no
        // longer run against it.
        upload?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PrepareFilesToUploadFragment"
        private const val ARG_ACCOUNT = "account"
        private const val ARG_TARGET = "target"
        private const val ARG_URIS = "uris"
        private const val ARG_CLOSE_ACTIVITY = "close_activity"

        /**
         * Builds the dialog and shows it under TAG in the given manager. The URIs are copied into
         * an ArrayList because the bundle only stores that type.
         */
        @JvmStatic
        fun start(
            fragmentManager: FragmentManager,
            accountId: AccountId,
            targetFolderResourceId: String,
            uris: List<Uri>,
            dialogShouldCloseActivity: Boolean,
            @Suppress("UNUSED_PARAMETER") sharedFromAnotherApp: Boolean,
        ) = PrepareFilesToUploadFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_ACCOUNT, accountId)
                putString(ARG_TARGET, targetFolderResourceId)
                putParcelableArrayList(ARG_URIS, ArrayList(uris))
                putBoolean(ARG_CLOSE_ACTIVITY, dialogShouldCloseActivity)
            }
        }.show(fragmentManager, TAG)
    }
}
