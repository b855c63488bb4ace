/*
 * Shows a permission layer page from pppSettings.url in a WebView inside a fragment, and removes
 * the fragment when the page's JavaScript bridge asks to close, the user taps the close button,
 * the back-press path finds the layer still hidden, or one of two countdowns runs out. The layout
 * starts hidden; a showWebView callback from the page cancels the load timeout, removes a separate
 * progress fragment and makes the layout visible. Each step is reported to the tracker with
 * permtype and permmode parameters. The remaining time of both countdowns is saved in
 * onSaveInstanceState and used as the start value after recreation. onCreate reads arguments,
 * onCreateView binds views, onViewCreated starts the close-button fade-in, the countdowns and the
 * WebView, and onDestroyView cancels and releases them.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.meltarix.portal.account.AccountCapabilities
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.util.TimeTracker
import com.meltarix.portal.worker.PacsRequestWorker
import com.meltarix.portal.worker.SmartInboxPermissionsReloadWorker
import com.meltarix.portal.worker.TracoUpdateWorker

import de.web.mobile.android.mail.R

import javax.inject.Inject

import timber.log.Timber

class PermissionPlayOutDialogFragment : Fragment() {

    /**
     * Assigned only when the serialized argument is present; otherwise onCreate removes the
     * fragment and returns before this is set.
     */
    private lateinit var pppSettings: PPPSettings

    /**
     * Stays -1 only when there are no arguments at all, because Bundle.getLong returns 0 for a
     * missing key.
     */
    private var accountId = -1L

    private lateinit var accountUuid: String

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var timeTracker: TimeTracker

    @Inject
    internal lateinit var permissionPlayOutConfigBlock: PermissionPlayOutConfigBlock

    @Inject
    internal lateinit var permissionPlayOutHelper: PermissionPlayOutHelper

    @Inject
    lateinit var accountCapabilities: AccountCapabilities

    /**
     * Milliseconds left on showCounter as of its last tick, saved on state save; stays 0 until the
     * first tick.
     */
    private var showTimeLeft: Long = 0L
    /**
     * Milliseconds left on the load timeout as of its last tick, saved alongside showTimeLeft.
     */
    private var untilShowTimeLeft: Long = 0L

    private lateinit var closeButtonView: ImageButton
    private lateinit var webView: WebView
    /**
     * Gates onBackPressed; set when the close-button fade ends, at once when closeActionTimer is
     * not positive, or in campaign mode.
     */
    private var isCloseable = false
    private var mainView: CoordinatorLayout? = null
    private lateinit var showCounter: CountDownTimer
    /**
     * Created in initTimeOutCounters but started only in initWebView, and only for a non-empty
     * forcePermissionLayer.
     */
    private var maxDurationSinceInitTimeCounter: CountDownTimer? = null

    companion object {
        const val TAG: String = "PermissionPlayOutDialogFragment"

        private const val EXTRA_PPP_SETTINGS = "extra:pppSettings"
        private const val EXTRA_ACCOUNT_ID = "extra:accountId"
        private const val EXTRA_ACCOUNT_UUID = "extra:accountUuid"

        private const val STATE_REMAINING_DISPLAY_TIME = "state:remainingDisplayTime"
        private const val STATE_REMAINING_PPP_SHOW_TIME = "state:remainingPPPShowTime"

        /**
         * A null accountUuid is stored as a null string and read back in onCreate as "".
         */
        @JvmStatic
        fun newInstance(pppSettings: PPPSettings, accountId: Long, accountUuid: String?): PermissionPlayOutDialogFragment =
            PermissionPlayOutDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_PPP_SETTINGS, pppSettings)
                    putLong(EXTRA_ACCOUNT_ID, accountId)
                    putString(EXTRA_ACCOUNT_UUID, accountUuid)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs before anything else, so the injected fields are set even on the
        // early-return path below.
        ComponentProvider.getApplicationComponent().inject(this)

        // The safe cast yields null both for a missing entry and for a value of another type.
        val pppSettings = arguments?.getSerializable(EXTRA_PPP_SETTINGS) as? PPPSettings
        if (pppSettings == null) {
            removeFromFragmentManager()
            return
        }

        this.pppSettings = pppSettings
        // Bundle.getString with a default returns "" for a missing key or an explicit null value.
        this.accountUuid = arguments?.getString(EXTRA_ACCOUNT_UUID, "") ?: ""
        this.accountId = arguments?.getLong(EXTRA_ACCOUNT_ID) ?: -1L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_permission_play_out, container, false)
        val closeManuallyButton = rootView.findViewById<ImageButton>(R.id.permission_play_out_close)
        closeManuallyButton.setOnClickListener {
            val applicationContext = closeManuallyButton.context.applicationContext
            onCloseClicked(applicationContext)
        }
        // The button cannot be clicked until onViewCreated enables it at once or the fade-in
        // animation ends.
        closeManuallyButton.isClickable = false
        closeButtonView = closeManuallyButton
        webView = rootView.findViewById(R.id.permission_play_out_web_view)
        mainView = rootView.findViewById(R.id.permission_play_out_main)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeButtonShowTimer = permissionPlayOutHelper.closeActionTimer
        val isReCreated = savedInstanceState != null
        // For example, closeActionTimer 5000 makes the button fade in over 3000 ms after a 5000 ms
        // delay, so it becomes usable about 8000 ms after the view is created.
        if (closeButtonShowTimer > 0) {
            startCloseButtonAnimation(closeButtonView, closeButtonShowTimer)
        } else {
            closeButtonView.isClickable = true
            closeButtonView.alpha = 1F
            isCloseable = true
        }
        // Campaign mode allows back-press closing at once, even while the close button is still
        // fading in.
        if (pppSettings.pppMode == "campaign") {
            isCloseable = true
        }

        // The countdowns must exist before initWebView, which starts
        // maxDurationSinceInitTimeCounter.
        initTimeOutCounters(savedInstanceState)
        initWebView(pppSettings, isReCreated)

        val showTimeLeft = savedInstanceState.getLongWithDefaultIfNull(STATE_REMAINING_DISPLAY_TIME, permissionPlayOutHelper.getMaxPPPValidityTime())

        // Ticks every second and removes the fragment when done, whether or not the page ever
        // asked to be shown.
        showCounter = object : CountDownTimer(showTimeLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                this@PermissionPlayOutDialogFragment.showTimeLeft = millisUntilFinished
                Timber.v("Remove PermissionPlayOutDialogFragment counter ticking - %s ms remaining", millisUntilFinished)
            }

            override fun onFinish() {
                Timber.v("Remove PermissionPlayOutDialogFragment counter finished")
                tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_MAX_SHOW_TIME_REACHED, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode)
                showCountdownFinishedDebugToast("show timeout reached")
                removeFromFragmentManager()
            }
        }

        // With the debug bypass the timer is built but never started; the cancel in onDestroyView
        // still works on it.
        if (!permissionPlayOutConfigBlock.isDebugTimeoutBypassActive) {
            showCounter.start()
        }
    }

    private fun initTimeOutCounters(savedInstanceState: Bundle?) {
        val untilShowTimeLeft = savedInstanceState.getLongWithDefaultIfNull(STATE_REMAINING_PPP_SHOW_TIME, permissionPlayOutHelper.getMaxTimeForPPPShowCallback())
        // Ticks every 100 ms; it reaches onFinish only if showWebViewActions did not cancel it
        // first, so the page did not ask to be shown in time.
        maxDurationSinceInitTimeCounter = object : CountDownTimer(untilShowTimeLeft, 100L) {
            override fun onTick(millisUntilFinished: Long) {
                this@PermissionPlayOutDialogFragment.untilShowTimeLeft = millisUntilFinished
                Timber.v("PPP show counter ticking - %s ms remaining", millisUntilFinished)
            }

            override fun onFinish() {
                Timber.v("PPP show counter finished")
                tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_TIME_OUT_REACHED, "pppstep=pppshow&permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode)
                hidePPPForceModeBlockingProgress()
                showCountdownFinishedDebugToast("durationSinceInit timeout reached")
                removeFromFragmentManager()
            }
        }
    }

    /**
     * The fade targets alpha 1 with startDelay as the wait before it starts; the end listener is
     * what makes the button clickable and the layer closeable.
     */
    private fun startCloseButtonAnimation(closeButtonView: ImageButton, closeButtonShowTimer: Long) {
        closeButtonView.animate().apply {
            alpha(1F)
            startDelay = closeButtonShowTimer
            duration = 3000L
            setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    closeButtonView.isClickable = true
                    isCloseable = true
                }
            })
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so layout changes report the layer as shown only
        // while the fragment is resumed.
        webView.addOnLayoutChangeListener(listener)

        if (this.isVisible) {
            tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_SHOW_RESUMED, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + getLayerNameTag(webView))
        }
    }

    /**
     * One instance is kept as a property so the same object can be added and removed; every layout
     * change while visible repeats the tracking, setShown and the JavaScript notification.
     */
    private val listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        if (this.isVisible) {
            tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_SHOWN, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + getLayerNameTag(webView))
            permissionPlayOutHelper.setShown(accountUuid)

            // Tells the page's PermissionClientConnector that the layer is now displayed; the
            // result is only logged.
            webView.evaluateJavascript("window.PermissionClientConnector._layerDisplayed();") { result -> Timber.v("result %s", result) }
        }
    }

    override fun onPause() {
        super.onPause()
        webView.removeOnLayoutChangeListener(listener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(STATE_REMAINING_DISPLAY_TIME, showTimeLeft)
        outState.putLong(STATE_REMAINING_PPP_SHOW_TIME, untilShowTimeLeft)
    }

    /**
     * Animation and timers are cancelled before the WebView is destroyed, so no pending callback
     * reaches views that are already torn down.
     */
    override fun onDestroyView() {
        stopCloseButtonAnimation()
        mainView?.removeAllViews()
        mainView = null
        showCounter.cancel()
        maxDurationSinceInitTimeCounter?.cancel()
        webView.destroy()
        super.onDestroyView()
    }

    private fun stopCloseButtonAnimation() {
        closeButtonView.animate().cancel()
    }

    /**
     * Records a close by the cross, queues permission reload work for the account, then removes
     * the fragment.
     */
    private fun onCloseClicked(applicationContext: Context) {
        tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_CLOSED_BY_USER_CROSS, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + getLayerNameTag(webView))
        reloadSmartInboxPermissions(applicationContext)
        removeFromFragmentManager()
    }

    /**
     * The fragment is removed first, then the host is told to redirect; the host activity must
     * implement TrackFreeInterceptionListener, or the cast throws ClassCastException.
     */
    private fun onIapPurchaseClicked() {
        removeFromFragmentManager()
        (requireActivity() as TrackFreeInterceptionListener).onRedirectToTrackFreeProduct()
    }

    /**
     * Reads the account id from arguments again; since getLong returns 0 for a missing key, the
     * work is queued whenever arguments exist.
     */
    private fun reloadSmartInboxPermissions(applicationContext: Context) {
        arguments?.getLong(EXTRA_ACCOUNT_ID)?.let { accountId ->
            PacsRequestWorker.Enqueuer(applicationContext).enqueue(accountId)
            SmartInboxPermissionsReloadWorker.Enqueuer(applicationContext).enqueue(accountId)
        }
    }

    /**
     * JavaScript is enabled for the bridge object exposed to the page as MaM_Mail_App, while file
     * access from and to file URLs is switched off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(pppSettings: PPPSettings, isReCreated: Boolean) {
        // WebView content debugging (remote debugging) should not be setup to be enabled
        WebView.setWebContentsDebuggingEnabled(false)
        val settings = webView.settings
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            webView.isVerticalScrollBarEnabled = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            allowFileAccess = false
            setSupportMultipleWindows(true)
        }
        webView.webChromeClient = object : WebChromeClient() {}
        webView.addJavascriptInterface(createPermissionPlayOutWebInterface(pppSettings, isReCreated), "MaM_Mail_App")
        webView.loadUrl(pppSettings.url)
        // The load timeout applies only to forced permission layers and is skipped under the debug
        // bypass.
        if (pppSettings.forcePermissionLayer.isNotEmpty() && !permissionPlayOutConfigBlock.isDebugTimeoutBypassActive) {
            maxDurationSinceInitTimeCounter?.start()
        }
        tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_INIT, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode)
        timeTracker.trackStart("durationsinceinit")

        webView.webViewClient = object : WebViewClient() {
            // Returning true cancels every navigation the page starts; the initial loadUrl call
            // does not pass through this method.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // navigation away from the loaded layer is blocked
                return true
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                // The purchase URL is recognized when the page requests it as a resource, which
                // starts the purchase redirect.
                if (url == pppSettings.consentParameters.mobileAppPurchaseUrl) {
                    onIapPurchaseClicked()
                }
                super.onLoadResource(view, url)
            }

            // This overload only records the error code; the fragment stays until a timeout or a
            // close path removes it.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_ERROR_LOADING, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + "&errtype=" + errorCode + getLayerNameTag(webView))
            }
        }

        // Stays hidden until the page calls showWebView.
        mainView?.visibility = View.GONE // hidden initially -> shown later via client
    }

    /**
     * Returns true when back was handled here. With the layout still hidden the fragment is
     * removed; once shown, the press is only recorded and the fragment stays.
     */
    fun onBackPressed(): Boolean {
        return if (isCloseable) {
            if (mainView != null && mainView!!.visibility == View.GONE) {
                removeFromFragmentManager()
            } else {
                tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_CLOSED_BY_USER_BACK_PRESS, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + getLayerNameTag(webView))
            }
            true
        } else {
            Timber.wtf("NO, NO, NO not yet allowed")
            false
        }
    }

    /**
     * The page calls these methods on a WebView background thread, which is why the UI changes
     * below go through runOnUiThread.
     */
    private fun createPermissionPlayOutWebInterface(pppSettings: PPPSettings, isReCreated: Boolean) = PermissionPlayOutWebInterface(pppSettings, object : PermissionPlayOutWebInterface.PermissionPlayOutWebInterfaceListener {
        override fun closeWebView() {
            closeWebViewActions()
        }

        override fun closeWebView(layerTrackingData: String) {
            putLayerTrackingDataTag(webView, layerTrackingData)
            closeWebViewActions(layerTrackingData)
        }

        override fun showWebView() {
            showWebViewActions()
        }

        override fun showWebView(layerTrackingData: String) {
            putLayerTrackingDataTag(webView, layerTrackingData)
            showWebViewActions(layerTrackingData)
        }

        override fun permissionClientReady() {
            timeTracker.trackStart("durationsinceready")
        }

        // Cancels the load timeout first; timing is tracked only on the first creation, not after
        // recreation from saved state.
        fun showWebViewActions(layerTrackingData: String? = null) {
            maxDurationSinceInitTimeCounter?.cancel()
            activity?.runOnUiThread { hidePPPForceModeBlockingProgress() }
            if (!isReCreated) {
                permissionPlayOutHelper.trackTimings(MailTrackerSections.PPP_LAYER_SHOW_REQUEST, pppSettings, accountId, layerTrackingData)
            }
            // Without an activity the layout cannot be shown, so the failure is tracked with the
            // layer tracking data instead.
            if (activity != null) {
                activity?.runOnUiThread { mainView?.visibility = View.VISIBLE }
            } else {
                Timber.w("Activity to show PPP is null")
                tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_ERROR_WHEN_SHOW, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + getActivityLabelToAdd(layerTrackingData))
            }
        }

        // With no activity nothing happens. When visible, the close request is tracked and reload
        // and Traco work queued; otherwise only close timings are tracked.
        fun closeWebViewActions(layerTrackingData: String? = null) {
            activity?.let { activity ->
                if (isVisible) {
                    tracker.callTracker(accountId, MailTrackerSections.PPP_LAYER_CLOSE_REQUEST, "permtype=" + pppSettings.forcePermissionLayer + "&permmode=" + pppSettings.pppMode + getActivityLabelToAdd(layerTrackingData))
                    val applicationContext = activity.applicationContext
                    reloadSmartInboxPermissions(applicationContext)
                    scheduleTraCoUpdated(applicationContext)
                } else {
                    trackCloseTimings(layerTrackingData)
                }
                activity.runOnUiThread {
                    hidePPPForceModeBlockingProgress()
                    removeFromFragmentManager()
                }
            }
        }
    })

    /**
     * Traco update work is queued only when the account capabilities report Traco for this
     * account.
     */
    private fun scheduleTraCoUpdated(appContext: Context) {
        arguments?.getLong(EXTRA_ACCOUNT_ID)?.let { accountId ->
            if (accountCapabilities.isTracoAvailable(accountId)) {
                TracoUpdateWorker.Enqueuer(appContext).enqueue(accountId)
            }
        }
    }

    /**
     * Exceptions from timing tracking are logged and swallowed so the close path continues.
     */
    private fun trackCloseTimings(layerName: String? = null) {
        try {
            permissionPlayOutHelper.trackTimings(MailTrackerSections.PPP_LAYER_CLOSE_REQUEST, pppSettings, accountId, layerName)
        } catch (e: Exception) {
            Timber.w(e, "Something bad happend when we wanted to track the timing.")
        }
    }

    // No-op in this build
    private fun showCountdownFinishedDebugToast(message: String) {}

    /**
     * A no-op when not added. Removal allows state loss, while popBackStack, which throws once
     * state is saved, runs only before that point.
     */
    internal fun removeFromFragmentManager() {
        if (isAdded) {
            parentFragmentManager.findFragmentByTag(TAG)?.let {
                parentFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
            if (!parentFragmentManager.isStateSaved) {
                parentFragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    /**
     * Removes the progress fragment by tag only while this fragment is added and the activity is
     * not finishing.
     */
    internal fun hidePPPForceModeBlockingProgress() {
        if (isAdded) {
            val pppProgressFragment = parentFragmentManager.findFragmentByTag("PermissionPlayOutProgressFragment")
            if (!requireActivity().isFinishing && pppProgressFragment != null) {
                Timber.d("Hide PermissionPlayOutProgressFragment")
                parentFragmentManager
                    .beginTransaction()
                    .remove(pppProgressFragment)
                    .commitAllowingStateLoss()
            }
        }
    }
}
