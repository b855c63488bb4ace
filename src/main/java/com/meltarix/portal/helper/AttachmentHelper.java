/*
 * Builds compose attachments from two sources: a content or file URI chosen by the user, and the
 * stored attachment rows of an existing mail. For a URI, metadata comes from a content-resolver
 * query, with fallbacks for name, MIME type and size. For a stored mail, rows are read through the
 * attachment provider client and then passed to enrichAttachments, which refreshes cloud download
 * URIs. No state is shared between calls apart from the public constants.
 */
package com.meltarix.portal.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.mimeutils.MimeUtility;
import com.meltarix.portal.cloud.SmartDriveContentProviderHelper;
import com.meltarix.portal.core.exception.MessagingException;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.model.ComposeAttachment;
import com.meltarix.portal.model.GenericComposeAttachment;
import com.meltarix.portal.model.SmartDriveComposeAttachment;
import com.meltarix.portal.model.TrinityComposeAttachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Helper class for operations related with attachments.
 */
public class AttachmentHelper {

    public static final String FORWARD_URI_ATTACHMENT = "forward://";
    /**
     * Prefix stripped from a cloud attachment's URI before its remainder is sent to the content
     * provider for a fresh download URI.
     */
    public static final String SMARTDRIVE_URI_ATTACHMENT = "smartdrive://";
    // base64 encoding adds lesser or equal 2 filler bytes and 4 chars per 3 bytes
    public static final float BASE_64_ENCODING_RATE = 4f / 3f;
    /**
     * Scheme names compared with Uri.getScheme() in readFileSize; any other scheme leaves the size
     * unknown.
     */
    public static final String FILE = "file";
    public static final String CONTENT = "content";

    /**
     * Returns -1 when the scheme is neither file nor content, when a file URI has no path, or when
     * the descriptor cannot be opened. For a file URI whose file is missing, File.length() yields
     * 0 rather than -1.
     */
    private static long readFileSize(ContentResolver contentResolver, Uri uri) {
        long size = -1;
        ParcelFileDescriptor fileDescriptor = null;

        if (FILE.equals(uri.getScheme())) {
            if (uri.getPath() != null) {
                size = new File(uri.getPath()).length();
            }
        } else if (CONTENT.equals(uri.getScheme())) {
            try {
                // The descriptor is opened only to read its stat size and is always closed in the
                // finally block, even when opening fails and it is still null.
                fileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                if (fileDescriptor != null) {
                    size = fileDescriptor.getStatSize();
                }
            } catch (FileNotFoundException fnfException) {
                Timber.e(fnfException, "contentResolver.openFileDescriptor(uri, r).getStatSize()");
            } finally {
                Io.closeQuietly(fileDescriptor);
            }
        }
        return size;
    }

