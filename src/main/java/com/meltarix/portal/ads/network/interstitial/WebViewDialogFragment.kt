/*
 * Shows a web page full-screen in a dialog with a close button and a loading progress bar. The URL
 * comes from the newInstance arguments. After recreation, the page URL saved in
 * onSaveInstanceState is used instead. onStart configures the WebView and loads the URL once, and
 * a missing URL or view dismisses the dialog. Dismissing or cancelling notifies the host activity
 * if it implements DismissListener.
 */
package com.meltarix.portal.ads.network.interstitial

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.lib.rest.HeaderProvider
import de.web.mobile.android.mail.R
import kotlin.jvm.JvmStatic

class WebViewDialogFragment : DialogFragment(), View.OnClickListener {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Stays null when neither the arguments nor the saved state hold a non-empty string;
     * loadContent then dismisses the dialog.
     */
    private var url: String? = null
    /**
     * Not kept in the saved state, so a recreated fragment loads again, starting from the saved
     * page URL.
     */
    private var isLoaded: Boolean = false

    interface DismissListener {
        fun onDismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? DismissListener)?.onDismiss()
    }

    /**
     * A cancelled dialog is also dismissed, so the host activity may receive onDismiss from both
     * callbacks.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (activity as? DismissListener)?.onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null && !TextUtils.isEmpty(arguments?.getString(INTERCEPTION_URL))) {
            url = arguments?.getString(INTERCEPTION_URL)
        }

        // Read second so that it overrides the argument URL, and the user comes back to the page
        // they had navigated to.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(CURRENT_URL_EXTRA))) {
            url = savedInstanceState.getString(CURRENT_URL_EXTRA)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requestFeature must run before the dialog gets its content, which is why it is called
        // here and not in onStart.
        val dialog = super.onCreateDialog(savedInstanceState)

        //Hides the title bar
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        // Sets the background to transparent
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside do not close the dialog; the close button and a back press still do.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onStart() {
        super.onStart()

        //safety check
        if (dialog == null) {
            return
        }

        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        progressBar = dialog?.findViewById(R.id.pageLoadingProgress)
        webView = dialog?.findViewById(R.id.webview_interstitial)

        if (webView != null) {
            //Lets JavaScript run
            (webView?.settings)?.javaScriptEnabled = true
            // The page gets the app's own user agent, uses the cache before the network and has no
            // file access.
            webView?.settings?.userAgentString = HeaderProvider(requireActivity()).userAgent
            webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webView?.settings?.allowFileAccessFromFileURLs = false
            webView?.settings?.allowUniversalAccessFromFileURLs = false
            webView?.settings?.allowFileAccess = false
            webView?.webViewClient = DialogWebViewClient(this)

            webView?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = newProgress
                }
            }
        }

        // Without both views there is nothing to show, so the dialog is dismissed before the close
        // button is wired and before anything loads.
        if (null == progressBar || null == webView) {
            dialog?.dismiss()
            return
        }

        val closeButton = requireDialog().findViewById<ImageButton>(R.id.button_close)
        closeButton.setOnClickListener(this)

        loadContent()
    }

    /**
     * Loads the url into the web view once; dismisses the dialog when there is no url.
     */
    private fun loadContent() {

        if (isLoaded) {
            return
        }

        if (url != null) {
            webView?.loadUrl(url!!)
            isLoaded = true
        } else {
            dialog?.dismiss()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button_close) {
            val dialog = dialog
            if (null != dialog && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Hides the progress bar
     */
    fun hideProgressBar() {
        progressBar?.visibility = View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The WebView's URL is null before any page has loaded, and recreation then falls back to
        // the argument URL.
        outState.putString(CURRENT_URL_EXTRA, webView?.url)
        super.onSaveInstanceState(outState)
    }

    companion object {
        const val TAG = "WebViewDialogFragment"
        const val CURRENT_URL_EXTRA = "currentUrl"
        private const val INTERCEPTION_URL = "INTERCEPTION_URL"

        /**
         * Stores the URL under a private key that only onCreate reads.
         */
        @JvmStatic
        fun newInstance(url: String): WebViewDialogFragment =
            WebViewDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(INTERCEPTION_URL, url)
                }
            }
    }
}
