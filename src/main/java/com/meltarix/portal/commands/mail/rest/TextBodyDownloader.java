/*
 * Fills in plain-text bodies and previews for mails that the provider reports as still needing
 * them, either for a whole folder or for a list of mail uids. Both download overloads open a
 * cursor from MailProviderClient, set the communicator for the account, pass the cursor to
 * downloadAndStoreBodies and close it afterwards. Each row is handled on its own. PGP mails get a
 * fixed localized placeholder; others are fetched as text, capped at TEXT_BODY_SIZE_LIMIT, and
 * saved with a preview of at most 300 characters. Failures are logged or handed to
 * NetworkCommandHelper per mail, so the loop goes on.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.commands.QueueException;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.Reusable;

import de.web.mobile.android.mail.R;

import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;

import retrofit2.Response;

import timber.log.Timber;

@Reusable
public class TextBodyDownloader {

    /**
     * 800 * 1024 = 819,200 bytes; the bounded stream stops reading there, so longer bodies are cut
     * before decoding.
     */
    static final int TEXT_BODY_SIZE_LIMIT = 800 * 1024;
    private final Context context;

    private final MailProviderClient mailProviderClient;

    private final MailCommunicatorProvider mailCommunicatorProvider;

    /**
     * Reassigned by each download call before downloadAndStoreBodies uses it.
     */
    private MailCommunicator communicator;

    public TextBodyDownloader(final Context context, final MailProviderClient mailProviderClient, final MailCommunicatorProvider mailCommunicatorProvider) {
        this.context = context;
        this.mailProviderClient = mailProviderClient;
        this.mailCommunicatorProvider = mailCommunicatorProvider;
    }

    public void download(final String accountUuid, long accountId, long folderId) throws QueueException {
        Timber.d("Start downloading missing text bodies for folder");

        Cursor cursor = null;
        try {
            // The cursor is opened before the communicator is fetched, so an
            // AccountUnavailableException still reaches the finally block that closes it.
            cursor = mailProviderClient.getAllMessagesWithPreviewToDownload(accountId, folderId);
            communicator = getCommunicator(accountUuid);
            if (cursor != null) {
                downloadAndStoreBodies(cursor);
            }
        } finally {
            Io.closeQuietly(cursor);
        }
    }

    public void download(final String accountUuid, long accountId, List<String> mailUids) throws QueueException {
        Timber.d("Start downloading missing text bodies for mail uids");

        Cursor cursor = null;
        try {
            // Same flow as the folder variant, selecting rows by the given mail uids instead.
            cursor = mailProviderClient.getAllMessagesWithPreviewToDownload(accountId, mailUids.toArray(new String[0]));
            communicator = getCommunicator(accountUuid);
            if (cursor != null) {
                downloadAndStoreBodies(cursor);
            }
        } finally {
            Io.closeQuietly(cursor);
        }
    }

    private void downloadAndStoreBodies(final Cursor previewNotDownloadedMails) throws QueueException {
        // Every per-row exception is caught inside the loop, so one failing mail does not stop the
        // others.
        while (previewNotDownloadedMails.moveToNext()) {
            try {
                String remoteMailUid = previewNotDownloadedMails.getString(previewNotDownloadedMails.getColumnIndexOrThrow("remote_mail_uid"));
                if (remoteMailUid.startsWith("K9LOCAL:")) {
                    // mails with a local uid are skipped
                    continue;
                }
                long messageId = previewNotDownloadedMails.getLong(previewNotDownloadedMails.getColumnIndexOrThrow("_id"));
                boolean isPGPType = isPGPType(previewNotDownloadedMails.getString(previewNotDownloadedMails.getColumnIndexOrThrow("pgpType")));
                String textBody;
                // Example: "../Mail/123" becomes "123"; unlike DownloadBodyRestCommand, "/Body" is
                // not removed here.
                String mailUri = createMailUidFromMailUri(remoteMailUid);
                if (isPGPType) {
                    // PGP mails are never fetched; the placeholder is saved as body and preview
                    // source with state 1.
                    textBody = context.getString(R.string.encrypted_message_preview);
                } else {
                    Response<ResponseBody> response = communicator.getFullTextBody(mailUri);
                    if (!isResponseOk(response)) {
                        // Only a 404 is stored as an empty body with 3; other failures, including
                        // a 200 with no body, leave the row unchanged.
                        if (response.code() == 404) {
                            mailProviderClient.updateMailTextBody(messageId, "", "", 3);
                        }
                        continue;
                    }

                    BoundedInputStream bounded = new BoundedInputStream(response.body().byteStream(), TEXT_BODY_SIZE_LIMIT);
                    // IOUtils.toString without a charset decodes with the platform default.
                    textBody = IOUtils.toString(bounded);

                    // Whitespace-only bodies are stored as empty with 3, like a 404.
                    if (textBody.trim().isEmpty()) {
                        mailProviderClient.updateMailTextBody(messageId, "", "", 3);
                        continue;
                    }
                }

                final String textPreview = extractPreviewText(textBody);
                mailProviderClient.updateMailTextBody(messageId, textBody, textPreview, 1);
            } catch (RequestException e) {
                // The helper handles the request failure, and the loop continues with the next
                // row.
                NetworkCommandHelper.handleRequestException(e);
            } catch (Exception e) {
                Timber.e(e, "failed to load preview");
            }
        }
    }

    private boolean isResponseOk(final Response<ResponseBody> response) {
        return response.code() == 200 && response.body() != null;
    }

    /**
     * Collapses every whitespace run to one space and keeps the first 300 characters, e.g. "
     * a\n\n b " gives "a b"; package-private.
     */
    String extractPreviewText(final String textBody) {
        String stripped = textBody.trim().replaceAll("(\\s)+", " ");
        final int previewLength = 300;
        if (stripped.length() > previewLength) {
            stripped = stripped.substring(0, previewLength);
        }

        return stripped;
    }

    /**
     * Same substring check as in DownloadBodyRestCommand, with the two types tested in the other
     * order.
     */
    private boolean isPGPType(String pgpType) {
        return pgpType != null && (pgpType.contains("pgp/inline") || pgpType.contains("pgp/mime"));
    }

    private String createMailUidFromMailUri(String mailUri) {
        return mailUri.replace("../", "").replace("Mail/", "");
    }

    private MailCommunicator getCommunicator(final String uuid) throws AccountUnavailableException {
        return mailCommunicatorProvider.getMailCommunicator(uuid);
    }
}
