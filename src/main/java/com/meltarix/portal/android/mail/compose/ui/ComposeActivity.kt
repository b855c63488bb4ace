/*
 * onCreate binds the views, then fills them from a draft, a stored mail or a shared file. Each
 * fill goes through load, which does the reading on an IO thread and the filling on the main
 * thread. After every fill, a text snapshot of the fields is kept, and onPause compares against it
 * to decide on a draft save. Send and the draft save both read the views on the main thread into a
 * Written, then hand that copy to the outbox or the draft store in the background.
 */
package com.meltarix.portal.android.mail.compose.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.IntentCompat
import androidx.core.text.HtmlCompat
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.compose.R
import com.meltarix.portal.android.mail.compose.data.QuotedMailAction
import com.meltarix.portal.android.mail.compose.draft.ContactLoader
import com.meltarix.portal.android.mail.compose.helper.HtmlMailBuilder
import com.meltarix.portal.android.mail.compose.helper.InsertionHelper
import com.meltarix.portal.android.mail.compose.helper.WebUrlPattern
import com.meltarix.portal.android.mail.draftsync.DraftAttachment
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.commands.mail.rest.DownloadAttachmentRestCommand
import com.meltarix.portal.helper.AttachmentHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.ComposeAttachment
import com.meltarix.portal.ui.BaseActivity
import com.meltarix.portal.ui.attachment.Attachment
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.util.Date

/**
 * The compose screen in its plainest form: from, to, cc, subject, body and attachments. It writes a
 * new mail, answers a stored mail (the quote under the body; a forward keeps the mail's attachments)
 * or edits a draft. Send puts the mail in the outbox; leaving the screen after a change keeps what
 * was written as a draft.
 */
