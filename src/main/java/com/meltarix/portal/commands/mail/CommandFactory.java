/*
 * Builds the command objects used for mail, attachment, folder, account-setup and sync work, and
 * runs the asynchronous ones through the shared RxCommandExecutor. Body, attachment and thumbnail
 * downloads are memoized per key in three maps, so callers asking for the same item while a run is
 * in flight get the same cached Observable, and each entry removes itself once its run terminates.
 * Accounts are resolved through Preferences before a command is built: a missing mail or account
 * gives an error for body downloads but null for attachment, thumbnail and folder-state requests.
 * The header-sync builders only assemble REST condition strings and return commands without
 * running them.
 */
package com.meltarix.portal.commands.mail;

import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.commands.login.AccountSetupCommand;
import com.meltarix.portal.commands.login.AccountSetupWithAuthCodeCommand;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer;
import com.meltarix.portal.commands.mail.rest.ChangeServerSideIdentitiesCommand;
import com.meltarix.portal.commands.mail.rest.DeleteFolderRestCommand;
import com.meltarix.portal.commands.mail.rest.DownloadAttachmentRestCommand;
import com.meltarix.portal.commands.mail.rest.DownloadAttachmentThumbnailCommand;
import com.meltarix.portal.commands.mail.rest.DownloadBodyRestCommand;
import com.meltarix.portal.commands.mail.rest.DownloadMessagesHeadersCommand;
import com.meltarix.portal.commands.mail.rest.GetMessagesIdsCommand;
import com.meltarix.portal.commands.mail.rest.LoadMoreMailsRestCommand;
import com.meltarix.portal.commands.mail.rest.UpdateFolderStateRestCommand;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.mail.maillist.view.Folder;
import com.meltarix.portal.ui.attachment.Attachment;
import com.meltarix.portal.ui.pgp.DecryptMailCommand;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CommandFactory {
    /**
     * Page size used only by the after-with-revision header sync, whose callers cannot choose a
     * count.
     */
    private static final int MAX_AMOUNT_OF_MAILS = 100;

    // restmail REST parameters
    private static final String DATE_AFTER_CONDITION_NAME = "mail.internaldate.after:";

    /**
     * Joined to a date to form a condition, so a before date of 1000 gives
     * "mail.internaldate.before:1000".
     */
    private static final String DATE_BEFORE_CONDITION_NAME = "mail.internaldate.before:";

    /**
     * Joined to a revision string; the after-with-revision sync puts it ahead of the date
     * condition.
     */
    private static final String REVISION_MIN_CONDITION_NAME = "mail.revision.min:";

    /**
     * In-flight body downloads keyed by mail id; an entry lives from creation of its shared
     * Observable until that run terminates.
     */
    private final Map<Long, Observable<Boolean>> bodyDownloadCommandCache = new HashMap<>();

    /**
     * In-flight attachment downloads keyed by the attachment's getId value.
     */
    private final Map<Long, Observable<Optional<Attachment>>> attachmentDownloadCommandCache = new HashMap<>();

    /**
     * In-flight thumbnail downloads keyed by attachment id plus resolution, so each size of one
     * attachment has its own entry.
     */
    private final Map<String, Observable<Optional<Uri>>> attachmentThumbnailDownloadCommandCache = new HashMap<>();

    private MailProviderClient mailProviderClient;

    private Preferences preferences;

    private RxCommandExecutor rxCommandExecutor;

    /**
     * Latest account-setup Observable, overwritten by either createAutomaticAccountSetupCommand
     * overload and set to null only by cleanAutomaticAccountSetupCommand.
     */
    private Observable<Account> accountSetupCommand;

    public CommandFactory(MailProviderClient mailProviderClient, Preferences preferences, RxCommandExecutor rxCommandExecutor) {
        this.mailProviderClient = mailProviderClient;
        this.preferences = preferences;
        this.rxCommandExecutor = rxCommandExecutor;
    }

    /**
     * Returns one shared download per mail id: a second call before the first run ends gets the
     * same cached Observable, so the body is fetched once and every subscriber sees the same
     * result.
     */
    public Observable<Boolean> createBodyDownloadCommand(final long mailId) {
        Observable<Boolean> cachedObservable = this.bodyDownloadCommandCache.get(mailId);
        if (cachedObservable != null) {
            Timber.d("Cache hit %s", mailId);
            return cachedObservable;
        }

        // The mail is loaded only on a cache miss, and only to find which account owns it.
        Mail mail = this.mailProviderClient.getMailExtended(mailId);
        if (mail == null) {
            // Errors come back inside the Observable rather than being thrown, and nothing is
            // cached, so a later call retries the lookup.
            return Observable.error(new CommandException(String.format("no mail with mailId '%s' found", mailId)));
        }

        Long accountId = mail.getAccountId();
        Account account = getAccount(accountId);
        if (account == null) {
            return Observable.error(new CommandException(String.format("no account with accountId '%s' found", accountId)));
        }

        DownloadBodyRestCommand command = new DownloadBodyRestCommand(account, mailId);
        // doAfterTerminate sits before cache, so the cleanup runs once when the single shared
        // upstream run completes or fails, not once per subscriber; cache subscribes upstream only
        // on its first subscription, so the entry stays until someone subscribes.
        Observable<Boolean> observable = this.rxCommandExecutor.asyncObservable(command)
                .doAfterTerminate(() -> {
                    bodyDownloadCommandCache.remove(mailId);
                    Timber.d("Remove command from cache %s", mailId);
                })
                .cache();

        // Stored before anyone subscribes, so calls made right after this one already hit the
        // cache.
        bodyDownloadCommandCache.put(mailId, observable);

        Timber.d("Created command %s", command);
        return observable;
    }

    public Completable createDeleteFolderCommand(final long accountId, final long folderIdToDelete) {
        final DeleteFolderRestCommand command = new DeleteFolderRestCommand(accountId, folderIdToDelete);

        return this.rxCommandExecutor.asyncObservable(command);
    }

    /**
     * Shares one download per attachment id in the same way as body downloads; when the account
     * cannot be found it returns null instead of an Observable and caches nothing.
     */
    public Observable<Optional<Attachment>> createDownloadAttachmentCommand(final Attachment attachment) {
        // A hit returns the Observable of an earlier call whose run has not yet terminated.
        if (attachmentDownloadCommandCache.containsKey(attachment.getId())) {
            Timber.d("Cache hit for DownloadAttachmentCommand %s", attachment.getId());
            return attachmentDownloadCommandCache.get(attachment.getId());
        }

        Account account = getAccount(attachment.getAccountId());
        DownloadAttachmentRestCommand command = null;
        Observable<Optional<Attachment>> observable = null;
        if (account != null) {
            command = new DownloadAttachmentRestCommand(account.getUuid(), attachment);
            observable = this.rxCommandExecutor.asyncObservable(command)
                    .doAfterTerminate(() -> {
                        attachmentDownloadCommandCache.remove(attachment.getId());
                        Timber.d("Remove DownloadAttachmentCommand from cache %s", attachment.getId());
                    })
                    .cache();
            attachmentDownloadCommandCache.put(attachment.getId(), observable);
        }

        // Logs null as the command when no account was found.
        Timber.d("Created DownloadAttachmentCommand %s", command);
        return observable;
    }

    /**
     * Unpacks the attachment's fields and delegates to the overload below, which does the caching.
     */
    public Observable<Optional<Uri>> createDownloadAttachmentThumbnailCommand(
            final Attachment attachment,
            int thumbnailSizeWidth,
            int thumbnailSizeHeight) {

        return createDownloadAttachmentThumbnailCommand(
                attachment.getAttachmentId(),
                attachment.getAccountId(),
                attachment.getAttachmentUri(),
                attachment.getMailId(),
                thumbnailSizeWidth,
                thumbnailSizeHeight);
    }

    public Observable<Optional<Uri>> createDownloadAttachmentThumbnailCommand(
            final long attachmentId,
            final long accountId,
            final String attachmentUri,
            final long mailId,
            final int thumbnailSizeWidth,
            final int thumbnailSizeHeight) {

        // Resolution is part of the key: attachment 42 at 200 by 150 gives "42:200x150", so a 100
        // by 100 request for the same attachment starts its own download.
        String key = attachmentId + ":" + thumbnailSizeWidth + "x" + thumbnailSizeHeight;


        if (attachmentThumbnailDownloadCommandCache.containsKey(key)) {
            Timber.d("Cache hit for DownloadAttachmentThumbnailCommand %s and resolution %s x %s", attachmentId, thumbnailSizeWidth, thumbnailSizeHeight);
            return attachmentThumbnailDownloadCommandCache.get(key);
        }

        Account account = getAccount(accountId);
        Observable<Optional<Uri>> observable = null;
        // With no account, null is returned and no entry is added.
        if (account != null) {
            DownloadAttachmentThumbnailCommand command =
                    new DownloadAttachmentThumbnailCommand(
                            account.getUuid(),
                            attachmentUri,
                            mailId,
                            thumbnailSizeWidth,
                            thumbnailSizeHeight);

            observable = this.rxCommandExecutor.asyncObservable(command)
                    .doAfterTerminate(() -> {
                        // Removes by the key string captured here, so only this resolution's entry
                        // is dropped.
                        attachmentThumbnailDownloadCommandCache.remove(key);
                        Timber.d("Remove DownloadAttachmentThumbnailCommand from cache %s and resolution %s x %s", attachmentId, thumbnailSizeWidth, thumbnailSizeHeight);
                    })
                    .cache();
            attachmentThumbnailDownloadCommandCache.put(key, observable);

            Timber.d("Created DownloadAttachmentThumbnailCommand %s", command);
        }

        return observable;
    }

    /**
     * Wraps a password-based setup with cache so its result is replayed, and keeps it in the
     * shared field so getCachedAutomaticAccountSetupCommand can hand the same Observable to a
     * later caller.
     */
    public Observable<Account> createAutomaticAccountSetupCommand(final String mail, final String password) {
        AccountSetupCommand command = new AccountSetupCommand(mail, password);
        this.accountSetupCommand = this.rxCommandExecutor.asyncObservable(command).doAfterTerminate(() -> {
            Timber.d("doAfterTerminate Action");
        }).cache();
        return accountSetupCommand;
    }

    /**
     * Same as the password overload but driven by an authorization code; both overloads write the
     * one field, so the last call wins.
     */
    public Observable<Account> createAutomaticAccountSetupCommand(final AuthorizationCodeContainer authorizationCodeContainer) {
        final AccountSetupWithAuthCodeCommand command = new AccountSetupWithAuthCodeCommand(authorizationCodeContainer);
        this.accountSetupCommand = this.rxCommandExecutor.asyncObservable(command).doAfterTerminate(() -> {
            Timber.d("doAfterTerminate Action");
        }).cache();
        return accountSetupCommand;
    }

    /**
     * Not cached: each call creates and runs a separate command.
     */
    public Observable<Boolean> createChangeIdentitiesCommand(Account account, final String newName) {
        final ChangeServerSideIdentitiesCommand command = new ChangeServerSideIdentitiesCommand(account, newName);
        return this.rxCommandExecutor.asyncObservable(command);
    }

    /**
     * Returns null before any setup was created or after cleanAutomaticAccountSetupCommand.
     */
    public Observable<Account> getCachedAutomaticAccountSetupCommand(){
        return this.accountSetupCommand;
    }

    public void cleanAutomaticAccountSetupCommand() {
        this.accountSetupCommand = null;
    }

    protected Account getAccount(String accountUid) {
        return this.preferences.getAccount(accountUid);
    }

    protected Account getAccount(final long accountId) {
        return this.preferences.getAccount(accountId);
    }


    /**
     * Headers with no date or revision filter; the count is passed through unchanged.
     */
    public DownloadMessagesHeadersCommand getDownloadMessagesSyncCommand(final String accountUUid,
                                                                                  final String folderId,
                                                                                  final Integer count) {
        return getDownloadMessagesHeadersSyncCommand(accountUUid, folderId, count, null, null);
    }

    public DownloadMessagesHeadersCommand getDownloadMessagesAfterWithRevisionSyncCommand(final String accountUUid,
                                                                                  final String folderId,
                                                                                  final long afterDate,
                                                                                  final String revisionNumber) {
        // Revision "17" and afterDate 1000 give the conditions "mail.revision.min:17" then
        // "mail.internaldate.after:1000", with the count fixed at 100 and the revision also passed
        // as its own argument.
        List<String> conditions = new ArrayList<>();
        conditions.add(REVISION_MIN_CONDITION_NAME + revisionNumber);
        conditions.add(DATE_AFTER_CONDITION_NAME + afterDate);
        return getDownloadMessagesHeadersSyncCommand(accountUUid, folderId, MAX_AMOUNT_OF_MAILS, conditions, revisionNumber);

    }

    public DownloadMessagesHeadersCommand getDownloadMessagesBeforeSyncCommand(final String accountUUid,
                                                                               final String folderId,
                                                                               final Integer count,
                                                                               final long beforeDate) {
        // A single date-before condition; no revision is sent.
        return getDownloadMessagesHeadersSyncCommand(accountUUid, folderId, count, Collections.singletonList(DATE_BEFORE_CONDITION_NAME + beforeDate), null);
    }

    /**
     * Passes the revision without turning it into a condition, unlike the after-with-revision
     * variant.
     */
    public DownloadMessagesHeadersCommand getSimpleDownloadMessagesSyncCommand(final String accountUUid,
                                                                                        final String folderId,
                                                                                        final Integer count,
                                                                                        final String revision) {
        return getDownloadMessagesHeadersSyncCommand(accountUUid, folderId, count, null, revision);
    }

    /**
     * Every header builder ends here; null conditions or a null revision are passed on as they
     * are.
     */
    private static DownloadMessagesHeadersCommand getDownloadMessagesHeadersSyncCommand(final String accountUUid,
                                                                                        final String folderId,
                                                                                        final Integer count,
                                                                                        final List<String> conditions,
                                                                                        final String revision) {
        DownloadMessagesHeadersCommand downloadMsgHeaders =
                new DownloadMessagesHeadersCommand(accountUUid, folderId, count, conditions, revision);

        return downloadMsgHeaders;
    }

    public GetMessagesIdsCommand getGetMessagesAfterIdsSyncCommand(final String accountUUid,
                                                                                        final String folderId,
                                                                                        final Long afterDate,
                                                                                        final String revision) {
        GetMessagesIdsCommand downloadMsgIds =
                new GetMessagesIdsCommand(accountUUid, folderId, afterDate, revision);
        return downloadMsgIds;
    }

    public CompletableCommand getUpdateFolderSyncStateCommand(final FolderProviderClient folderProviderClient,
                                                                                      final long accountId,
                                                                                      final long folderId,
                                                                                      final boolean initialSync) {
        // The account is looked up only to decide whether to build the command and is not given to
        // it; an unknown account id returns null.
        CompletableCommand updateFolderSyncStateRestCommand = null;

        final Account account = this.getAccount(accountId);

        if (account != null) {
            updateFolderSyncStateRestCommand =
                    new UpdateFolderStateRestCommand(folderProviderClient, folderId, initialSync);
        }

        return updateFolderSyncStateRestCommand;
    }

    /**
     * Package-private; LoadMoreMailsCommand calls it once for each account it loads.
     */
    CompletableCommand getLoadMoreMailsRestCommand(
            final MailSyncer mailSyncer,
            final Account theAccount,
            final FolderRepository folderRepository,
            final Folder folder,
            boolean isUnifiedInbox) {

        return new LoadMoreMailsRestCommand(mailSyncer, theAccount, folderRepository, folder, isUnifiedInbox);
    }

    /**
     * Plain construction, with no execution or caching.
     */
    public DecryptMailCommand createDecryptMailCommand(long mailId, String password) {
        return new DecryptMailCommand(mailId, password);
    }
}
