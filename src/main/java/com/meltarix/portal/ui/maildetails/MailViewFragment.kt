/*
 * Shows one mail as a pager page. The MailEntity is read once on the io scheduler and cached, then
 * the page binds subject, sender, date and the list of non-inline attachments, and adds a
 * newsletter header child fragment. Each resume reports the mail to the hosting activity, marks it
 * read and starts the body download. The downloaded body is either armored text, kept in
 * encryptedText until a DecryptMailTaskFragment decrypts it, or HTML whose cid: references are
 * rewritten to content URIs. All Rx work goes into one CompositeDisposable that is disposed in
 * onDestroy.
 */
package com.meltarix.portal.ui.maildetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.meltarix.android.pgp.decrypt.DecryptMailTaskFragment
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderCallback
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderFragment
import com.meltarix.portal.ui.BaseActivity
import com.meltarix.portal.ui.attachment.toAttachment
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsActivity
import de.web.mobile.android.mail.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * One mail of the mail view: its header, attachments and body. The body is downloaded when it is not
 * stored yet, its inline images are served by [InlineAttachmentProvider], and an encrypted (PGP)
 * body is decrypted with the account's private-key password. The shown page marks its mail read.
 */
class MailViewFragment :
    Fragment(),
    DecryptMailTaskFragment.Callback,
    SmartInboxHeaderCallback,
    NewsletterSmartViewFragment.NewsletterSmartViewCallback {

    /** The activity that shows the pages; told about the mail of the shown page. */
    interface MailViewFragmentCallback {
        /**
         * The only call, in onResume, runs each time the page is resumed with its mail, and it
         * passes false for isNma and null for inboxAdType.
         */
        fun onMailLoaded(
            hasAttachment: Boolean, mailId: Long, accountId: Long, folderId: Long, isNma: Boolean,
            inboxAdType: String?, isEncrypted: Boolean, isUnsubscribeableNewsletter: Boolean,
        )
    }

    /**
     * Read from the arguments that newInstance sets. requireArguments throws when the fragment was
     * created without them, so pages must be built through newInstance.
     */
    val mailId: Long get() = requireArguments().getLong(ARG_MAIL_ID)
    /**
     * Looked up on each access rather than stored in a field.
     */
    private val component get() = ComponentProvider.getApplicationComponent()
    /**
     * Holds every subscription of the page (the mail query, the attachment query, the read toggle
     * and the body download) so that onDestroy can cancel them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Cached after the first successful load. While it is null, load queries the database again.
     */
    private var mail: MailEntity? = null
    /**
     * Keeps onResume and scheduleWebViewLoadingUrl from starting a second download. It is reset to
     * false when the download fails, so a later resume or swipe tries again.
     */
    private var bodyRequested = false
    /**
     * The armored body of an encrypted mail. It is kept so that decryption can start once the page
     * is resumed or a password arrives through restartDecrypting.
     */
    private var encryptedText: String? = null
    /**
     * Set after a successful decryption, so that a later resume doesn't decrypt again.
     */
    private var decrypted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mail_view_fragment, container, false)

    override fun onResume() {
        super.onResume()
        // load runs the callback at once when the mail is cached, otherwise after the database
        // query. isResumed is checked inside the callback because by then the page may have been
        // swiped away.
        load { mail ->
            if (!isResumed) return@load
            (activity as? MailViewFragmentCallback)?.onMailLoaded(
                mail.hasNonInlineAttachments, mail.id, mail.accountId, mail.folderId, false, null,
                mail.pgpType != null, mail.isOneClickNewsletterUnsubscription,
            )
            // Only an unread mail is toggled. The enqueue runs on the io scheduler, and its
            // completion is not observed.
            if (mail.isUnread) {
                disposables.add(Completable.fromAction { component.persistentCommandEnqueuer.toggleUnread(setOf(mail.id), false) }
                    .subscribeOn(Schedulers.io()).subscribe())
            }
            // A body that arrived while the page was hidden was only stored, not decrypted.
            // Decryption starts here once the page is shown.
            if (encryptedText != null && !decrypted) decrypt()
            loadBody()
            // Runs after addSmartHeader has committed the header, so a newly added header is found
            // here too.
            smartHeader?.onPageVisible()
        }
    }

    override fun onPause() {
        // Tells the header that it is hidden before the fragment pauses.
        smartHeader?.onPageInvisible()
        super.onPause()
    }

    /**
     * The header child fragment if it implements SmartInboxViewTrackingCallback. It is null when
     * no header was added or when the header doesn't implement that interface.
     */
    private val smartHeader get() = childFragmentManager.findFragmentById(R.id.mail_view_smart_header) as? SmartInboxViewTrackingCallback

    /** A newsletter gets the newsletter header, or the teaser while the account has no newsletter category. */
    private fun addSmartHeader(mail: MailEntity) {
        // Only newsletters get a header. The findFragmentById check keeps repeated loads from
        // adding it twice.
        if (!mail.isNewsletter || childFragmentManager.findFragmentById(R.id.mail_view_smart_header) != null) return
        // The comparison with true treats a missing account as inactive, so that case gets the
        // teaser.
        val header = if (component.preferences.getAccount(mail.accountId)?.isSmartInboxNewsletterActive == true) {
            NewsletterSmartViewFragment.newInstance(10, mail.id, mail.accountId, mail.newsletterUnsubscribeUri)
        } else {
            NewsletterTeaserSmartViewFragment.newInstance(10, mail.id, mail.accountId)
        }
        // commitNow adds the header synchronously, so smartHeader can find it within the same load
        // callback.
        childFragmentManager.beginTransaction().add(R.id.mail_view_smart_header, header).commitNow()
    }

    /** Back to the mail tab, which opens the category. */
    override fun onLabelClicked(folderType: Int) {
        // Ignored until the mail is loaded, because the result needs its accountId.
        val mail = mail ?: return
        requireActivity().apply {
            // The result code and the account and folder-type extras tell the caller which
            // category to open. finish then closes the mail view.
            setResult(
                SmartInboxHeaderFragment.SMART_INBOX_CATEGORY_CLICK_RESULT_CODE,
                Intent().putExtra("SmartViewAccountId", mail.accountId).putExtra("SmartViewFolderType", folderType),
            )
            finish()
        }
    }

    override fun onNewsletterTeaserClicked(pixelSmartCategoryName: String) {
        // Opens the smart inbox settings of the mail's account. Nothing happens before the mail is
        // loaded.
        val mail = mail ?: return
        startActivity(SmartInboxSettingsActivity.getIntent(requireContext(), mail.accountId))
    }

    override fun askForUnsubscribeConsent() {
        // No dialog is shown without an unsubscribe URI. Confirming hands the URI to whatever
        // activity handles ACTION_VIEW for it.
        val uri = mail?.newsletterUnsubscribeUri ?: return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.mail_view_unsubscribe_dialog_title)
            .setMessage(R.string.mail_view_unsubscribe_dialog_message)
            .setPositiveButton(R.string.mail_view_unsubscribe_dialog_title) { _, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Prepares the body while the user swipes towards this page. */
    fun scheduleWebViewLoadingUrl() = load { loadBody() }

    fun mailScrolledAway() {
        // Resets the scroll position so that the page starts at the top when it is shown again.
        // Nothing happens without a view.
        view?.findViewById<View>(R.id.mail_view_scroll)?.scrollTo(0, 0)
    }

    /**
     * Throws when called before onCreateView or after the view is destroyed.
     */
    fun getCoordinatorLayout(): View = requireView()

    /**
     * On the first call the mail is read on the io scheduler, then on the main thread it is
     * cached, the header is bound and the smart header is added before onLoaded runs. A failed
     * read shows the load error and skips onLoaded.
     */
    private fun load(onLoaded: (MailEntity) -> Unit) {
        // Returning here means no second query starts once the mail is cached.
        mail?.let { return onLoaded(it) }
        disposables.add(
            io { component.mailDao.getMail(mailId) }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                mail = it
                bindHeader(it)
                addSmartHeader(it)
                onLoaded(it)
            }, { showError(R.string.mail_view_load_error) })
        )
    }

    /**
     * Nothing happens when the view is gone. The attachment rows come from a separate io query
     * that leaves out inline attachments and replaces any earlier rows. Errors from that query are
     * ignored.
     */
    private fun bindHeader(mail: MailEntity) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.mail_view_subject).text = mail.subject
        view.findViewById<TextView>(R.id.mail_view_sender).text = mail.sender
        // mail.date is taken as epoch milliseconds and shown with both date and time.
        view.findViewById<TextView>(R.id.mail_view_date).text =
            DateUtils.formatDateTime(context, mail.date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
        val list = view.findViewById<LinearLayout>(R.id.mail_view_attachments)
        disposables.add(io { component.attachmentDao.getAttachments(mailId).filterNot { it.inline } }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ attachments ->
                list.removeAllViews()
                attachments.forEach { attachment ->
                    list.addView(TextView(requireContext()).apply {
                        text = attachment.name
                        setOnClickListener {
                            // Each row opens the attachment gallery for its own attachment id,
                            // together with this mail and its account.
                            startActivity(component.mailListModuleAdapter.getAttachmentGalleryIntent(attachment.id, mailId, mail.accountId))
                        }
                    })
                }
            }, {}))
    }

    private fun loadBody() {
        if (bodyRequested) return
        bodyRequested = true
        // On success prepareBody reads the stored file inside the downloader's callback, and the
        // result is posted to the UI thread. On failure bodyRequested is cleared on the UI thread
        // so that a later call retries, and the error is shown. With no activity attached, neither
        // result is shown.
        disposables.add(component.mailBodyDownloader.download(mailId, {
            val body = prepareBody()
            activity?.runOnUiThread { showBody(body) }
        }, { activity?.runOnUiThread { bodyRequested = false; showError(R.string.mail_view_load_error) } }))
    }

    /** The stored body (on a background thread): the armored text of an encrypted mail, else HTML with served inline images. */
    private fun prepareBody(): Pair<Boolean, String> {
        // Read fresh from the database rather than taken from the cached mail field.
        val stored = component.mailDao.getMail(mailId)
        // A missing bodyUri or a missing file gives an empty body instead of an error.
        val body = stored.bodyUri?.let { File(Uri.parse(it).path!!) }?.takeIf { it.exists() }?.readText().orEmpty()
        // Encrypted mails skip image handling. The text comes back unchanged, and true marks it
        // for decryption.
        if (stored.pgpType != null) return true to body
        // Inline attachments (those with a contentId) that are not stored locally yet are
        // downloaded one after another. blockingFirst waits for each, so the body is returned only
        // after all of them. A null command skips that attachment.
        component.attachmentDao.getAttachments(mailId).filter { it.contentId != null && it.localPathUri == null }.forEach {
            component.commandFactory.createDownloadAttachmentCommand(it.toAttachment(stored.accountId))?.blockingFirst()
        }
        val authority = InlineAttachmentProvider.getAuthority(component.application)
        return false to CID.replace(body) {
            val hash = Base64.encodeToString(it.value.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            "content://$authority/${stored.accountId}/Attachment/$hash"
        }
    }

    private fun showBody(body: Pair<Boolean, String>) {
        // The first value tells encrypted text from HTML. Encrypted text is only stored while the
        // page is hidden, and onResume decrypts it later.
        if (body.first) {
            encryptedText = body.second
            if (isResumed) decrypt()
        } else {
            showHtml(body.second)
        }
    }

    private fun showHtml(html: String) {
        val view = view ?: return
        // Hides any earlier error. The null base URL means relative links have no page to resolve
        // against, while the rewritten content URIs are absolute.
        view.findViewById<View>(R.id.mail_view_error).isVisible = false
        view.findViewById<WebView>(R.id.mail_view_body).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    /** Decrypts with the password given before, else asks the user for it. */
    private fun decrypt() {
        // Nothing happens without a BaseActivity or without encrypted text.
        val activity = activity as? BaseActivity ?: return
        val text = encryptedText ?: return
        val password = activity.privateKeyPassword
        if (password == null) {
            // Before the mail is loaded there is no account id, so no password is requested.
            activity.getPrivateKeyPasswordDelegate(mail?.accountId ?: return).requestPrivateKeyPassword(REQUEST_PRIVATE_KEY_PASSWORD)
        } else {
            startDecryption(text, password)
        }
    }

    fun restartDecrypting(password: String, shouldSavePassword: Boolean) {
        // Nothing happens when no encrypted body has arrived yet.
        encryptedText?.let { startDecryption(it, password) }
    }

    @Suppress("DEPRECATION")
    private fun startDecryption(text: String, password: String) {
        // The task is a fragment without a view. It is added to the parent manager with this page
        // as its target, and its result arrives through onMailDecrypted or onMailDecryptionFailed.
        val task = DecryptMailTaskFragment.newInstance(text, password)
        task.setTargetFragment(this, 0)
        parentFragmentManager.beginTransaction().add(task, DecryptMailTaskFragment.TAG).commit()
    }

    override fun onMailDecrypted(text: String) {
        decrypted = true
        // The plain text is HTML-escaped and wrapped in pre, so its line breaks are kept and any
        // markup in it shows as text.
        showHtml("<pre>${TextUtils.htmlEncode(text)}</pre>")
    }

    /**
     * Only the message is shown. decrypted stays false, so the next resume tries again.
     */
    override fun onMailDecryptionFailed(exception: Exception) = showError(R.string.mail_view_decryption_failed)

    fun showNoPrivateKeyError() = showError(R.string.mail_view_no_private_key)

    /**
     * Nothing happens without a view. showHtml hides the message again.
     */
    private fun showError(@StringRes message: Int) {
        view?.findViewById<TextView>(R.id.mail_view_error)?.apply {
            setText(message)
            isVisible = true
        }
    }

    override fun onDestroy() {
        // Cancels the pending queries and the download. A disposed CompositeDisposable also
        // disposes anything that is added to it later.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Wraps a blocking call in a Single that runs on the io scheduler. Each caller picks the
     * thread it observes on.
     */
    private fun <T : Any> io(call: () -> T) = io.reactivex.Single.fromCallable(call).subscribeOn(Schedulers.io())

    companion object {
        private const val ARG_MAIL_ID = "mail_id"
        private const val REQUEST_PRIVATE_KEY_PASSWORD = 1
        // Matches cid: and every character after it up to a quote, whitespace, > or ). Both
        // src="cid:a@b" and url(cid:a@b) therefore yield cid:a@b.
        private val CID = Regex("cid:[^\"'\\s>)]+")

        // The mail id is the page's only argument.
        fun newInstance(mailId: Long) = MailViewFragment().apply { arguments = Bundle().apply { putLong(ARG_MAIL_ID, mailId) } }
    }
}
