/*
 * Fetches an account's folder list over REST and mirrors it into the account and the UI layer.
 * refreshFolders sends the stored ETag only when folders already exist locally. A 2xx response
 * also runs GetSpamSettingCommand and collects virtual-folder message counts, while a 304 counts
 * as success with nothing to apply. A new list updates the special folder names, is flattened and
 * passed with the counts to RestUiController, and then its ETag is stored. Helpers read the
 * account from a field that refreshFolders sets first, so they rely on that call order, and every
 * refresh that does not throw ends with GetMailQuotaCommand.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.Context;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.commands.NetworkCommandHelper;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.responses.RestFolderListResponse;
import com.meltarix.portal.network.responses.RestFolderResponse;
import com.meltarix.portal.util.DefaultHashMap;

import dagger.Reusable;

import de.web.mobile.android.mail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import timber.log.Timber;

@Reusable
public class MailFolderTreeRefresher {

    private final FeatureManager featureManager;
    private final Context context;
    private final RestUiController restUiController;
    private final Preferences preferences;
    private final VirtualFolderCountHelper virtualFolderCountHelper;
    private final FolderProviderClient folderProviderClient;
    private final MailCommunicatorProvider mailCommunicatorProvider;

    /**
     * Set at the start of refreshFolders and read by saveSpecialFolders, saveFoldersEtag and
     * loadEtag; null before the first refresh.
     */
    private Account account;
    /**
     * Created here rather than passed in through the constructor.
     */
    private SpecialFolderDetector specialFolderDetector = new SpecialFolderDetector();

    public MailFolderTreeRefresher(final FeatureManager featureManager,
                                   final RestUiController restUiController,
                                   final VirtualFolderCountHelper virtualFolderCountHelper,
                                   final Context context,
                                   final Preferences preferences,
                                   final FolderProviderClient folderProviderClient,
                                   final MailCommunicatorProvider mailCommunicatorProvider) {
        this.featureManager = featureManager;
        this.restUiController = restUiController;
        this.virtualFolderCountHelper = virtualFolderCountHelper;
        this.context = context;
        this.preferences = preferences;
        this.folderProviderClient = folderProviderClient;
        this.mailCommunicatorProvider = mailCommunicatorProvider;
    }

    public void refreshFolders(final Account account) throws CommandException {
        this.account = account;
        // Created with a VirtualFolderCounts(0, 0) default and filled only after a 2xx response.
        DefaultHashMap<String, VirtualFolderCounts> virtualFolderCounts = new DefaultHashMap<>(new VirtualFolderCounts(0, 0));

        String foldersEtag = null;
        RestFolderListResponse folderListResponse = null;

        boolean refreshSuccessful = false;

        try {
            MailCommunicator communicator = getCommunicator(account.getUuid());

            if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
                throw new RuntimeException("SmartFolderApi not implemented");
            }

            // Sends no ETag when the account has zero local folders, so a full list is requested
            // even if an ETag is stored.
            Response<RestFolderListResponse> response = communicator.getFolders(loadEtag());
            // isSuccessful covers all 2xx codes; any status besides these and 304 leaves
            // refreshSuccessful false and leads to the CommandException below.
            if (response.isSuccessful()) {
                folderListResponse = response.body();
                foldersEtag = response.headers().get("ETag");
                refreshSuccessful = true;
                new GetSpamSettingCommand(account.getId()).doCommand();
                virtualFolderCounts.putAll(virtualFolderCountHelper.requestMessageCounts(account));
            } else if (response.code() == 304) {
                refreshSuccessful = true;
            }
        } catch (RequestException ex) {
            // The helper handles the failure, and the same "Could not fetch" CommandException
            // below is then thrown.
            NetworkCommandHelper.handleRequestException(ex);
            refreshSuccessful = false;
        }

        if (!refreshSuccessful) {
            throw new CommandException("Could not fetch list of folders");
        }

        // A 2xx response with a null body takes the else branch and, like a 304, keeps the stored
        // ETag.
        if (folderListResponse != null) {
            saveSpecialFolders(folderListResponse);
            List<RestFolderResponse> folderInfos = createFlatFolderList(folderListResponse.getFolder());
            restUiController.updateFoldersStructure(account, folderInfos, virtualFolderCounts);
            // The ETag is saved only after updateFoldersStructure returns, so an exception there
            // keeps the old ETag.
            saveFoldersEtag(foldersEtag);
        } else {
            Timber.v("Got response, but no content");
        }
        // The quota changes with the mails, also when the folder tree has not changed.
        new GetMailQuotaCommand(account.getId()).doCommand();
    }

    /**
     * Each special folder not detected falls back to a localized default name, except spam, which
     * becomes the literal "-NONE-"; the account is saved once after all seven setters.
     */
    private void saveSpecialFolders(final RestFolderListResponse folderListResponse) {
        //detectedSpecialMailboxes can contain null objects
        List<RestFolderResponse> folderResponseList = folderListResponse.getFolder();
        Map<String, String> detectedSpecialMailboxes = specialFolderDetector.detectSpecialFolders(folderResponseList);
        account.setInboxFolderName(detectedSpecialMailboxes.get("INBOX") != null ?
                detectedSpecialMailboxes.get("INBOX") : context.getString(R.string.special_mailbox_name_inbox));
        account.setDraftsFolderName(detectedSpecialMailboxes.get("DRAFTS") != null ?
                detectedSpecialMailboxes.get("DRAFTS") : context.getString(R.string.special_mailbox_name_drafts));
        account.setArchiveFolderName(detectedSpecialMailboxes.get("ARCHIV") != null ?
                detectedSpecialMailboxes.get("ARCHIV") :
                context.getString(R.string.special_mailbox_name_archive_fmt));
        account.setOutboxFolderName(detectedSpecialMailboxes.get("OUTBOX") != null ?
                detectedSpecialMailboxes.get("OUTBOX") : context.getString(R.string.special_mailbox_name_outbox));
        account.setSentFolderName(detectedSpecialMailboxes.get("SENT") != null ?
                detectedSpecialMailboxes.get("SENT") : context.getString(R.string.special_mailbox_name_sent));
        account.setSpamFolderName(detectedSpecialMailboxes.get("SPAM") != null ?
                detectedSpecialMailboxes.get("SPAM") : "-NONE-");
        account.setTrashFolderName(detectedSpecialMailboxes.get("TRASH") != null ?
                detectedSpecialMailboxes.get("TRASH") : context.getString(R.string.special_mailbox_name_trash));
        account.save(preferences, true);
    }


    private void saveFoldersEtag(String etag) {
        account.setFoldersEtag(etag);
        account.save(preferences, true);
    }

    /**
     * Example: with 0 stored folders this returns null, otherwise the account's saved ETag.
     */
    private String loadEtag() {
        return folderProviderClient.getFolderCount(account.getId()) == 0 ?
                null : account.getFoldersEtag();
    }

    /**
     * Create a linear list including all folders and subfolders
     *
     * @param nestedFolderList With subfolders.
     * @return List of all folders with no subfolders
     */
    public List<RestFolderResponse> createFlatFolderList(final List<RestFolderResponse> nestedFolderList) {

        Timber.v("createFlatFolderList");
        List<RestFolderResponse> list = new ArrayList<RestFolderResponse>();
        // Depth-first pre-order: a folder A with children B and C, where B has D, yields A, B, D,
        // C; getFolders() must be non-null on every folder, leaves included.
        for (RestFolderResponse info : nestedFolderList) {
            list.add(info);
            list.addAll(createFlatFolderList(info.getFolders().getFolder()));
        }
        return list;
    }

    private MailCommunicator getCommunicator(final String uuid) throws AccountUnavailableException {
        return mailCommunicatorProvider.getMailCommunicator(uuid);
    }

}
