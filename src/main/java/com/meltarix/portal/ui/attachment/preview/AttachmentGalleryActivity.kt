/*
 * Shows one attachment of a mail, found in the database by the id in the intent, and connects its
 * buttons to the preview view model. onCreate builds the whole layout in code, registers the
 * LiveData observers in observe, and then starts one of three ways of getting the thumbnail.
 * Results come back as one-shot events. A downloaded PDF goes to showFirstPage, which keeps the
 * password row visible until the document opens. Open, share and save-to-storage results become
 * intents that start launches, and start shows a toast when no app takes the intent.
 */
package com.meltarix.portal.ui.attachment.preview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.R
import com.meltarix.portal.ui.attachment.toAttachment
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.rendering.PDFRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/** The selected attachment of a mail: its thumbnail (a document's first page, with a password prompt for a protected PDF), open, share, save on the device and save to online storage. */
class AttachmentGalleryActivity : AppCompatActivity() {
    lateinit var viewModel: AttachmentPreviewViewModel
        private set
    private lateinit var thumbnail: ImageView
    private lateinit var passwordRow: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1. When no row exists for the id, the activity finishes here and
        // nothing below is built, so viewModel stays uninitialized.
        val row = ComponentProvider.getApplicationComponent().attachmentDao.getAttachment(intent.getLongExtra("selected_attachment_id", -1L))
            ?: return finish()
        viewModel = ViewModelProvider(this, AttachmentPreviewViewModelFactory())[AttachmentPreviewViewModel::class.java]
        // The account id comes from the intent and is -1 when absent. The attachment's server URI
        // is also copied into temporaryUriFactoryUri.
        viewModel.attachment = row.toAttachment(intent.getLongExtra("account_id", -1L)).apply { temporaryUriFactoryUri = attachmentUri }
        thumbnail = ImageView(this).apply { adjustViewBounds = true }
        val password = EditText(this).apply {
            setHint(R.string.pdf_password_hint)
            // Combining the text class with the password variation hides the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        passwordRow = LinearLayout(this).apply {
            visibility = View.GONE
            addView(password, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // The typed password is handed to the view model before the PDF download starts again.
            // Each result reaches showFirstPage, which opens the file with the password carried in
            // its PdfPreview.
            addView(button(R.string.pdf_password_open) { viewModel.setPdfPassword(password.text.toString()); viewModel.startPdfDownload() })
        }
        // Turns 16 dp into pixels. For example, a density of 2.0 gives 32 px of padding on every
        // side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(thumbnail)
            addView(passwordRow)
            addView(TextView(this@AttachmentGalleryActivity).apply { text = row.name })
            addView(button(R.string.attachment_open) { viewModel.openAttachment() })
            addView(button(R.string.attachment_share) { viewModel.shareAttachment() })
            addView(button(R.string.attachment_save) { viewModel.startAttachmentDownloadCommand() })
            addView(button(R.string.attachment_save_to_online_storage) { viewModel.saveOnSmartDrive() }.apply {
                // The button shows only when some activity resolves the online-storage intent.
                // That intent reads viewModel.getContentType, which is why viewModel must already
                // be set at this point.
                visibility = if (packageManager.queryIntentActivities(onlineStorageIntent(), 0).isEmpty()) View.GONE else View.VISIBLE
            })
        })
        // The observers are registered before any download is started below.
        observe()
        // Without PDF preview support, the thumbnail URI is requested, passing whether the mail is
        // encrypted. A PDF starts its own download. Any other previewable file starts the preview
        // download.
        when {
            !viewModel.isPdfPreviewSupported() -> viewModel.getAttachmentThumbnailUri(intent.getBooleanExtra("is_mail_encrypted", false))
            viewModel.isPdf() -> viewModel.startPdfDownload()
            else -> viewModel.startPdfPreviewDownload()
        }
    }

    private fun button(title: Int, action: () -> Unit) = Button(this).apply {
        setText(title)
        setOnClickListener { action() }
    }

    /** The online storage's target screen takes files that are sent to it (compose takes them too); the intent resolves only where that module is present. */
    private fun onlineStorageIntent() = Intent(Intent.ACTION_SEND)
        .setClassName(packageName, "com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity").setType(viewModel.getContentType())

    private fun observe() {
        // The thumbnail is decoded from the path of the emitted URI. If the file cannot be
        // decoded, decodeFile returns null and the image view is cleared.
        viewModel.attachmentThumbnailUri.observe(this) { thumbnail.setImageBitmap(BitmapFactory.decodeFile(it.path)) }
        viewModel.showFallbackIconLiveData.observe(this) { thumbnail.setImageResource(android.R.drawable.ic_menu_report_image) }
        // Every event here is read through contentIfNotHandled, and only a non-null content is
        // acted on.
        viewModel.pdfAttachmentDownloadedToCache.observe(this) { event -> event.contentIfNotHandled?.let(::showFirstPage) }
        viewModel.errorMessageLiveData.observe(this) { event -> event.contentIfNotHandled?.let { toast(getString(it)) } }
        // Open becomes ACTION_VIEW with the URI and its content type. Share becomes a chooser
        // around ACTION_SEND that carries the stream, the title and a read grant.
        viewModel.attachmentUserEvent.observe(this) { event ->
            when (val content = event.contentIfNotHandled) {
                is AttachmentOpenEvent -> start(Intent(Intent.ACTION_VIEW).setDataAndType(content.uri, content.contentType))
                is AttachmentShareEvent -> start(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType(content.contentType).putExtra(Intent.EXTRA_STREAM, content.uri)
                        .putExtra(Intent.EXTRA_TITLE, content.fileName).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                    content.fileName,
                ))
                // Content that was already handled arrives as null and does nothing.
                null -> Unit
            }
        }
        // Shows a toast with the saved file's name.
        viewModel.attachmentDownloadSuccess.observe(this) { event ->
            event.contentIfNotHandled?.let { toast(getString(R.string.attachment_saved, it.filename)) }
        }
        // The short-lived URI string is parsed and sent as the stream. start then adds the read
        // grant.
        viewModel.attachmentSaveToCloudEvent.observe(this) { event ->
            event.contentIfNotHandled?.let { start(onlineStorageIntent().putExtra(Intent.EXTRA_STREAM, Uri.parse(it.shortTimeLivedDownloadUri))) }
        }
    }

    /** Renders the document's first page where the thumbnail stands; a protected PDF asks for its password until it opens. */
    private fun showFirstPage(pdf: PdfPreview) = lifecycleScope.launch {
        try {
            // PDFBox's resources are initialised before any document is loaded.
            PDFBoxResourceLoader.init(applicationContext)
            // Loading and rendering run on the IO dispatcher. The bitmap is set back in the
            // lifecycle scope, and the coroutine ends with the activity.
            thumbnail.setImageBitmap(withContext(Dispatchers.IO) {
                // A null password is tried as an empty one. Page index 0 is the first page, and
                // use closes the document after rendering.
                PDDocument.load(File(pdf.pathOrUrl), pdf.password.orEmpty()).use { PDFRenderer(it).renderImage(0) }
            })
            // Once the document opens, the password row is hidden again.
            passwordRow.visibility = View.GONE
        } catch (e: InvalidPasswordException) {
            // A missing or wrong password shows the row. The wrong-password toast appears only if
            // a password was actually tried, so the first attempt without one only shows the row.
            passwordRow.visibility = View.VISIBLE
            if (pdf.password != null) toast(getString(R.string.pdf_password_wrong))
        } catch (e: IOException) {
            // Any other read failure puts the fallback icon in the thumbnail's place.
            thumbnail.setImageResource(android.R.drawable.ic_menu_report_image)
            toast(getString(R.string.message_pdf_could_not_get_loaded))
        }
    }

    /**
     * Every launched intent gets the read-URI grant. When no activity handles the intent, a toast
     * is shown instead.
     */
    private fun start(intent: Intent) = try {
        startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    } catch (e: ActivityNotFoundException) {
        toast(getString(R.string.msgAttachmentsCouldNotBeLoaded))
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}
