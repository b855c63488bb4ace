/*
 * Backs an attachment preview screen: it loads a thumbnail, downloads the attachment to open,
 * share or save on the device, asks for a cloud upload URI, and fetches PDFs or PDF previews. The
 * attachment property must be assigned before any other call, because every method reads it. Each
 * action except the thumbnail first checks connectivity, sets an action code on the attachment,
 * then starts an Rx subscription or a coroutine. Results and failures reach the screen only as
 * Event-wrapped values on the LiveData fields. All Rx subscriptions go into one
 * CompositeDisposable, which onCleared disposes.
 */
package com.meltarix.portal.ui.attachment.preview

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.cloud.SmartDriveCredentials
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.rest.AttachmentTypeNotSupportedException
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.AttachmentRepo
import com.meltarix.portal.ui.attachment.TokenizedAttachmentUriCreator
import com.meltarix.portal.util.viewmodel.Event
import de.web.mobile.android.mail.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import timber.log.Timber

class AttachmentPreviewViewModel(
    private val commandFactory: CommandFactory,
    private val tokenizedAttachmentUriCreator: TokenizedAttachmentUriCreator,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
    private val attachmentRepo: AttachmentRepo
) : ViewModel() {

    /**
     * Declared lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var attachment: Attachment
    val attachmentThumbnailUri: MutableLiveData<Uri> = MutableLiveData()
    val attachmentUserEvent: MutableLiveData<Event<AttachmentEvent>> = MutableLiveData()
    val attachmentDownloadSuccess: MutableLiveData<Event<AttachmentStatusWrapper>> = MutableLiveData()
    val attachmentSaveToCloudEvent: MutableLiveData<Event<AttachmentSaveToCloudEvent>> = MutableLiveData()
    val errorMessageLiveData: MutableLiveData<Event<Int>> = MutableLiveData()
    /**
     * The Any() payload carries no data; only the fact that an event fired matters.
     */
    val showFallbackIconLiveData : MutableLiveData<Event<Any>> = MutableLiveData()
    val pdfAttachmentDownloadedToCache : MutableLiveData<Event<PdfPreview>> = MutableLiveData()
    /**
     * Stays null until setPdfPassword is called, and only startPdfDownload passes it on;
     * startPdfPreviewDownload never uses it.
     */
    private var pdfPassword: String? = null
    private val disposable = CompositeDisposable()

    /**
     * An encrypted mail with a local path reuses that local URI and makes no request; otherwise it
     * requests a thumbnail bounded by 1920 by 1080, and an empty optional leaves the current value
     * untouched.
     */
    fun getAttachmentThumbnailUri(isEncryptedMail: Boolean = false) {
        if (isEncryptedMail && attachment.attachmentLocalPathUri != null) {
            attachmentThumbnailUri.value = attachment.attachmentLocalPathUri
        } else {
            // The factory may return null, in which case add skips it and no LiveData changes.
            val observable = commandFactory.createDownloadAttachmentThumbnailCommand(attachment, 1920, 1080)
            add(disposable, observable?.subscribe({ optional ->
                optional.ifPresent { uri -> attachmentThumbnailUri.value = uri }
            }, { error ->
                when (error) {
                    is AttachmentTypeNotSupportedException -> {
                        Timber.d(error, "Could not get thumbnail for attachment %s", attachment)
                        // An unsupported type only shows the fallback icon, with no error message.
                        showFallbackIconLiveData.postValue(Event(Any()))
                    }
                    is NoNetworkCommandException -> {
                        Timber.d(error, "Could not get thumbnail for attachment %s because of network issues", attachment)
                        showFallbackIconLiveData.postValue(Event(Any()))
                        errorMessageLiveData.postValue(Event(R.string.toast_no_connection))
                    }
                    else -> {
                        // Any other failure is only logged: no fallback icon and no message are
                        // emitted.
                        Timber.d(error, "No thumbnail available!")
                    }
                }
            }))
        }

    }

    fun openAttachment() {
        downloadAttachment(false)
    }

    fun shareAttachment() {
        downloadAttachment(true)
    }

    /**
     * The share flag only selects the event type; both paths download the same way, and only the
     * share event also carries the file name.
     */
    private fun downloadAttachment(share: Boolean) {
        if (connectivityManagerWrapper.isConnectedToInternet) {
            // The action code is set before the command is built from this attachment.
            attachment.action = 1
            val observable = commandFactory.createDownloadAttachmentCommand(attachment)
            add(disposable, observable?.subscribe({
                it.ifPresent { attachmentToView ->
                    val uri = tokenizedAttachmentUriCreator.provideTokenizedUri(attachmentToView)
                    attachmentUserEvent.value =
                        if (share) {
                            Event(AttachmentShareEvent(uri, attachment.contentType, attachment.name))
                        } else {
                            Event(AttachmentOpenEvent(uri, attachment.contentType))
                        }
                }
            }, { throwable ->
                Timber.e(throwable, "Error downloading attachment")
                errorMessageLiveData.postValue(Event(R.string.msgAttachmentsCouldNotBeLoaded))
            }))
        } else {
            // Without a connection only a message is posted; no download starts.
            errorMessageLiveData.postValue(Event(R.string.toast_no_connection))
        }
    }

    override fun onCleared() {
        // Disposing cancels any subscription still pending, so callbacks do not fire after the
        // ViewModel is cleared.
        disposable.dispose()
    }

    /**
     * Besides the connectivity and temporary URI checks, a missing account or a null attachmentUri
     * ends the call silently, with no event and no message.
     */
    fun saveOnSmartDrive() {
        if (connectivityManagerWrapper.isConnectedToInternet) {
            attachment.action = 6
            val temporaryUriFactoryUri = attachment.temporaryUriFactoryUri
            // A null or empty value is rejected with an upload error message before any account
            // lookup.
            if (!temporaryUriFactoryUri.isNullOrEmpty()) {
                ComponentProvider.getApplicationComponent().preferences.getAccount(attachment.accountId)?.let { account ->
                    val credentials = SmartDriveCredentials(account.uuid, account.androidAccount , account.mobileContextEndpoint)
                    // The upload URI request runs on the io scheduler, and postValue hands the
                    // result to the main thread together with the credentials built from the
                    // account.
                    attachment.attachmentUri?.let { uri ->
                        disposable.add(
                            attachmentRepo.getSaveToCloudObservable(attachment.mailId, uri, attachment.accountId)
                                .subscribeOn(Schedulers.io())
                                .subscribe({ uploadUri ->
                                    attachmentSaveToCloudEvent.postValue(
                                        Event(
                                            AttachmentSaveToCloudEvent(
                                                privateApi = credentials,
                                                fileName = attachment.name,
                                                attachmentId = attachment.id,
                                                shortTimeLivedDownloadUri = uploadUri
                                            )
                                        )
                                    )
                                }, { error ->
                                    handleErrorDuringRequestingCloudUploadUri(error)
                                })
                        )
                    }
                }

            } else {
                Timber.w("Cannot upload attachment to SD, " +
                        "because attachment.androidStoreData is null or empty: %s", attachment.name)
                errorMessageLiveData.postValue(Event(R.string.tus_upload_error_cant_extract_temp_url))
            }
        } else {
            errorMessageLiveData.postValue(Event(R.string.toast_no_connection))
        }
    }

    /**
     * Every failure maps to the same general transfer message, whatever its cause.
     */
    private fun handleErrorDuringRequestingCloudUploadUri(throwable: Throwable) {
        Timber.e(throwable, "Error while uploading attachment to cloud")
        errorMessageLiveData.postValue(Event(R.string.tus_upload_error_transfer_general))
    }

    /**
     * Saves the attachment on the device and posts the resulting status wrapper; any failure posts
     * the generic load error.
     */
    fun startAttachmentDownloadCommand() {
        if (connectivityManagerWrapper.isConnectedToInternet) {
            attachment.action = 3
            disposable.add(
                attachmentRepo.getSaveAttachmentOnDeviceObservable(attachment.attachmentId, attachment.accountId)
                    .subscribe({ wrapper ->
                        Timber.d("success %s", wrapper)
                        attachmentDownloadSuccess.postValue(Event(wrapper))
                    }, { throwable ->
                        Timber.w(throwable, "could'nt download attachment")
                        errorMessageLiveData.postValue(Event(R.string.msgAttachmentsCouldNotBeLoaded))
                    })
            )
        } else {
            errorMessageLiveData.postValue(Event(R.string.toast_no_connection))
        }
    }

    /**
     * Tolerates the null observables the command factory can return, so callers need not check.
     */
    private fun add(compositeDisposable: CompositeDisposable, disposable: Disposable?) {
        if (disposable != null) {
            compositeDisposable.add(disposable)
        }
    }

    fun hasThumbnailImage(): Boolean {
        // Case-insensitive substring match, so "image/png" and "IMAGE/JPEG" both count as images.
        return attachment.contentType.contains("image", ignoreCase = true)
    }

    /**
     * Also a substring match: "application/pdf" returns true.
     */
    fun isPdf() : Boolean = attachment.contentType.contains("pdf", ignoreCase = true)

    fun getContentType() = attachment.contentType

    /**
     * PDFs always qualify. Other types qualify only if the repo supports the file extension, the
     * account exists and it is not isEue. For "report.docx" the extension checked is "docx"; a
     * name without a dot is passed whole.
     */
    fun isPdfPreviewSupported(): Boolean {
        if (isPdf()) {
            return true
        }
        if (attachmentRepo.isPreviewSupported(attachment.name.substringAfterLast("."))) {
            ComponentProvider.getApplicationComponent().preferences.getAccount(attachment.accountId)?.let {
                if (!it.isEue) return true
            }
        }
        return false
    }

    fun setPdfPassword(password: String) {
        this.pdfPassword = password
    }

    fun startPdfPreviewDownload() {
        // Unlike startPdfDownload, the fallback icon is posted before the message when offline.
        if (!connectivityManagerWrapper.isConnectedToInternet) {
            showFallbackIconLiveData.postValue(Event(Any()))
            errorMessageLiveData.postValue(Event(R.string.toast_no_connection))
            return
        }
        // Runs in viewModelScope, so clearing the ViewModel cancels it; a null URL counts as
        // failure and posts both a message and the fallback icon.
        viewModelScope.launch {
            val pdfPreviewUrl = attachmentRepo.downloadAttachmentPdfPreview(attachment.id, attachment.accountId)
            if (pdfPreviewUrl != null) {
                pdfAttachmentDownloadedToCache.postValue(Event(PdfPreview(pdfPreviewUrl)))
            } else {
                errorMessageLiveData.postValue(Event(R.string.message_pdf_could_not_get_loaded))
                showFallbackIconLiveData.postValue(Event(Any()))
            }
        }
    }

    /**
     * Downloads the full PDF into the cache folder and pairs the file name with any stored
     * password.
     */
    fun startPdfDownload() {
        if (connectivityManagerWrapper.isConnectedToInternet) {
            attachment.action = 3
            disposable.add(
                attachmentRepo.getDownloadAttachmentToCacheFolderObservable(attachment.attachmentId, attachment.accountId)
                    .subscribe({ wrapper ->
                        Timber.d("success %s", wrapper)
                        // A missing file name posts only the error message, without the fallback
                        // icon that a failed download also posts.
                        wrapper.filename?.let {
                            pdfAttachmentDownloadedToCache.postValue(Event(PdfPreview(it, pdfPassword)))
                        } ?: run {
                            errorMessageLiveData.postValue(Event(R.string.msgAttachmentsCouldNotBeLoaded))
                        }
                    }, { throwable ->
                        Timber.w(throwable, "couldn't download attachment")
                        errorMessageLiveData.postValue(Event(R.string.msgAttachmentsCouldNotBeLoaded))
                        showFallbackIconLiveData.postValue(Event(Any()))
                    })
            )
        } else {
            showFallbackIconLiveData.postValue(Event(Any()))
            errorMessageLiveData.postValue(Event(R.string.toast_no_connection))
        }
    }
}