class ComposeActivity : BaseActivity() {
    /**
     * The source of the preferences, the mail DAO, the loaders and the outbox and draft
     * repositories used below.
     */
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * Holds the running loads and the contact lookup. It is cleared in onDestroy so that their
     * callbacks stop reaching the views.
     */
    private val disposables = CompositeDisposable()
    /**
     * showAttachment keeps this in step with the rows in attachmentList. It is read by fields,
     * written and read.
     */
    private val attachments = mutableListOf<ComposeAttachment>()
    /**
     * When null, send does nothing and onPause saves no draft.
     */
    private var account: Account? = null
    /**
     * The raw HTML of the quoted mail, set only by answer. written puts the body's HTML at its
     * header point.
     */
    private var quote: String? = null
    /**
     * Set only when a draft is opened. The draft save then updates that draft, and send discards
     * it.
     */
    private var draftId: Long? = null
    /**
     * The fields snapshot from the last fill. Leaving with the same snapshot saves no draft.
     */
    private var loaded = ""
    /**
     * Set by send before it finishes, so the onPause that follows saves no draft.
     */
    private var sent = false
    private lateinit var from: TextView
    private lateinit var to: EditText
    private lateinit var cc: EditText
    private lateinit var subject: EditText
    private lateinit var body: EditText
    private lateinit var quoteView: TextView
    private lateinit var attachmentList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.compose_activity)
        setTitle(R.string.compose_title)
        from = findViewById(R.id.compose_from)
        to = findViewById(R.id.compose_to)
        cc = findViewById(R.id.compose_cc)
        subject = findViewById(R.id.compose_subject)
        body = findViewById(R.id.compose_body)
        quoteView = findViewById(R.id.compose_quote)
        attachmentList = findViewById(R.id.compose_attachments)
        findViewById<View>(R.id.compose_send).setOnClickListener { send() }
        findViewById<View>(R.id.compose_attach).setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_FILE)
        }
        findViewById<View>(R.id.compose_add_contact).setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT)
        }
        // With the extra missing, -1 is passed, and setAccount falls back on the default account
        // when the id finds none.
        setAccount(intent.getLongExtra(EXTRA_ACCOUNT_ID, -1))
        // Taken before any load, so a new mail that is left unchanged saves no draft.
        loaded = fields()
        // A draft id wins over a mail id. Only a new mail finishes for lack of an account, since a
        // draft and an answer set the account from what they load.
        when {
            intent.hasExtra(EXTRA_DRAFT_ID) -> openDraft(intent.getLongExtra(EXTRA_DRAFT_ID, -1))
            intent.hasExtra(EXTRA_MAIL_ID) ->
                answer(intent.getLongExtra(EXTRA_MAIL_ID, -1), QuotedMailAction.valueOf(intent.getStringExtra(EXTRA_ACTION)!!))
            account == null -> finish()
            // a file shared into compose
            else -> IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)?.let(::addAttachment)
        }
    }

    /** The account that writes: the given one, else (unified inbox, a shared file) the default account. */
    private fun setAccount(accountId: Long) {
        // answer and openDraft call this again, so the from line follows the account of the loaded
        // mail or draft.
        account = component.preferences.getAccount(accountId) ?: component.preferences.defaultAccount
        from.text = account?.email
    }

    /** Fills the answer to the stored mail: recipients, subject, the quote and, for a forward, the mail's attachments. */
    private fun answer(mailId: Long, action: QuotedMailAction) = load({
        val mail = component.mailDao.getMail(mailId)
        Triple(
            mail,
            component.quoteMailLoader.loadQuotedMail(mailId, action).blockingGet(),
            if (action == QuotedMailAction.FORWARD) forwardedAttachments(mailId, mail.accountId) else emptyList(),
        )
    }) { (mail, quoted, forwarded) ->
        setAccount(mail.accountId)
        val own = account?.email.orEmpty()
        // Splits a comma-separated list and trims each part. It drops empty parts and any part
        // that contains the own address, ignoring case: "A, B ," with own "b" gives ["A"].
        fun others(field: String?) = field.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() && !it.contains(own, true) }
        // The reply-to field wins when it isn't blank; otherwise the sender is the from field.
        val sender = mail.replyTo?.takeIf { it.isNotBlank() } ?: mail.from
        // A reply addresses only the sender and leaves cc empty. A forward leaves both fields
        // empty.
        if (action == QuotedMailAction.REPLY) to.setText(sender)
        // Reply all puts the sender first, then the other to recipients, and keeps the other cc
        // recipients in cc.
        if (action == QuotedMailAction.REPLY_ALL) {
            to.setText((listOfNotNull(sender) + others(mail.to)).joinToString(", "))
            cc.setText(others(mail.cc).joinToString(", "))
        }
        val prefix = if (action == QuotedMailAction.FORWARD) "Fwd: " else "Re: "
        // The prefix is added only when the subject doesn't already start with it, ignoring case.
        // "Hi" becomes "Re: Hi", "RE: Hi" stays as it is, and a null subject becomes just the
        // prefix.
        subject.setText(mail.subject.orEmpty().let { if (it.startsWith(prefix, true)) it else prefix + it })
        quote = quoted.quotedBody.toString()
        // The view shows the quote rendered, while quote keeps the raw HTML for written.
        quoteView.text = HtmlCompat.fromHtml(quote!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        forwarded.forEach(::showAttachment)
        // Taken again after the fill, so an answer left unedited saves no draft.
        loaded = fields()
    }

    /** The mail's attachments as compose attachments, each downloaded when the device has no copy yet. */
    private fun forwardedAttachments(mailId: Long, accountId: Long): List<ComposeAttachment> {
        val account = component.preferences.getAccount(accountId)
        return AttachmentHelper.getAttachmentsFromMailCursor(
            contentResolver, component.mailProviderClient.getMailExtended(mailId)!!, component.attachmentProviderClient, account, true,
        ).onEachIndexed { index, attachment ->
            if (attachment.localUri == null) {
                val stored = Attachment().apply {
                    attachmentUri = attachment.uri.toString()
                    this.mailId = mailId
                    attachmentId = index.toLong()
                    name = attachment.name.orEmpty()
                }
                attachment.localUri = DownloadAttachmentRestCommand(account.uuid, stored).doCommand().value?.attachmentLocalPathUri
            }
        }.filter { it.localUri != null }
    }

    /**
     * Reads the draft and rebuilds each stored attachment file as a compose attachment with its
     * saved name and type. A missing draft throws, and load reports that with the error toast.
     */
    private fun openDraft(id: Long) = load({
        val draft = component.draftRepo.getDraft(id)!!
        draft to draft.attachments.map { stored ->
            val file = Uri.fromFile(File(stored.localPath))
            AttachmentHelper.createGenericAttachmentFromUri(this, file, file).apply { name = stored.name; contentType = stored.contentType }
        }
    }) { (draft, stored) ->
        draftId = id
        setAccount(draft.entity.accountId)
        to.setText(draft.entity.to)
        cc.setText(draft.entity.cc)
        subject.setText(draft.entity.subject)
        // The stored HTML, quote included, comes back as trimmed plain text in the body, and quote
        // stays null. The next save rebuilds HTML from that text.
        body.setText(HtmlCompat.fromHtml(draft.html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim())
        stored.forEach(::showAttachment)
        loaded = fields()
    }

    /**
     * Builds the attachment off the main thread and then shows it. Used for picked files and
     * shared files.
     */
    private fun addAttachment(uri: Uri) = load({ AttachmentHelper.createGenericAttachmentFromUri(this, uri, uri) }, ::showAttachment)

    /**
     * Adds to the list and the visible rows together. It touches views, so it runs on the main
     * thread, as load's show step does.
     */
    private fun showAttachment(attachment: ComposeAttachment) {
        attachments += attachment
        attachmentList.addView(TextView(this).apply { text = attachment.name })
    }

    /**
     * Runs work on an IO thread and show on the main thread. A failure is logged and shown as the
     * load error toast. The subscription stays in disposables so onDestroy can stop it.
     */
    private fun <T : Any> load(work: () -> T, show: (T) -> Unit) {
        disposables.add(
            Single.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(show) {
                Timber.e(it, "Compose could not load")
                Toast.makeText(this, R.string.compose_load_error, Toast.LENGTH_LONG).show()
            }
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) return
        if (requestCode == REQUEST_FILE) data.data?.let(::addAttachment)
        if (requestCode == REQUEST_CONTACT) {
            disposables.add(
                ContactLoader(this).getEmailsFromIntentData(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ addresses ->
                        val picked = addresses.mapNotNull { address -> address.email?.let { email -> address.displayName?.let { "$it <$email>" } ?: email } }
                        // Appends to what the to field already holds, comma separated. An empty
                        // field gets just the picked addresses.
                        to.setText((listOf(to.text.toString().trim()).filter { it.isNotEmpty() } + picked).joinToString(", "))
                    }) {
                        Timber.e(it, "Compose could not load")
                        Toast.makeText(this, R.string.compose_load_error, Toast.LENGTH_LONG).show()
                    }
            )
        }
    }

    private fun send() {
        // With no account nothing happens, not even a message.
        val account = account ?: return
        // Either to or cc must be non-blank; whitespace alone counts as empty.
        if (to.text.isBlank() && cc.text.isBlank()) {
            Toast.makeText(this, R.string.compose_no_recipient, Toast.LENGTH_LONG).show()
            return
        }
        // Set before finish, because finish's onPause would otherwise save the sent mail as a
        // draft.
        sent = true
        // The views are read here on the main thread. The background block uses only this copy and
        // the captured draft id.
        val mail = written()
        val draftId = draftId
        // Enqueueing, reading attachment content and discarding the draft all run on an IO thread.
        // The screen finishes without waiting, and a failure is only logged.
        Completable.fromAction {
            // The first argument is what the outbox lists, with the first 200 characters of text
            // as a preview. The map carries the full mail, with each attachment read whole into
            // memory and Base64 encoded without line breaks.
            component.outboxRepo.enqueue(
                OutboxMailRepresentation(
                    System.currentTimeMillis(), account.id, mail.subject, account.name, account.email, mail.to, mail.cc, null, Date(),
                    mail.text.take(PREVIEW_LENGTH), mail.attachments.isNotEmpty(),
                ),
                mapOf(
                    "to" to mail.to, "cc" to mail.cc, "subject" to mail.subject, "text" to mail.text, "html" to mail.html,
                    "attachments" to mail.attachments.map {
                        mapOf("name" to it.name, "contentType" to it.contentType, "content" to Base64.encodeToString(read(it), Base64.NO_WRAP))
                    },
                ),
            )
            // Runs only after the enqueue, so an opened draft is removed once its mail is queued.
            draftId?.let(component.draftRepo::discard)
        }.subscribeOn(Schedulers.io()).subscribe({}, Timber::e)
        finish()
    }

    override fun onPause() {
        super.onPause()
        val account = account
        // Saves only when the screen is going away for good, wasn't sent, has an account and
        // differs from the last snapshot. A pause for another app saves nothing.
        if (!isFinishing || sent || account == null || fields() == loaded) return
        val mail = written()
        val draftId = draftId
        Completable.fromAction {
            // A null draftId stores a new draft. The returned id isn't kept, as the screen is
            // finishing.
            component.draftRepo.save(
                draftId, account.id, account.email, mail.to, mail.cc, mail.subject, mail.html, mail.text.take(PREVIEW_LENGTH),
                mail.attachments.map { DraftAttachment(it.name ?: "attachment", it.contentType ?: "application/octet-stream", read(it)) },
            )
        }.subscribeOn(Schedulers.io()).subscribe({}, Timber::e)
        // Uses the application context because the activity is finishing. The toast shows as soon
        // as the save is queued.
        Toast.makeText(applicationContext, R.string.compose_draft_saved, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Stops pending loads so that no callback reaches the views of a destroyed screen.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the screen, which runs onPause and its draft save.
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    /**
     * Joins the four texts with newlines and appends the text of the attachment names' list. To
     * "a", the rest empty and no attachments give "a", three newlines, then "[]". Equal strings
     * mean nothing changed.
     */
    private fun fields() = listOf(to, cc, subject, body).joinToString("\n") { it.text.toString() } + attachments.map { it.name }

    /** What the screen holds: the body as text and as HTML (with the quote below it). */
    private class Written(val to: String, val cc: String, val subject: String, val text: String, val html: String, val attachments: List<ComposeAttachment>)

    /**
     * The body text is escaped and linked into HTML. With a quote, that HTML goes at the quote's
     * header point, just inside its body element and so above the quoted text. To and cc are
     * trimmed but the subject is not. The attachments are copied, so the background work doesn't
     * see later changes.
     */
    private fun written(): Written {
        val text = body.text.toString()
        val html = HtmlMailBuilder(WebUrlPattern()).setText(text).build()
        return Written(
            to.text.toString().trim(), cc.text.toString().trim(), subject.text.toString(), text,
            quote?.let { InsertionHelper.findInsertionPoints(it).apply { insertIntoQuotedHeader(html) }.toString() } ?: html,
            attachments.toList(),
        )
    }

    /**
     * Prefers the local copy over the source uri, and reads the whole file into memory.
     */
    private fun read(attachment: ComposeAttachment): ByteArray =
        contentResolver.openInputStream(attachment.localUri ?: attachment.uri!!)!!.use { it.readBytes() }

    /**
     * The extras are private, so callers build their intents with newMail, answer or draft.
     */
    companion object {
        private const val EXTRA_ACCOUNT_ID = "ComposeActivity.accountId"
        private const val EXTRA_MAIL_ID = "ComposeActivity.mailId"
        private const val EXTRA_ACTION = "ComposeActivity.action"
        private const val EXTRA_DRAFT_ID = "ComposeActivity.draftId"
        private const val REQUEST_FILE = 1
        private const val REQUEST_CONTACT = 2
        /**
         * The number of plain-text characters kept as the preview for the outbox and for drafts.
         */
        private const val PREVIEW_LENGTH = 200

        fun newMail(context: Context, accountId: Long): Intent = Intent(context, ComposeActivity::class.java).putExtra(EXTRA_ACCOUNT_ID, accountId)

        fun answer(context: Context, mailId: Long, action: QuotedMailAction): Intent =
            Intent(context, ComposeActivity::class.java).putExtra(EXTRA_MAIL_ID, mailId).putExtra(EXTRA_ACTION, action.name)

        fun draft(context: Context, draftId: Long): Intent = Intent(context, ComposeActivity::class.java).putExtra(EXTRA_DRAFT_ID, draftId)
    }
}
