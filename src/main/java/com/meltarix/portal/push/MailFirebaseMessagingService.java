/*
 * Receives Firebase Cloud Messaging data messages and token refreshes; dependencies are injected
 * from the application component in the constructor. A data message first goes to handleDozeMode,
 * which in device idle mode can hand a mail push to RefreshFolderWorker and stop there. Otherwise
 * a MAIL push refreshes the named folder and may show new-mail notifications, and any other type
 * is offered to the enabled modules. An unknown account, or a message no module accepts, falls
 * back to refreshing everything. A new token is stored and registered only if some enabled module
 * needs FCM; otherwise its removal is requested.
 */
package com.meltarix.portal.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.core.restmail.RESTPushRegistrar;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.modules.ModulesAdapter;
import com.meltarix.portal.modules.di.MailHostApiComponentProvider;
import com.meltarix.portal.notifications.message.MessageNotificationBuilder;
import com.meltarix.portal.worker.RefreshFolderWorker;

import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public class MailFirebaseMessagingService extends FirebaseMessagingService {

    public static final String FIREBASE_URN_PREFIX = "urn:fcm:";

    /**
     * Keys of the FCM data payload. type selects the mail path when it equals MAIL, clientId is
     * looked up as an account through Preferences, and folderId carries a remote folder id that
     * must parse as a long.
     */
    protected static final String EXTRA_CLIENTID = "clientId";
    protected static final String EXTRA_FOLDER_URI = "folderId";
    protected static final String TYPE_MAIL = "MAIL";
    protected static final String EXTRA_TYPE = "type";

    @Inject
    Preferences preferences;

    @Inject
    MailRefresherProvider mailRefresherProvider;

    @Inject
    FolderProviderClient folderProviderClient;

    @Inject
    MessageNotificationBuilder messageNotificationBuilder;

    @Inject
    PushProblemTracker pushProblemTracker;

    @Inject
    MailApplication application;

    public MailFirebaseMessagingService() {
        super();
        ComponentProvider.getApplicationComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // There are two types of messages data messages and notification messages.
        //Data messages are handled here in onMessageReceived whether the app is in the foreground or background.
        Map<String, String> data = remoteMessage.getData();

        // An empty data map, as in a notification-only message, is ignored.
        if (data.size() > 0) {
            Timber.d("Message data payload: %s", data);

            // This check runs before the type dispatch. When it enqueues a worker, nothing else
            // runs for this message. When it returns false, a mail push is still handled directly,
            // even in idle mode.
            if (handleDozeMode(data)) {
                return;
            }

            if (isPushForMail(data.get(EXTRA_TYPE))) {
                handlePushForMail(data);
            } else {
                handlePushForOthers(data);
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Timber.d("Refreshed token: %s", refreshedToken);

        // Empty tokens are ignored. When a module needs FCM, the token is stored and every
        // account's push-registered flag is cleared before registerCloudMessaging(true) runs.
        if (!StringUtils.isEmpty(refreshedToken)) {
            if (isTokenNeeded()) {
                FirebasePushPreferences preferences = new FirebasePushPreferences();
                preferences.storePushToken(refreshedToken);

                RESTPushRegistrar registrar = new RESTPushRegistrar();
                for (Account account : this.preferences.getAccounts()) {
                    registrar.setRegisteredForPush(account, false);
                }
                registrar.registerCloudMessaging(true);
            } else {
                Timber.w("No token needed, but we got one. Delete it again");
                MailHostApiComponentProvider.getMailHostApiComponent().getHostApi().requestInstanceIdRemoval();
            }
        }
    }

    /**
     * True when at least one enabled module reports isFCMRequired. Once set, the flag stays true
     * for the rest of the loop. No enabled modules gives false.
     */
    private boolean isTokenNeeded() {
        boolean tokenRequired = false;
        for (ModulesAdapter module : ComponentProvider.getApplicationComponent().getMailApplication()
                .getModulesManager().getOrderedEnabledModules()) {
            if (tokenRequired || module.isFCMRequired()) {
                tokenRequired = true;
            }
        }

        return tokenRequired;
    }

    /**
     * Copies every payload entry as a string extra onto an Intent with action Push. If no module
     * accepts it, all accounts are refreshed instead.
     */
    private void handlePushForOthers(Map<String, String> data) {
        Intent pushIntent = new Intent("Push");

        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        pushIntent.putExtras(bundle);

        boolean messageAccepted = application.getModulesManager().passPushMessageToAllModules(pushIntent);

        if (!messageAccepted) {
            Timber.e("FCM message type could not be found. Just refreshing all accounts as fallback.");
            checkMailsForEnabledAccounts();
        }
    }

    private void handlePushForMail(Map<String, String> data) {
        // A mail push missing clientId or folderId is dropped without any refresh. A matched
        // account that isn't using push is also left alone, while an unknown clientId falls back
        // to refreshing everything.
        if (data.containsKey(EXTRA_FOLDER_URI) && data.containsKey(EXTRA_CLIENTID)) {
            String folderUri = data.get(EXTRA_FOLDER_URI);
            String clientId = data.get(EXTRA_CLIENTID);

            Timber.d("Received message from GCM for Account (" + clientId + ") ");
            Account account = getAccountFromParsedUUID(clientId);
            if (account != null) {
                long accountId = account.getId();
                if (account.isUsingPush()) {
                    handlePushFolderUpdate(folderUri, accountId);
                    pushProblemTracker.pushReceived(folderUri);
                }
            } else {
                Timber.e("GCM message could not be matched to an account. Just refreshing all accounts as fallback.");
                checkMailsForEnabledAccounts();
            }
        }
    }

    private boolean isPushForMail(String pushType) {
        return TYPE_MAIL.equals(pushType);
    }

    protected Account getAccountFromParsedUUID(String clientId) {
        return preferences.getAccount(clientId);
    }

    protected void handlePushFolderUpdate(String folderUri, final long accountId) {
        // folderUri holds the server-side folder id, parsed as a long; a non-numeric value throws
        // NumberFormatException out of this method. The lookup maps it to the folder's own id,
        // which the refresher takes.
        long folderRemoteId = Long.parseLong(folderUri);
        MailFolder folder = folderProviderClient.getMailFolder(accountId, folderRemoteId);
        if (folder != null) {
            refreshFolderInMailBox(accountId, folder.getId());
        } else {
            Timber.w("Matching folder not found, updating everything");
            // -300 stands for all folders
            refreshFolderInMailBox(accountId, -300L);
        }
    }

    protected void refreshFolderInMailBox(long accountId, long folderId) {
        // The time is taken before the refresh and passed to showNewMails, which is called only
        // when refresh() returns true.
        long checkTime = System.currentTimeMillis();
        if (mailRefresherProvider.getRefresher(accountId, folderId, 7, true, false).refresh()) {
            messageNotificationBuilder.showNewMails(accountId, checkTime);
        }
    }

    protected void checkMailsForEnabledAccounts() {
        // -100 stands for all accounts, -300 for all folders
        refreshFolderInMailBox(-100L, -300L);
    }

    /**
     * Returns true only when all of these hold: the device is in idle mode, the message is a MAIL
     * push with both keys, the account exists with mail notifications enabled, and its folder is
     * found. In that case the refresh runs in RefreshFolderWorker instead of inside this service.
     */
    private boolean handleDozeMode(Map<String, String> data) {
        //only handle push mails (no push from other services like e.g. locations)
        if (getPowerManager().isDeviceIdleMode()
                && isPushForMail(data.get(EXTRA_TYPE))
                && data.containsKey(EXTRA_CLIENTID)
                && data.containsKey(EXTRA_FOLDER_URI)) {
            Account account = getAccountFromParsedUUID(data.get(EXTRA_CLIENTID));
            if (account != null && account.getNotificationSetting().isMailNotificationEnabled()) {
                MailFolder folder = folderProviderClient
                        .getMailFolder(account.getId(),Long.parseLong(data.get(EXTRA_FOLDER_URI)));
                if ((folder != null)) {
                    new RefreshFolderWorker.Enqueuer(getApplicationContext())
                            .enqueue(account.getId(), folder.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A subclass can override this to supply a different PowerManager.
     */
    protected PowerManager getPowerManager() {
        return (PowerManager) getSystemService(POWER_SERVICE);
    }


}
