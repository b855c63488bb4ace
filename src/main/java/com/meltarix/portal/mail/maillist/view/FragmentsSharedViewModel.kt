/*
 * Holds LiveData streams that several fragments observe to pass events between one another: a mail
 * list refresh after returning from folder management, mail sent events, the end of local PCL
 * work, and account and folder changes. It also keeps an optional FeedbackProvider. Each event
 * method posts its value with postValue instead of setting it directly.
 */
package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent

class FragmentsSharedViewModel : ViewModel() {

    /**
     * Set only between registerFeedbackProvider and unRegisterFeedbackProvider;
     * getFeedbackProvider returns null outside that window.
     */
    private var feedBackProvider: FeedbackProvider? = null

    private val _isRefreshMailList = MutableLiveData<Boolean>()

    private val _mailSentEventLiveData = SingleLiveData<MailSentEvent>()

    private val _localPCLWorkLiveData = SingleLiveData<Boolean>()

    /**
     * Because this is a MutableLiveData updated with postValue, several changes posted before the
     * main thread runs reach observers as only the last account and folder pair.
     */
    private val _accountIdLiveData = MutableLiveData<Pair<Long, Folder>>()

    val isRefreshMailList: LiveData<Boolean>
        get() = _isRefreshMailList

    val mailSentEventLiveData: LiveData<MailSentEvent>
        get() = _mailSentEventLiveData

    val localPCLWorkLiveData: LiveData<Boolean>
        get() = _localPCLWorkLiveData

    val accountIdLiveData: LiveData<Pair<Long, Folder>>
        get() = _accountIdLiveData

    fun getFeedbackProvider() = feedBackProvider

    fun onReturnFromFolderManagement() {
        _isRefreshMailList.postValue(true)
    }

    fun onMailSentEvent(mailSentEvent: MailSentEvent) {
        _mailSentEventLiveData.postValue(mailSentEvent)
    }

    fun onLocalPClWorkFinished(isLocalPclWorkFinished: Boolean) {
        _localPCLWorkLiveData.postValue(isLocalPclWorkFinished)
    }

    fun registerFeedbackProvider(provider: FeedbackProvider) {
        feedBackProvider = provider
    }

    fun unRegisterFeedbackProvider() {
        feedBackProvider = null
    }

    fun onAccountChange(accountId: Long, folder: Folder) {
        _accountIdLiveData.postValue(accountId to folder)
    }
}