    /**
     * Fallback for providers that leave DISPLAY_NAME null: the legacy _data column holds a path,
     * and its last segment becomes the name, e.g. "/storage/emulated/0/Download/report.pdf" gives
     * "report.pdf". Any failure is logged and turned into null so the caller can try the next
     * fallback.
     */
    private static String extractNameFromData(Cursor metadataCursor) {
        try {
            int dataIndex = metadataCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (dataIndex != -1) {
                String data = metadataCursor.getString(metadataCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (data != null) {
                    Uri theUri = Uri.parse(data);
                    return theUri.getLastPathSegment();
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Error while extracting name from _data field");
        }
        return null;
    }

    /**
     * Metadata is queried from uri, but the name fallback and the file-size fallback use localUri,
     * so both must point to the same content. The name is resolved in order: DISPLAY_NAME, then
     * _data, then localUri's last segment.
     */
    public static GenericComposeAttachment createGenericAttachmentFromUri(Context context, Uri localUri, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        String name = null;
        long size = 0L;
        Cursor metadataCursor = contentResolver.query(uri, null, null, null, null);

        String contentType;

        if (metadataCursor != null) {
            try {
                if (metadataCursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider has
                    // no DISPLAY_NAME column; the finally block still closes the cursor before it
                    // propagates.
                    int columnDisplayName = metadataCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    name = metadataCursor.getString(columnDisplayName);

                    if (name == null) {
                        name = extractNameFromData(metadataCursor);
                    }

                    int sizeIndex = metadataCursor.getColumnIndex(OpenableColumns.SIZE);
                    // SIZE is optional, so a missing column leaves size at 0, which triggers the
                    // file-size fallback below.
                    if (sizeIndex >= 0) {
                        size = metadataCursor.getLong(sizeIndex);
                    }
                }
            } finally {
                metadataCursor.close();
            }
        }

        if (name == null) {
            name = localUri.getLastPathSegment();
        }

        contentType = contentResolver.getType(uri);
        if (contentType == null) {
            // The extension lookup depends on the resolved name, which is why the name is settled
            // first.
            contentType = MimeUtility.INSTANCE.getMimeTypeByExtension(name);
        }

        // Zero and negative sizes both count as unknown; if the fallback also fails, the
        // attachment keeps -1.
        if (size <= 0) {
            size = readFileSize(contentResolver, localUri);
        }

        GenericComposeAttachment composeAttachment = new GenericComposeAttachment();

        composeAttachment.setUri(uri);
        composeAttachment.setLocalUri(localUri);
        composeAttachment.setContentType(contentType);
        composeAttachment.setName(name);
        composeAttachment.setSize(size);
        // The estimate ignores padding and truncates, e.g. 300 bytes gives 400 and 10 bytes gives
        // (int) 13.33 = 13.
        composeAttachment.setBase64EncodedSize((int) (size * BASE_64_ENCODING_RATE));

        return composeAttachment;
    }

    private static String requestNewDownloadUriFromContentProvider(ContentResolver resolver, Account account, String originalDownloadUri)
            throws MessagingException {

        return SmartDriveContentProviderHelper.requestNewDownloadUriFromContentProvider(resolver, account, originalDownloadUri);
    }

    /**
     * Instance entry point that delegates unchanged to the static method, so callers holding an
     * injected instance get the same behaviour.
     */
    public List<ComposeAttachment> getAttachmentsFromCursor(ContentResolver contentResolver, Mail mail,
                                                            AttachmentProviderClient attachmentProviderClient,
                                                            Account account, boolean skipInvalidAttachments) throws
            MessagingException {
        return getAttachmentsFromMailCursor(
                contentResolver,
                mail,
                attachmentProviderClient,
                account,
                skipInvalidAttachments
        );
    }

    public static List<ComposeAttachment> getAttachmentsFromMailCursor(
            ContentResolver contentResolver,
            Mail mail,
            AttachmentProviderClient attachmentProviderClient,
            Account account,
            boolean skipInvalidAttachments
    ) throws MessagingException {
        List<ComposeAttachment> composeAttachments = new ArrayList<>();

        // When the mail reports no attachments, the provider is not queried and an empty list
        // still goes through enrichment.
        if (mail.hasAttachments()) {
            Cursor attachmentsCursor = null;
            try {
                attachmentsCursor = attachmentProviderClient.getAllAttachments(mail.getId());
                while (attachmentsCursor != null && attachmentsCursor.moveToNext()) {
                    // Rows that ComposeAttachment.getAttachment cannot turn into an attachment
                    // come back as null and are dropped.
                    ComposeAttachment composeAttachment = ComposeAttachment.getAttachment(attachmentsCursor);
                    if (composeAttachment != null) {
                        composeAttachments.add(composeAttachment);
                    }
                }
            } finally {
                Io.closeQuietly(attachmentsCursor);
            }
        }

        return enrichAttachments(contentResolver, account, skipInvalidAttachments, composeAttachments);
    }

    /**
     * Keeps input order. Cloud attachments get a fresh download URI from the content provider,
     * attachments of the other named type only get their URI prefix stripped, and all others pass
     * through untouched. A cloud attachment whose refresh fails is dropped. Only the last such
     * error is kept, and it is thrown after the loop unless skipInvalidAttachments is set, so one
     * failure aborts the whole list by default.
     */
    private static List<ComposeAttachment> enrichAttachments(ContentResolver contentResolver,
                                                             Account account, boolean skipInvalidAttachments, List<ComposeAttachment> attachments)
            throws MessagingException {
        List<ComposeAttachment> result = new ArrayList<>();
        MessagingException downloadUriUpdateError = null;
        for (ComposeAttachment attachment : attachments) {
            if (attachment instanceof SmartDriveComposeAttachment) {
                try {
                    String updatedDownloadUri = requestNewDownloadUriFromContentProvider(contentResolver, account,
                            attachment
                                    .getUri()
                                    .toString()
                                    .replace(SMARTDRIVE_URI_ATTACHMENT, "")
                    );

                    ((SmartDriveComposeAttachment) attachment).setDownloadUri(updatedDownloadUri);
                    result.add(attachment);
                } catch (MessagingException e) {
                    downloadUriUpdateError = e;
                    Timber.e("Error updating cloud attachment: %s", attachment);
                }
            } else if (attachment instanceof TrinityComposeAttachment) {
                // This branch makes no provider call and cannot fail, so these attachments are
                // always kept.
                String updatedDownloadUri = attachment
                        .getUri()
                        .toString()
                        .replace("trinity://", "");
                ((TrinityComposeAttachment) attachment).setDownloadUri(updatedDownloadUri);
                result.add(attachment);
            } else {
                result.add(attachment);
            }
        }

        if (downloadUriUpdateError != null && !skipInvalidAttachments) {
            throw downloadUriUpdateError;
        }

        return result;
    }
}
