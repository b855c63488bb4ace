/*
 * Downloads the full body of one stored mail over REST, writes it to a local file and records the
 * outcome in the mail's body state column. doCommand reads the mail row through getMailCursor and
 * derives the target file from the account uid and the last segment of remote_mail_uid. It marks
 * the body state 3, strips path pieces from the stored body URI, and requests either the text body
 * (PGP mails) or the HTML body. A 200 response goes to persistBody, which saves the stream and
 * records the file URI. A 404 or any other status updates the state, is reported to the tracker,
 * and the cursor is closed on every exit.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.AppMonEvents;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.core.BodyFileHelper;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.tracking.MailTrackerSections;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

public class DownloadBodyRestCommand implements Command<Boolean> {
    /**
     * Local row id of the mail; it selects the row in getMailCursor and keys every state and body
     * update.
     */
    private final long mailId;

    private final Account account;

    @Inject
    protected Context context;
    @Inject
    protected MailProviderClient mailProviderClient;
    @Inject
    protected MailAppMonProxy appMonProxy;
    @Inject
    protected Tracker tracker;
    /**
     * Not injected: doCommand assigns it at the start of each run from the account's uuid.
     */
    MailCommunicator communicator;
    @Inject
    protected MailCommunicatorProvider mailCommunicatorProvider;

    public DownloadBodyRestCommand(Account account, long mailId) {
        ComponentProvider.getApplicationComponent().inject(this);
        this.mailId = mailId;
        this.account = account;

    }

    @Override
    public Boolean doCommand() throws CommandException {
        Timber.d("Start DownloadBodyRestCommand");
        Cursor cursor = null;

        try {
            communicator = getCommunicator(account.getUuid());

            cursor = getMailCursor();

            // A missing row returns false without any body state change.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }

            String accountUid = cursor.getString(cursor.getColumnIndexOrThrow("account_uid"));
            // Only the last '/' segment is used, e.g. remote_mail_uid "a/b/c" gives "c".
            String mailUuid = getMailUuid(cursor);
            String mailBodyUri = cursor.getString(cursor.getColumnIndexOrThrow("mailBodyURI"));
            String pgpType = cursor.getString(cursor.getColumnIndexOrThrow("pgpType"));

            boolean hasDisplayParts = cursor.getInt(cursor.getColumnIndexOrThrow("hasDisplayParts")) > 0;

            File mailBody = BodyFileHelper.getNewFileForMailBody(context, accountUid, mailUuid);

            // An empty or null body URI also returns false, before the state is set to 3.
            if (TextUtils.isEmpty(mailBodyUri)) {
                return false;
            }
            // body state 3: download in progress
            mailProviderClient.updateMailBodyState(mailId, 3);

            // Example: "../Mail/123/Body" loses "../", then "/Body", then "Mail/", leaving "123".
            mailBodyUri = cleanMailBodyUri(mailBodyUri);

            boolean isPGP = isPGPType(pgpType);

            Response<ResponseBody> response;
            // The same PGP flag is passed on to persistBody, so the fetch type and the saving mode
            // always agree.
            if (isPGP) {
                response = communicator.getFullTextBody(mailBodyUri);
            } else {
                response = communicator.getFullHtmlBody(mailBodyUri);
            }

            if (response.code() == 200) {
                persistBody(response, mailBody, isPGP);
            } else if (response.code() == 404) {
                tracker.callTracker(account.getId(), MailTrackerSections.BODY_DOWNLOAD_FAILED, "errtype=" + response.code());
                if (!hasDisplayParts) {
                    mailProviderClient.updateMailHTMLBody(mailId, "", 0, false);
                } else {
                    mailProviderClient.updateMailBodyState(mailId, 5);
                }
            } else {
                // Only 5xx codes are tracked and sent to app monitoring, but every status other
                // than 200 and 404 sets state 5 and throws a CommandException; the finally block
                // still closes the cursor.
                if (response.code() >= 500) {
                    tracker.callTracker(account.getId(), MailTrackerSections.BODY_DOWNLOAD_FAILED, "errtype=" + response.code());
                    appMonProxy.sendEvent(AppMonEvents.MAIL_DOWNLOAD_FAILED, "Mail body download failed, HTTP status: " + response.code());
                }

                Timber.d("Could not download Body, set body state to MessageHelper.MailBodyType.MAIL_BODY_NOT_DOWNLOADED");
                mailProviderClient.updateMailBodyState(mailId, 5);
                throw new CommandException("Could not download Body - " + response.message());
            }
        } catch (RequestException e) {
            // Network failures set state 5, go to NetworkCommandHelper, and end as false rather
            // than as an exception.
            mailProviderClient.updateMailBodyState(mailId, 5);
            NetworkCommandHelper.handleRequestException(e);
            return false;
        } finally {
            Io.closeQuietly(cursor);
        }

        // Reached after a 200, even when persistBody failed and set state 4 or 5, or after a 404.
        return true;
    }

    /**
     * Columns read by doCommand and getMailUuid; protected, so a subclass can supply its own
     * cursor.
     */
    protected Cursor getMailCursor() {
        return mailProviderClient.getMail(mailId, new String[]{
                "bodyDownloaded",
                "account_uid",
                "remote_mail_uid",
                "mailBodyURI",
                "pgpType",
                "hasDisplayParts"});
    }

    /**
     * remote_mail_uid must be non-null; a value without '/' comes back whole, and "a/b/" gives "b"
     * because split drops trailing empty strings.
     */
    private String getMailUuid(final Cursor mailCursor) {
        final String remoteMailUid = mailCursor.getString(mailCursor.getColumnIndexOrThrow("remote_mail_uid"));
        final String[] split = remoteMailUid.split("/");
        return split[split.length - 1];
    }

    /**
     * Substring match, so any pgpType containing "pgp/mime" or "pgp/inline" counts.
     */
    private boolean isPGPType(String pgpType) {
        return pgpType != null && (pgpType.contains("pgp/mime") || pgpType.contains("pgp/inline"));
    }

    /**
     * With a null response body nothing is written and the state stays at 3, as set by doCommand.
     */
    private void persistBody(Response<ResponseBody> response, File mailBody, boolean isPGPMailBody) {

        ResponseBody body = response.body();
        if (body != null) {
            try {
                // The returned flag is stored next to the file URI and state 1.
                boolean alreadyInlined = BodyFileHelper.saveToFile(
                        body.byteStream(),
                        mailBody,
                        getContentType(response.headers()),
                        isPGPMailBody);

                Uri mailBodyUri = Uri.fromFile(mailBody);
                mailProviderClient.updateMailHTMLBody(mailId, mailBodyUri.toString(), 1, alreadyInlined);
            } catch (IOException e) {
                tracker.callTracker(account.getId(), MailTrackerSections.BODY_PERSISTING_FAILED, "errtype=" + e.getClass().getName());
                mailProviderClient.updateMailBodyState(mailId, 5);
                Timber.e(e, "couldn't persist mailBody, lets delete the body file %s",
                        mailBody.delete());
            } catch (Exception e) {
                tracker.callTracker(account.getId(), MailTrackerSections.BODY_PERSISTING_FAILED, "errtype=" + e.getClass().getName());
                mailProviderClient.updateMailBodyState(mailId, 4);
                Timber.e(e, "something unexpected happened, lets delete the body file %s",
                        mailBody.delete());
            }
        }
    }

    private String cleanMailBodyUri(String mailBodyUri) {
        String cleanMailBodyUri = mailBodyUri.replace("../", "");
        cleanMailBodyUri = cleanMailBodyUri.replace("/Body", "");
        return cleanMailBodyUri.replace("Mail/", "");

    }

    /**
     * Falls back to UTF-8 HTML when the server sends no Content-Type header.
     */
    private String getContentType(Headers headers) {
        String contentType = headers.get("Content-Type");
        return contentType == null ? "text/html;charset=utf-8" : contentType;
    }

    @Override
    public String toString() {
        return "DownloadBodyRestCommand for " + mailId;
    }

    private MailCommunicator getCommunicator(final String uuid) throws AccountUnavailableException {
        return mailCommunicatorProvider.getMailCommunicator(uuid);
    }

}
