/*
 * Serves inline mail attachments, looked up by content id, as read-only file descriptors for a
 * content URI. openFile parses an account id and a URL-safe Base64 token from the URI path and
 * decodes the token into a content id. It asks the attachment client for the matching row and
 * opens the file named by that row's localPathUri column. Every other provider operation throws,
 * so openFile is the only working entry point.
 */
package com.meltarix.portal.ui.maildetails;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.meltarix.portal.android.lib.cursorutil.BetterCursor;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.injection.ComponentProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Charsets;

import timber.log.Timber;

public class InlineAttachmentProvider extends ContentProvider {

    public static final String CID_PREFIX = "cid:";
    /**
     * Matches paths like "/12/Attachment/abc": group 1 is the account id, group 2 the URL-safe Base64 cid
     * hash. Any other path makes openFile return null.
     */
    private static final Pattern URI_PATH_PATTERN = Pattern.compile("/(\\d+)/Attachment/([A-Za-z0-9_-]+)");

    /**
     * Fetched from the application component on the first openFile call that finds it null, then
     * reused; package-visible, so it can be assigned before that call.
     */
    AttachmentProviderClient attachmentProviderClient;

    /**
     * Derived from the package name at runtime; URIs only reach this provider when this matches
     * the authority it is registered under.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".InlineAttachment";
    }

    @SuppressWarnings("squid:S00112")
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        if (attachmentProviderClient == null) {
            attachmentProviderClient = ComponentProvider.getApplicationComponent().getAttachmentProviderClient();
        }
        Matcher matcher = URI_PATH_PATTERN.matcher(uri.getPath());
        if (!matcher.matches()) {
            return null;
        }

        BetterCursor attachmentCursor = null;
        try {
            String accountId = matcher.group(1);
            String attachmentCidHash = matcher.group(2);
            attachmentCursor = attachmentProviderClient.getInlineAttachment(
                    Long.parseLong(accountId),
                    getCid(attachmentCidHash)
                );
            // Only the first row is used; a null or empty cursor falls through to the null result.
            if (attachmentCursor != null && attachmentCursor.moveToFirst()) {
                return createParcelFileDescriptor(attachmentCursor);
            }
        } catch (FileNotFoundException ex) {
            Timber.e(ex, "File not found for uri %s", uri.toString());
        } finally {
            // Closing here is fine on success too, because the descriptor was opened on the file
            // and not on the cursor.
            Io.closeQuietly(attachmentCursor);
        }
        return null;
    }

    @SuppressWarnings("squid:S00112")
    protected ParcelFileDescriptor createParcelFileDescriptor(BetterCursor attachmentCursor) throws FileNotFoundException {
        String localPathUriString = attachmentCursor.getString("localPathUri");
        if (localPathUriString != null) {
            Uri localPathUri = Uri.parse(localPathUriString);
            File file = new File(localPathUri.getPath());
            int mode = ParcelFileDescriptor.MODE_READ_ONLY;
            return ParcelFileDescriptor.open(file, mode);
        }
        return null;
    }

    /**
     * Decodes the token as URL-safe Base64, reads it as UTF-8 and keeps everything after the first
     * "cid:". For decoded text "a?cid:img1" the result is "img1". Without "cid:", indexOf gives -1
     * and the substring starts at index 3.
     */
    private String getCid(String attachmentCidHash) {
        byte[] data = Base64.decode(attachmentCidHash, Base64.URL_SAFE);
        String urlParams = new String(data, Charsets.UTF_8);
        return urlParams.substring(urlParams.indexOf(CID_PREFIX) + CID_PREFIX.length());
    }

    /**
     * Type lookup, queries, inserts, updates and deletes all throw UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    /**
     * No setup at creation; the client is obtained lazily in openFile.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
