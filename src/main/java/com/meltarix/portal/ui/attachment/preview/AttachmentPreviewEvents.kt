/*
 * Defines the event and value types that the preview view model hands to the gallery activity,
 * plus the factory that builds that view model. The factory takes everything from the application
 * component: a CommandFactory whose executor delivers results on the main thread, a URI creator,
 * the connectivity wrapper and an AttachmentRepo over the same preferences and DAO.
 */
package com.meltarix.portal.ui.attachment.preview

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.cloud.SmartDriveCredentials
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.attachment.AttachmentRepo
import com.meltarix.portal.ui.attachment.TokenizedAttachmentUriCreator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The activity's when matches open, share and null with no else branch, so it relies on this
 * sealed hierarchy. AttachmentSaveToCloudEvent is not part of it.
 */
sealed class AttachmentEvent

data class AttachmentOpenEvent(val uri: Uri, val contentType: String) : AttachmentEvent()

data class AttachmentShareEvent(val uri: Uri, val contentType: String, val fileName: String) : AttachmentEvent()

/**
 * In the gallery activity, only shortTimeLivedDownloadUri is read from this event.
 */
data class AttachmentSaveToCloudEvent(
    val privateApi: SmartDriveCredentials,
    val fileName: String,
    val attachmentId: Long,
    val shortTimeLivedDownloadUri: String,
)

/**
 * The filename is nullable because the downloaded file's URI path may be null.
 */
data class AttachmentStatusWrapper(val filename: String?)

/**
 * A null password means none was tried. showFirstPage then opens the file with an empty one and
 * shows no wrong-password toast.
 */
data class PdfPreview(val pathOrUrl: String, val password: String? = null)

class AttachmentPreviewViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val component = ComponentProvider.getApplicationComponent()
        // The factory builds this view model whatever class is asked for. Class.cast throws a
        // ClassCastException for any other class.
        return modelClass.cast(AttachmentPreviewViewModel(
            CommandFactory(component.mailProviderClient, component.preferences, MainThreadCommandExecutor()),
            TokenizedAttachmentUriCreator(component.application),
            component.connectivityManagerWrapper,
            AttachmentRepo(component.application, component.preferences, component.attachmentDao),
        ))!!
    }

    /** Hands the downloads' results to the main thread, where the view model sets its LiveData. */
    private class MainThreadCommandExecutor : RxCommandExecutor() {
        /**
         * Puts observeOn the main thread after the executor's own observable.
         */
        override fun <T> asyncObservable(command: Command<T>): Observable<T> =
            super.asyncObservable(command).observeOn(AndroidSchedulers.mainThread())
    }
}
