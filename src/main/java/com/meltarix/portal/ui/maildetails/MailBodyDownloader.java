/*
 * Decides whether a mail's body still has to be fetched and, if so, fetches it. The database check
 * runs as a command on the Rx executor. Its Boolean result is flat-mapped into an immediate true,
 * a no-network error or the body-download command's stream, so subscribers see one stream for all
 * three outcomes.
 */
package com.meltarix.portal.ui.maildetails;

import android.database.Cursor;

import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.commands.NoNetworkCommandException;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.database.MailListItemTypeHelper;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class MailBodyDownloader {
    private final MailProviderClient mailProviderClient;
    private final CommandFactory commandFactory;
    private final RxCommandExecutor rxCommandExecutor;
    private final ConnectivityManagerWrapper connectivityManagerWrapper;

    @Inject
    MailBodyDownloader(
            final MailProviderClient mailProviderClient,
            final RxCommandExecutor rxCommandExecutor,
            final CommandFactory commandFactory,
            final ConnectivityManagerWrapper connectivityManagerWrapper) {

        this.mailProviderClient = mailProviderClient;
        this.rxCommandExecutor = rxCommandExecutor;
        this.commandFactory = commandFactory;
        this.connectivityManagerWrapper = connectivityManagerWrapper;
    }

    /**
     * Subscribes at once; the caller owns the returned Disposable and disposes it to stop the work
     * and drop the callbacks.
     */
    public Disposable download(long mailId, Consumer<Boolean> success, Consumer<Throwable> error) {
        return download(mailId).subscribe(success, error);
    }

    /**
     * A mail that needs no download still emits true, so success fires in both cases. Connectivity
     * is checked only after the database asks for a download, so an offline device can still open
     * a mail whose body is stored.
     */
    protected Observable<Boolean> download(long mailId) {
        return rxCommandExecutor.asyncObservable(shouldDownloadBody(mailId))
                .flatMap(shouldDownload -> {
                    Timber.d("MailId: " + mailId + " Should Download Body: " + shouldDownload);
                    if (!shouldDownload) {
                        return Observable.just(true);
                    }
                    if (!connectivityManagerWrapper.isConnectedToInternet()) {
                        return Observable.error(new NoNetworkCommandException("Body couldn't downloaded due to no network."));
                    }
                    return commandFactory.createBodyDownloadCommand(mailId);
                });
    }

    /**
     * Returns true only for a found mail that is not an inbox ad and whose body file is missing.
     * When the file exists and bodyDownloaded holds 5, it is rewritten to 1 as a side effect. Any
     * exception is logged and counts as false, so the caller treats the body as present.
     */
    private Command<Boolean> shouldDownloadBody(long mailId) {
        return () -> {
            boolean shouldDownloadBody = false;
            // bodyDownloaded has to stay in this projection: without it getColumnIndexOrThrow
            // throws, and the catch turns that into false.
            Cursor mail = mailProviderClient.getMail(mailId,
                    new String[]{
                            "_id",
                            "mailType",
                            "bodyDownloaded",
                            "body"});
            try {
                if (mail != null && mail.moveToFirst() && !MailListItemTypeHelper.isInboxAd(mail)) {
                    if (mailProviderClient.isMailBodyFileMissing(mail)) {
                        shouldDownloadBody = true;
                    } else {
                        if (mail.getInt(mail.getColumnIndexOrThrow("bodyDownloaded")) == 5) {
                            mailProviderClient.updateMailBodyState(mailId, 1);
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            } finally {
                // Closed in finally so the cursor is released on every path, including when an
                // exception was logged.
                Io.closeQuietly(mail);
            }

            return shouldDownloadBody;
        };
    }
}
