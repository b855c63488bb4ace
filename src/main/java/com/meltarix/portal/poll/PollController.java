/*
 * Decides when mail accounts are polled in the background and runs the poll itself. reschedulePoll
 * reads all accounts, takes the shortest positive check interval and either cancels or re-enqueues
 * the PollWorker. poll walks every sync-enabled folder, refreshes those whose account is due,
 * saves that account's last check time and finally enqueues ReschedulePollWorker. An account
 * counts as polling only when its interval in minutes is above zero, and hasPollIntervalSet is the
 * single test behind all three public methods.
 */
package com.meltarix.portal.poll;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.mail.rest.MailFolderTreeRefresher;
import com.meltarix.portal.core.controller.rest.RestNonPersistedCommandsExecutor;
import com.meltarix.portal.core.exception.MessagingException;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.util.TimeProvider;

import dagger.Lazy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Poll controller
 */
public class PollController {
    private final Preferences preferences;
    private final FolderProviderClient folderProviderClient;
    private final RestNonPersistedCommandsExecutor restNonPersistedCommandsExecutor;
    /**
     * The worker enqueuers are Lazy, so each is resolved on its first get() call rather than when
     * the controller is built.
     */
    private final Lazy<ReschedulePollWorker.Enqueuer> reschedulePollWorkerEnqueuer;
    private final Lazy<PollWorker.Enqueuer> pollWorkerEnqueuer;
    private final TimeProvider timeProvider;
    private final MailFolderTreeRefresher mailFolderTreeRefresher;

    @Inject
    public PollController(Preferences preferences,
        FolderProviderClient folderProviderClient,
        RestNonPersistedCommandsExecutor restNonPersistedCommandsExecutor,
        Lazy<ReschedulePollWorker.Enqueuer> reschedulePollWorkerEnqueuer,
        Lazy<PollWorker.Enqueuer> pollWorkerEnqueuer,
        TimeProvider timeProvider,
        MailFolderTreeRefresher mailFolderTreeRefresher) {
        this.preferences = preferences;
        this.folderProviderClient = folderProviderClient;
        this.restNonPersistedCommandsExecutor = restNonPersistedCommandsExecutor;
        this.reschedulePollWorkerEnqueuer = reschedulePollWorkerEnqueuer;
        this.pollWorkerEnqueuer = pollWorkerEnqueuer;
        this.timeProvider = timeProvider;
        this.mailFolderTreeRefresher = mailFolderTreeRefresher;
    }

    /**
     * Reschedule poll
     */
    public void reschedulePoll() {
        Account[] allAccounts = preferences.getAccounts();
        int shortestInterval = calculateShortestPollInterval(allAccounts);
        // -1 is the result for no account with a positive interval, so the periodic poll is
        // cancelled. Any other result is at least 1: intervals 15, 0 and 5 give 5 minutes,
        // enqueued as 300 seconds.
        if (shortestInterval == -1) {
            pollWorkerEnqueuer.get().cancel();
        } else if (shortestInterval >= 0) {
            Timber.i("shortestInterval = %s", shortestInterval);
             /*
              * Start a new one with the shortest interval, in seconds.
             */
            pollWorkerEnqueuer.get().enqueue(shortestInterval * 60);
        }
    }

    /**
     * Returns the smallest interval in minutes among accounts whose interval is above zero, or -1
     * when there is none, including for an empty array. Zero or negative intervals are skipped, so
     * they never win.
     */
    protected int calculateShortestPollInterval(Account... accounts) {
        int shortestInterval = -1;
        for (Account account : accounts) {
            if (hasPollIntervalSet(account)) {
                int accountInterval = account.getAutomaticCheckIntervalMinutes();
                if (accountInterval < shortestInterval || shortestInterval == -1) {
                    shortestInterval = accountInterval;
                }
            }
        }
        return shortestInterval;
    }

    public boolean accountWithPollEnabledExists() {
        Account[] allAccounts = preferences.getAccounts();
        for (Account account : allAccounts) {
            if (hasPollIntervalSet(account)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPollIntervalSet(Account account) {
        return account.getAutomaticCheckIntervalMinutes() > 0;
    }

    public void poll() {
        List<MailFolder> syncEnabledFolders = folderProviderClient.getSyncEnabledFolderList();
        // Holds the accounts already refreshed in this run. After an account's first folder is
        // polled, its last check time becomes nowTime, so isTimeToPoll would reject its remaining
        // folders. This set lets those folders through in the same pass.
        Set<Long> polledAccountIds = new HashSet<>();
        for (MailFolder folder : syncEnabledFolders) {
            try {
                Account account = preferences.getAccount(folder.getAccountId());
                long nowTime = timeProvider.getCurrentTimeMillis();
                if (account != null && hasPollIntervalSet(account)
                    && (polledAccountIds.contains(folder.getAccountId()) || isTimeToPoll(nowTime, account))) {
                    // The folder tree is refreshed again for each due folder of the account,
                    // before that folder itself. If either step throws, the catch logs the error
                    // and the loop moves to the next folder, without saving the check time or
                    // adding the account to polledAccountIds.
                    refreshFolders(account);
                    restNonPersistedCommandsExecutor.refreshFolder(account, folder);
                    account.setLastAutomaticCheckTime(nowTime);
                    account.save(preferences, true);
                    polledAccountIds.add(folder.getAccountId());
                }
            } catch (MessagingException e) {
                Timber.e(e, "Error during poll");
            }
        }
        // schedule the next run
        reschedulePollWorkerEnqueuer.get().enqueue();
    }

    /**
     * Wraps the tree refresher's CommandException in a MessagingException, so poll handles both
     * refresh steps with one catch.
     */
    private void refreshFolders(Account account) throws MessagingException {
        try {
            mailFolderTreeRefresher.refreshFolders(account);
        } catch (CommandException exception) {
            throw new MessagingException("Synchronizing folder list failed", exception);
        }
    }

    /**
     * An account is due only when strictly more than its interval has passed since the stored
     * check time. With a 15 minute interval, the gap must exceed 900000 ms.
     */
    private boolean isTimeToPoll(long nowTime, Account account) {
        return nowTime - account.getmLastAutomaticCheckTime() > TimeUnit.MINUTES
            .toMillis(account.getAutomaticCheckIntervalMinutes());
    }
}
