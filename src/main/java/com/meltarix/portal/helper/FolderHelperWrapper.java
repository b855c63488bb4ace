package com.meltarix.portal.helper;

import com.meltarix.portal.ads.AdPlacementLocation;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper;
import com.meltarix.portal.mail.maillist.view.Folder;

import dagger.Reusable;

/**
 * Wrapper object for helper class for operation related with folders.
 */
@Reusable
public class FolderHelperWrapper {

    private final FolderProviderClient folderProviderClient;

    public FolderHelperWrapper(FolderProviderClient folderProviderClient) {
        this.folderProviderClient = folderProviderClient;
    }

    /**
     * The fixed default ids from FolderHelper.getDefaultFolder (-200 and -300) map to -1 and -100
     * without a database lookup.
     */
    public int getFolderServiceType(final long folderId) {
        if (folderId == -200L) {
            return -1;
        } else if (folderId == -300L) {
            return -100;
        }
        return getFolderServiceType(folderProviderClient.getMailFolder(folderId));
    }

    /**
     * Gets the service type for the folder
     * @param folder The mail folder
     * @return The folder service type
     */
    public int getFolderServiceType(final MailFolder folder) {
        // -100 also stands for a folder that could not be found, the same value returned for id
        // -300.
        if (folder == null) {
            return -100;
        } else {
            return folder.getType();
        }
    }

    /**
     * Find {@link AdPlacementLocation} in which an ad can be displayed for given folderServiceType.
     *
     * @param folderType The folder typ for which we want to check the ad placement location.
     * @return The ad placement location.
     */
    public AdPlacementLocation getAdPlacementForFolder(final int folderType) {
        return BaseFolderHelper.getAdPlacementForFolder(folderType);
    }

    /**
     * @return default folder for given account.
     */
    public Folder getDefaultFolder(long accountId) {
        // Delegates to the static helper, so account ids -333 and -100 and the smart-folder-API
        // flag are handled exactly as there.
        return FolderHelper.getDefaultFolder(accountId);
    }

    /**
     * return folder for given folder type and account id.
     * @param type the folder type
     * @param accountId the account id.
     * @return the folder.
     */
    public Folder getFolderForType(int type, long accountId) {
        return FolderHelper.getFolderIdForType(type, accountId);
    }
}
