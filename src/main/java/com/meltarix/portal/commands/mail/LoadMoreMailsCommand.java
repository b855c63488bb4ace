/*
 * Loads older mails either for one account's folder or, for the unified inbox, for a mail folder
 * of every configured account. It builds a REST load-more command per account through the injected
 * CommandFactory and runs it synchronously.
 */
package com.meltarix.portal.commands.mail;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.maillist.view.Folder;

import javax.inject.Inject;

import timber.log.Timber;

public class LoadMoreMailsCommand implements CompletableCommand {
    private final Folder folder;
    private MailSyncer mailSyncer;
    private final long accountId;
    private final Preferences preferences;
    private final FolderRepository folderRepository;

    /**
     * Filled by the inject call in the constructor, which runs before the other fields are
     * assigned.
     */
    @Inject
    CommandFactory commandFactory;

    public LoadMoreMailsCommand(final MailSyncer mailSyncer,
                                final long accountId,
                                final Preferences preferences,
                                final FolderRepository folderRepository,
                                final Folder folder) {

        ComponentProvider.getApplicationComponent().inject(this);
        this.mailSyncer = mailSyncer;
        this.folder = folder;
        this.accountId = accountId;
        this.preferences = preferences;
        this.folderRepository = folderRepository;
    }

    @Override
    public void doCommand() {
        // -100 stands for the unified inbox, -123 for no account
        if (accountId == -100L) {
            for (Account account : preferences.getAccounts()) {
                // Each account contributes the folder that getMailFolder returns for argument 0,
                // wrapped with false as the second argument.
                Folder subFolder = Folder.withFolderId(folderRepository.getMailFolder(account.getUuid(), 0).getId(), false);
                triggerLoadMoreForAccount(account, subFolder, true);
            }
        } else if (accountId != -123L) {
            Account account = this.preferences.getAccount(accountId);
            triggerLoadMoreForAccount(account, folder, false);
        }
    }

    private void triggerLoadMoreForAccount(final Account theAccount, final Folder folder, boolean isUnifiedInbox) {
        if (isUnifiedInbox) {
            // Runs once for each account in the unified loop, so the etag is reset again before
            // each account's load.
            folderRepository.resetEtagForUnifiedInbox();
        }

        CompletableCommand loadMoreCommand = this.commandFactory.getLoadMoreMailsRestCommand(mailSyncer, theAccount, folderRepository, folder, isUnifiedInbox);
        // A CommandException is logged and swallowed, so in the unified case one failing account
        // does not stop the loop for the rest.
        try {
            loadMoreCommand.doCommand();
        } catch (CommandException commandException) {
            Timber.w(commandException, "Failed to load more mails");
        }
    }
}
