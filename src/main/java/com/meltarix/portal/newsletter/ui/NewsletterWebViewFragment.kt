/*
 * Shows a newsletter web page in a WebView and connects it to native mail features for one account
 * id. onCreate builds the view model from the saved state or the arguments. onViewCreated restores
 * the account id, sets up the WebView and its JavaScript bridge, loads the view model's URL with
 * extra headers, and binds the progress and error LiveData to the UI. If the bridge handshake
 * fails, the handshake status is marked failed and the parent fragment is asked to fall back to a
 * native view. The options menu lets the user turn the web view off or send feedback through the
 * parent fragment.
 */
package com.meltarix.portal.newsletter.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.chimera.BaseChimeraJsInterface
import com.meltarix.portal.chimera.HandshakeFailedCallback
import com.meltarix.portal.mail.newsletter.R
import com.meltarix.portal.newsletter.interfaces.ChimeraNewsletterJsInterfaceListener
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import com.meltarix.portal.newsletter.util.ErrorViewManager
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.OnBackPressedListener
import com.meltarix.portal.ui.main.TabSelectionListener

class NewsletterWebViewFragment :
    Fragment(),
    TabSelectionListener,
    AccountIdProvider,
    ChimeraNewsletterJsInterfaceListener.MailNavigationCallback,
    OnBackPressedListener,
    NewsletterMenu.ClickListener {

    /**
     * Assigned in onCreate. Every callback below, including the handshake callback, reads it, so
     * none of them may run before onCreate.
     */
    private lateinit var viewModel: NewsletterViewModel

    /**
     * Stays null until the options item is first chosen, so the dismiss calls before that do
     * nothing.
     */
    private var newsletterMenu: NewsletterMenu? = null
    private var errorViewManager: ErrorViewManager? = null

    /**
     * The callback moves to the UI thread with runOnUiThread before it touches fragments, so it
     * can be called from a thread other than the UI thread.
     */
    private val handshakeFailedCallbackImpl: HandshakeFailedCallback =
        object : HandshakeFailedCallback {
            override fun onHandshakeFailed() {
                viewModel.trackHandshakeError()
                // requireActivity throws if the fragment is no longer attached when the handshake
                // fails.
                val activity = requireActivity()
                activity.runOnUiThread { fallbackToNativeView() }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_newsletter_web_view, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Saved state takes precedence over the arguments, so after recreation the factory sees
        // the last saved bundle rather than the original one from newInstance.
        val factory = NewsletterFragmentViewModelFactory(this, savedInstanceState ?: arguments)
        viewModel = ViewModelProvider(this, factory).get(NewsletterViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webview = view.findViewById<WebView>(R.id.nl_web_view)
        val newMailButton = view.findViewById<FloatingActionButton>(R.id.new_mail_button)
        val progressBarContainer =
            view.findViewById<RelativeLayout>(R.id.newsletter_progress_bar_container)
        // Both bundles store the account id under ACCOUNT_ID_KEY. If the key is missing, getLong
        // yields 0.
        val bundle: Bundle? = savedInstanceState ?: arguments
        if (bundle != null) {
            handleInstanceStateBundle(bundle)
        }
        // The account id must be restored before this call because setupChimeraJsInterface reads
        // getCurrentAccountId once and passes that value into the bridge.
        setupWebView(webview)
        setupToolbarTitle()
        newMailButton.setOnClickListener {
            viewModel.newsletterWebViewModuleAdapter.startMailCompose(
                requireActivity(),
                viewModel.accountId
            )
        }
        errorViewManager = ErrorViewManager(view)
        // The load happens after setupWebView, so the first request already uses the custom user
        // agent, the client callbacks and the JavaScript bridge.
        webview.loadUrl(
            viewModel.url,
            viewModel.additionalHeaders
        )

        // These observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // even if the fragment and its view model live on.
        viewModel.showProgressBar.observe(viewLifecycleOwner) { showProgressBar ->
            progressBarContainer.isVisible = showProgressBar
        }
        viewModel.showError.observe(viewLifecycleOwner) { showError ->
            showErrorView(showError)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.newsletter_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.newsletter_menu_options) {
            showNewsletterMenu()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * This is the only error type handled. It shows a long snackbar anchored to the root
     * coordinator layout.
     */
    private fun showErrorView(error: NewsletterViewModel.ErrorType) {
        when (error) {
            NewsletterViewModel.ErrorType.ERROR_LOADING_MAIL_DETAILS -> {
                ColoredSnackbar.make(
                    view?.findViewById<CoordinatorLayout>(R.id.newsletter_root_view) as ViewGroup,
                    R.string.newsletter_webview_load_error,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webview: WebView) {
        // This is a static setting, so it turns off remote debugging for every WebView in the
        // process, not only this one. JavaScript and DOM storage are enabled because the page uses
        // the bridge, while file URL access stays off.
        WebView.setWebContentsDebuggingEnabled(false)
        val settings = webview.settings
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.userAgentString = viewModel.userAgent
        settings.allowFileAccess = false
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.domStorageEnabled = true

        webview.webChromeClient = NewsletterWebChromeClient()
        webview.webViewClient = getWebViewClient()
        webview.setOnKeyListener(
            NewsletterKeyListener(
                webview
            )
        )
        setupChimeraJsInterface(webview)
    }

    /**
     * Each load event is passed to the view model. onReceivedError passes a null code when the
     * error object is absent.
     */
    private fun getWebViewClient(): WebViewClient =
        object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                viewModel.onPageLoadingError(error?.errorCode)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                viewModel.onRequestPageFromUrl()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                viewModel.onPageFromUrlLoaded()
            }
        }

    private fun setupChimeraJsInterface(webview: WebView) {
        val context = requireContext()
        val userAgentInterceptor = UserAgentIdProvider(context)
        val origin = NewsletterTracker.OriginTracker(requireContext())
        // The page reaches native actions through this listener. This fragment is passed in as the
        // MailNavigationCallback, so requests to open a mail come back to openMailDetails.
        val jsApiImpl = ChimeraNewsletterJsInterfaceListener(
            webview,
            getCurrentAccountId(),
            viewModel.newsletterWebViewModuleAdapter,
            this,
            userAgentInterceptor,
            origin
        )
        val chimeraJsInterface = BaseChimeraJsInterface(jsApiImpl, handshakeFailedCallbackImpl)
        // The page sees the bridge under the global name ChimeraAndroid. Failed handshakes go to
        // handshakeFailedCallbackImpl.
        webview.addJavascriptInterface(chimeraJsInterface, "ChimeraAndroid")
    }

    private fun setupToolbarTitle() {
        // The cast throws unless the host activity implements HostActivityApi. The subtitle is set
        // to an empty string.
        val activity = requireActivity() as HostActivityApi
        activity.updateToolbarTitle(
            requireContext().getString(R.string.newsletter_webview_toolbar_title),
            ""
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the account id is saved. This is the value that handleInstanceStateBundle and the
        // view model factory read back.
        outState.putLong(ACCOUNT_ID_KEY, viewModel.accountId)
    }

    private fun handleInstanceStateBundle(stateBundle: Bundle) {
        viewModel.accountId = stateBundle.getLong(ACCOUNT_ID_KEY)
    }

    /**
     * The toolbar title is set again whenever this tab becomes active, because other tabs may have
     * changed it.
     */
    override fun onThisTabSelected() {
        setupToolbarTitle()
    }

    override fun getCurrentAccountId(): Long = viewModel.accountId

    override fun openMailDetails(mailUuid: String, onEmailMetadataLoaded: (String) -> Unit) {
        viewModel.preloadAndStoreMailMetadata(
            requireActivity(),
            mailUuid,
            onEmailMetadataLoaded
        )
    }

    /**
     * Notifies the view model and then returns false.
     */
    override fun onBackPressed(): Boolean {
        viewModel.onBackPressed()
        return false
    }

    override fun onDestroy() {
        viewModel.onDestroyCalled()
        super.onDestroy()
    }

    /**
     * A new menu is built on every call. The field then points to the newest menu, which is the
     * one the click handlers dismiss.
     */
    private fun showNewsletterMenu() {
        val context = requireContext()
        newsletterMenu = NewsletterMenu(context)
        val parent = requireView()
        newsletterMenu?.show(parent, this)
        viewModel.trackFeedbackDialogShown()
    }

    /**
     * When the parent fragment does not implement NewsletterWebViewLoadFailureListener, only the
     * failed status is recorded.
     */
    private fun fallbackToNativeView() {
        viewModel.setNewsletterHandshakeStatusToFailed()
        val listener = parentFragment as? NewsletterWebViewLoadFailureListener
        listener?.onNewsletterWebviewLoadFailed()
    }

    /**
     * Whatever the value of isActive, this disables the newsletter web view, then triggers the
     * activity's back handling, then closes the menu.
     */
    override fun onNewsletterToggled(isActive: Boolean) {
        viewModel.userDisableNewsletterWebView()

        activity?.onBackPressed()
        newsletterMenu?.dismiss()
    }

    /**
     * Feedback goes to the parent fragment only if it is a FeedbackProvider. Tracking and
     * dismissing the menu happen either way.
     */
    override fun onFeedbackClicked() {
        (parentFragment as? FeedbackProvider)?.onGiveFeedback(
            FeedbackType.NEWSLETTER_WEBVIEW
        )
        viewModel.trackFeedbackClicked()
        newsletterMenu?.dismiss()
    }

    override fun onDismiss() {
        newsletterMenu?.dismiss()
    }

    companion object {

        const val TAG = "NewsletterWebViewFragment.TAG"

        private const val ACCOUNT_ID_KEY = "NewsletterWebViewFragment.AccountId"

        /**
         * The account id is stored under the same key that onCreate and onViewCreated read back.
         */
        fun newInstance(accountId: Long): Fragment {
            val args = bundleOf(ACCOUNT_ID_KEY to accountId)
            val result = NewsletterWebViewFragment()
            result.arguments = args
            return result
        }
    }
}
