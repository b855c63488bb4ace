/*
 * Drives the newsletter web view screen: it builds the page URL, headers and user agent for the
 * account, shows a progress bar while the page loads, and opens a mail's details when the page
 * asks. Opening loads the mail metadata off the main thread through the module adapter, then calls
 * back to the page and starts the detail screen, or posts an error. The factory wires the adapter,
 * the tracker and one shared OriginTracker from the application component.
 */
package com.meltarix.portal.newsletter.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.newsletter.NewsletterWebViewModuleAdapter
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface NewsletterWebViewLoadFailureListener {
    fun onNewsletterWebviewLoadFailed()
}

class NewsletterViewModel(
    val newsletterWebViewModuleAdapter: NewsletterWebViewModuleAdapter,
    private val handshakeStatus: NewsletterWebHandshakeStatus,
    private val newsletterTracker: NewsletterTracker,
    private val userAgentIdProvider: UserAgentIdProvider,
    private val originTracker: NewsletterTracker.OriginTracker,
) : ViewModel() {
    enum class ErrorType { ERROR_LOADING_MAIL_DETAILS }

    /**
     * Must be set before url, additionalHeaders or any adapter call is used; until then it is
     * -333.
     */
    var accountId: Long = -333L
    val showProgressBar: LiveData<Boolean> = MutableLiveData(false)
    val showError: LiveData<ErrorType> = MutableLiveData()

    /**
     * An account without a newsletter URI yields an empty string.
     */
    val url: String
        get() = newsletterWebViewModuleAdapter.getNewsletterWebViewUri(accountId).orEmpty()

    val additionalHeaders: Map<String, String>
        get() = newsletterWebViewModuleAdapter.getTrackingData(accountId, userAgentIdProvider, originTracker)

    /**
     * Appends the user agent id to the system http.agent property, which counts as empty when
     * unset.
     */
    val userAgent: String
        get() = System.getProperty("http.agent").orEmpty() + " " + userAgentIdProvider.getUserAgentId()

    /**
     * postValue lets these be called from any thread; when several are posted before the main
     * thread runs, the last value wins.
     */
    fun onRequestPageFromUrl() = (showProgressBar as MutableLiveData).postValue(true)

    fun onPageFromUrlLoaded() = (showProgressBar as MutableLiveData).postValue(false)

    fun onPageLoadingError(errorCode: Int?) = (showProgressBar as MutableLiveData).postValue(false)

    fun trackHandshakeError() = Unit

    fun setNewsletterHandshakeStatusToFailed() {
        handshakeStatus.isNewsletterHandshakeFailed = true
    }

    fun userDisableNewsletterWebView() = newsletterWebViewModuleAdapter.userDisableNewsletterWebview(accountId)

    /**
     * runCatching turns any failure of the adapter call into null, which, like a null result, sets
     * ERROR_LOADING_MAIL_DETAILS; value can be set directly because the coroutine resumes on the
     * main dispatcher. On success the page is told first through onLoaded, then the detail screen
     * starts.
     */
    fun preloadAndStoreMailMetadata(activity: Activity, mailUuid: String, onLoaded: (String) -> Unit) {
        viewModelScope.launch {
            val info = runCatching {
                withContext(Dispatchers.IO) { newsletterWebViewModuleAdapter.preloadAndStoreMailMetadata(mailUuid, accountId, newsletterTracker) }
            }.getOrNull()
            if (info == null) {
                (showError as MutableLiveData).value = ErrorType.ERROR_LOADING_MAIL_DETAILS
            } else {
                onLoaded(mailUuid)
                newsletterWebViewModuleAdapter.startMailDetails(activity, info)
            }
        }
    }

    fun onBackPressed() = Unit

    fun onDestroyCalled() = Unit

    fun trackFeedbackDialogShown() = Unit

    fun trackFeedbackClicked() = Unit
}

class NewsletterFragmentViewModelFactory(private val fragment: Fragment, args: Bundle?) :
    AbstractSavedStateViewModelFactory(fragment, args) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val component = ComponentProvider.getApplicationComponent()
        val context = fragment.requireContext()
        // One OriginTracker is shared by the tracker and the view model, so both report the same
        // origin.
        val originTracker = NewsletterTracker.OriginTracker(context)
        return NewsletterViewModel(
            component.newsletterWebViewModuleAdapter,
            component.newsletterWebHandshakeStatus,
            NewsletterTracker(component.mailModuleTracker, originTracker),
            UserAgentIdProvider(context),
            originTracker,
        ) as T
    }
}

class NewsletterWebChromeClient : WebChromeClient()

/**
 * Consumes the back key on release while the web view has history, going back one page; otherwise
 * it returns false so back handling continues elsewhere.
 */
class NewsletterKeyListener(private val webView: WebView) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
