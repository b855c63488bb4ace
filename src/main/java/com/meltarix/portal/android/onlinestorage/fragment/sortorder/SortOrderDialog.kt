/*
 * Single-choice dialog that changes the stored sort order of one resource. It must be created
 * through createDbBackedSortOrderDialog, which reads the current order from the storage database
 * into the arguments together with the resource id and keeps the listener in a plain field.
 * onCreateDialog lists the sort entries with the current one checked. A tap writes the chosen
 * order to the database on an IO thread and reports it to the listener on the main thread once the
 * write completes. It also dismisses the dialog at once, without waiting for the write.
 */
package com.meltarix.portal.android.onlinestorage.fragment.sortorder

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SortOrderDialog : DialogFragment() {

    interface SortOrderChangedListener {
        fun onSortOrderChanged(sortOrder: SortOrder)
    }

    /**
     * Held outside the arguments bundle, so a dialog rebuilt by the fragment manager after
     * recreation has no listener. A tap then saves the order without reporting it.
     */
    private var listener: SortOrderChangedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The resource id is required; without it the !! throws NullPointerException.
        val resourceId = requireArguments().getString(ARG_RESOURCE_ID)!!
        val database = ComponentProvider.getApplicationComponent().storageDatabase
        val items = SortItemModel.entries
        // The order travels as its string value and is parsed back here; a missing argument leaves
        // current null.
        val current = requireArguments().getString(ARG_CURRENT)?.let { SortOrder.fromString(it) }
        // indexOfFirst gives -1 when no entry matches current, as with a null current, and then no
        // row starts checked.
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.cloud_sort_title)
            .setSingleChoiceItems(items.map { getString(it.title) }.toTypedArray(), items.indexOfFirst { it.sortOrder == current }) { dialog, which ->
                val sortOrder = items[which].sortOrder
                // Read into a local at tap time, so the completion callback uses that listener
                // even though the dialog is dismissed before the write ends.
                val listener = listener
                // The database write runs on Schedulers.io and the listener call is switched back
                // to the main thread, so listeners may touch views.
                Completable.fromAction { database.setSortOrder(resourceId, sortOrder) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { listener?.onSortOrderChanged(sortOrder) }
                // Dismissing does not dispose the subscription, so the write and the listener call
                // still happen afterwards.
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        private const val ARG_RESOURCE_ID = "resource_id"
        private const val ARG_CURRENT = "current"

        @JvmStatic
        fun createDbBackedSortOrderDialog(resourceId: String, listener: SortOrderChangedListener): DialogFragment =
            SortOrderDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putString(ARG_RESOURCE_ID, resourceId)
                    // The current order is read synchronously on the calling thread while the
                    // dialog is being created.
                    putString(ARG_CURRENT, ComponentProvider.getApplicationComponent().storageDatabase.getSortOrder(resourceId).value)
                }
            }
    }
}
