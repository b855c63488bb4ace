/*
 * Translates between folder names, server folder types and the integer folder types stored by the
 * app, and derives display names, expiry labels, default folders and sorting paths from them.
 * Folder lookups go through the application component's folder provider client or folder
 * repository, so that component must be ready before any method that reads a folder runs. A
 * sorting path is a string in which each char holds the position at one depth level.
 * getDefaultPositionByFolderType seeds these paths from a static table, and incrementSortingPath
 * advances their last level. The class is static-only and shares just two read-only tables.
 */
package com.meltarix.portal.helper;

import android.content.Context;
import android.text.TextUtils;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.room.entities.FolderEntity;
import com.meltarix.portal.android.mail.types.FolderTypes;
import com.meltarix.portal.core.restmail.SpamSetting;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper;
import com.meltarix.portal.mail.maillist.view.Folder;
import com.meltarix.portal.network.responses.RestFolderResponse;

import de.web.mobile.android.mail.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Helper class for operation related with folders.
 */
public final class FolderHelper extends BaseFolderHelper {

    /**
     * Separates levels in folder paths; also used as the level divider in printSortingPath output.
     */
    public static final String PATH_SEPARATOR = "/";
    public static final String SOCIAL_MEDIA_FOLDER_NAME = "SocialNetworks";
    public static final String FAVORITES_FOLDER_NAME = "Favorites";
    public static final String ORDERS_FOLDER_NAME = "Orders";
    public static final String NEWSLETTER_FOLDER_NAME = "Newsletter";
    public static final String GENERAL_FOLDER_NAME = "General";

    // Default number of visible folders.
    public static final int DEFAULT_VISIBLE_LIMIT = 25;
    /**
     * Folder types for which shouldShowUnreadCount returns true; any type not listed gets no
     * unread badge.
     */
    private static final List<Integer> foldersWithUnreadCount =
            Arrays.asList(0, 9, 10, 7, 5, 6, 12, 14);
    // folder type -> default sorting position
    private static final HashMap<Integer, Integer> defaultFolderPositions = new HashMap<Integer, Integer>() {
        {
            put(9, 0);
            put(0, 1);
            put(6, 2);
            put(3, 3);
            put(5, 4);
            put(2, 5);
            put(1, 6);
            put(4, 7);
            put(8, 8);
            put(7, 9);
            put(10, -1);
            put(11, -1);
            put(12, -1);
            put(14, -1);
        }
    };

    private FolderHelper() {
        // do not instantiate
    }

    /**
     * Returns the default sorting position for the given folder type.
     *
     * @param type the folder type
     * @return the default position of that folder type
     */
    public static int getDefaultPositionByFolderType(final int type) {
        // Explicit check so an unlisted type fails with a clear message instead of a
        // NullPointerException when unboxing the null from get().
        if (!defaultFolderPositions.containsKey(type)) {
            throw new IllegalArgumentException("Unexpected folder Type: " + type);
        }

        return defaultFolderPositions.get(type);
    }

    /**
     * The first matching branch wins, so if an account reports the same name for two special
     * folders, the earlier type is returned. Names matching no special folder fall back to 7, the
     * only type that getDefaultSortingPath places by depth. A null folderName throws
     * NullPointerException.
     */
    public static int getFolderType(String folderName, Account account) {
        int type;
        if (folderName.equals(account.getInboxFolderName())) {
            type = 0;
        } else if (folderName.equals(account.getDraftsFolderName())) {
            type = 1;
        } else if (folderName.equals(account.getSentFolderName())) {
            type = 2;
        } else if (folderName.equals(account.getTrashFolderName())) {
            type = 3;
        } else if (folderName.equals(account.getOutboxFolderName())) {
            type = 4;
        } else if (folderName.equals(account.getSpamFolderName())) {
            type = 5;
        } else if (folderName.equals("Unbekannt")) {
            type = 6;
        } else if (folderName.equals(account.getArchiveFolderName())) {
            type = 8;
        } else {
            type = 7;
        }
        return type;
    }

    /**
     * Gets the folder service type from the given path.
     *
     * @param folderId smart folder id
     * @return folder service type
     */
    @Deprecated
    public static int getFolderServiceType(final long folderId) {
        // A new wrapper is built per call. It answers the ids -200 and -300 itself, returning -1
        // and -100, and queries the provider for everything else.
        return new FolderHelperWrapper(ComponentProvider.getApplicationComponent().getFolderProviderClient())
                .getFolderServiceType(folderId);
    }

    /**
     * A missing folder is logged and yields an empty string rather than null, so callers can use
     * the result without a null check.
     */
    public static String getFolderName(final long folderId) {
        String folderName;
        MailFolder mailFolder = ComponentProvider.getApplicationComponent().getFolderProviderClient().getMailFolder(folderId);

        if (mailFolder != null) {
            folderName = mailFolder.getName();
        } else {
            Timber.e("folder not found!");
            folderName = "";
        }
        return folderName;
    }

    public static int getFolderType(final Folder folderId) {
        int folderServiceType;
        // The provider lookup runs before the virtual check, so a virtual folder costs one query
        // before the exception below is thrown.
        MailFolder mailFolder = ComponentProvider.getApplicationComponent().getFolderProviderClient().getMailFolder(folderId.getFolderId());

        if(folderId.isVirtual()){
            throw new IllegalArgumentException("SmartFolderApi");
        }

        if (mailFolder != null) {
            folderServiceType = mailFolder.getType();
        } else {
            Timber.e("folder not found!");
            // A missing folder falls back to 6 instead of throwing.
            folderServiceType = 6;
        }
        return folderServiceType;
    }

    /**
     * Format the folder name in such format that it doesn't take too much space in action bar.
     *
     * @param folderName folder name to be formatted.
     * @return the formatted folder name.
     */
    public static String formatFolderNameForActionBar(String folderName) {
        // The lazy pattern matches each parent segment together with its slash and replaces it
        // with "../", e.g. "Work/Projects/Alpha" becomes "../../Alpha".
        return folderName.replaceAll(".+?/", "../");
    }

    /**
     * Return a user friendly name for a given folder path.
     *
     * @param folderName The folder path, as in {@link com.meltarix.portal.database.orm.MailFolder#getName()}
     * @param account    The account to which the path belongs to.
     * @param context    The context.
     * @return The friendly displayable folder name.
     */
    public static String getDisplayableFolderName(final String folderName, final Account account, final Context context) {
        String folderNameToDisplay;

        // Only the inbox comparison ignores case; all other special names must match exactly.
        if (folderName.equalsIgnoreCase(account.getInboxFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_inbox);
        } else if (folderName.equals(account.getOutboxFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_outbox_fmt);
        } else if (folderName.equals(account.getDraftsFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_drafts_fmt);
        } else if (folderName.equals(account.getTrashFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_trash_fmt);
        } else if (folderName.equals(account.getSentFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_sent_fmt);
        } else if (folderName.equals(account.getArchiveFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_archive_fmt);
        } else if (folderName.equals(account.getSpamFolderName())) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_spam_fmt);
        } else if(FAVORITES_FOLDER_NAME.equals(folderName)) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_favorite_fmt);
        } else {
            // Non-special folders show only their last path segment, e.g. "Work/Projects" becomes
            // "Projects".
            String[] folders = folderName.split(PATH_SEPARATOR);

            //remove path from folder name.
            folderNameToDisplay = folders[folders.length - 1];
        }
        return folderNameToDisplay;
    }

    /**
     * Return a user friendly name for a given restFolder.
     *
     * @param restFolder The folder received from server including the Attributes including the folder Type.
     * @param account    The account to which the path belongs to.
     * @param context    The context.
     * @return The friendly displayable folder name.
     */
    public static String getDisplayableFolderNameByType(final RestFolderResponse restFolder, final Account account,
            final Context context) {
        // The server-supplied name is kept for any folder type not listed in the switch, so user
        // folders keep their own names.
        String folderNameToDisplay = restFolder.getAttribute().getFolderName();

        switch (restFolder.getAttribute().getFolderType()) {
            case "INBOX":
                folderNameToDisplay = getDisplayableInboxFolderName(context, account);
                break;

            case "SENT":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_sent_fmt);
                break;

            case "DRAFTS":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_drafts_fmt);
                break;

            case "ARCHIV":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_archive_fmt);
                break;

            case "TRASH":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_trash_fmt);
                break;

            case "SPAM":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_spam_fmt);
                break;

            case "OUTBOX":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_outbox_fmt);
                break;

            case "SPAM_UNKNOWN":
                folderNameToDisplay = context.getString(R.string.special_mailbox_name_unknown_webde);
                break;

            default:
                break;
        }

        return folderNameToDisplay;
    }

    private static String getDisplayableInboxFolderName(final Context context, final Account account) {
        String folderNameToDisplay = context.getString(R.string.special_mailbox_name_inbox);
        // The alternative inbox label is used only when both the account flag and THREE_WAY spam
        // mode hold.
        if (account.isWEBDE() && account.getSpamSettingMode() == SpamSetting.SpamMode.THREE_WAY) {
            folderNameToDisplay = context.getString(R.string.special_mailbox_name_inbox_webde);
        }
        return folderNameToDisplay;
    }

    /**
     * Computes the path for a new child of the given parent. If the parent already has children,
     * the last entry the repository returns is taken and its last level is incremented. If not, an
     * empty parent path gives the bare base position 9 with no increment, and a non-empty one gets
     * a new level starting at 0.
     */
    public static String getSortingPath(final long parentFolderId, final String parentSortingPath) {
        List<FolderEntity> subFolders = ComponentProvider.getApplicationComponent().getFolderRepository().getSubFolders(parentFolderId);
        String folderSortingPath;

        if (!subFolders.isEmpty()) {
            FolderEntity latestFolder = subFolders.get(subFolders.size() - 1);
            folderSortingPath = incrementSortingPath(latestFolder.getSortingPath());
        } else {
            if (TextUtils.isEmpty(parentSortingPath)) {
                char folderPosition = (char)getDefaultPositionByFolderType(7);
                folderSortingPath = Character.toString(folderPosition);
            } else {
                folderSortingPath = parentSortingPath + '\0';
            }
        }

        return folderSortingPath;
    }

    /**
     * Special folder types get a one-char path holding their fixed position. User folders (type 7)
     * are placed relative to the previous folder's path, adjusted to the current depth, and then
     * incremented. At the root, the counter offsets the base position: counter 0 gives char 9,
     * which is incremented to 10, and counter 2 gives 12.
     */
    public static String getDefaultSortingPath(final int folderType, final int folderDepth, final int parentFolderDepth,
                                               String parentFolderSortingPath,
                                               final int rootUserFoldersCounter) {
        if (folderType != 7) {
            return Character.toString((char)getDefaultPositionByFolderType(folderType));
        }

        String sortingPathInput;
        if (folderDepth != 0) {
            sortingPathInput = adjustSortingPathToCurrentDepth(parentFolderSortingPath, parentFolderDepth, folderDepth);
        } else {
            int folderPosition = getDefaultPositionByFolderType(7) + rootUserFoldersCounter;
            sortingPathInput = Character.toString((char)folderPosition);
        }

        return incrementSortingPath(sortingPathInput);
    }

    /**
     * Depth d corresponds to path length d + 1. Moving shallower truncates to that length, moving
     * deeper pads with '\0' per added level, and equal depths return the path unchanged.
     * Truncation assumes the path has at least depth + 1 chars.
     */
    private static String adjustSortingPathToCurrentDepth(String pathToAdjust,
                                                          final int parentDepth, final int depth) {
        String inputPath = pathToAdjust;

        if (parentDepth > depth) {
            int indexToUse = depth + 1;
            inputPath = inputPath.substring(0, indexToUse);
        } else {
            if (depth > parentDepth) {
                StringBuilder builder = new StringBuilder();
                builder.append(inputPath);

                for (int i = parentDepth; i < depth; i++) {
                    builder.append('\0');
                }

                inputPath = builder.toString();
            }
        }

        return inputPath;
    }

    public static String incrementSortingPath(final String inputPath) {
        char lastValue;
        int inputSize = inputPath.length();

        if (inputSize > 0) {
            int lastChar = inputPath.charAt(inputSize - 1);
            lastValue = (char) (lastChar + 1);
        } else {
            // An empty path gets the base user-folder position 9 itself, not 10.
            lastValue = (char) getDefaultPositionByFolderType(7);
        }

        if (inputSize > 1) {
            return inputPath.substring(0, inputSize - 1) + lastValue;
        } else {
            return Character.toString(lastValue);
        }
    }

    public static String setSortingForSpecifiedLevel(final String sortingPath, final int depth, final int value) {
        if (sortingPath.length() == 0 || depth < 0 || depth >= sortingPath.length()) {
            Timber.e("wrong path given " + sortingPath + " level " + depth + " new position " + value);
            return sortingPath;
        } else {
            return sortingPath.substring(0, depth) + (char) value + sortingPath.substring(depth + 1);
        }
    }

    public static String printSortingPath(final String sortingPath) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < sortingPath.length(); i++) {
            builder.append(PATH_SEPARATOR);
            builder.append((int) sortingPath.charAt(i));
        }

        return builder.toString();
    }

    /**
     * Matching ignores case. Null and unknown server types both become 7, the user-folder type.
     */
    public static int getFolderTypeFromRestFolderType(final String folderType) {
        int result = 7;
        if (folderType != null) {
            if (folderType.equalsIgnoreCase("INBOX")) {
                result = 0;
            } else if (folderType.equalsIgnoreCase("DRAFTS")) {
                result = 1;
            } else if (folderType.equalsIgnoreCase("SENT")) {
                result = 2;
            } else if (folderType.equalsIgnoreCase("TRASH")) {
                result = 3;
            } else if (folderType.equalsIgnoreCase("SPAM")) {
                result = 5;
            } else if (folderType.equalsIgnoreCase("OUTBOX")) {
                result = 4;
            } else if (folderType.equalsIgnoreCase("ARCHIV")) {
                result = 8;
            } else if (folderType.equalsIgnoreCase("SPAM_UNKNOWN")) {
                result = 6;
            } else if (folderType.equalsIgnoreCase("NEWSLETTER")) {
                result = 10;
            } else if (folderType.equalsIgnoreCase("ORDER")) {
                result = 11;
            } else if (folderType.equalsIgnoreCase("GENERAL")) {
                result = 12;
            } else if (folderType.equalsIgnoreCase("SOCIAL_MEDIA")) {
                result = 14;
            }
        }
        return result;
    }

    /**
     * Tells if the given folder is trash.
     *
     * @param folderId the folder id.
     * @return true if the corresponding folder is trash.
     */
    public static boolean isTrashFolder(final long folderId) {
        return isSpecificFolderType(folderId, 3);
    }

    /**
     * Tells if the given folder is spam.
     *
     * @param folderId the folder id.
     * @return true if the corresponding folder is spam.
     */
    public static boolean isSpamFolder(final long folderId) {
        return isSpecificFolderType(folderId, 5);
    }

    /**
     * A missing folder counts as not matching rather than raising an error.
     */
    private static boolean isSpecificFolderType(final long folderId, final int folderType) {
        MailFolder mailFolder = ComponentProvider.getApplicationComponent().getFolderProviderClient().getMailFolder(folderId);
        if(mailFolder == null) {
            return false;
        }
        return mailFolder.getType() == folderType;
    }

    public static Folder getFolderIdForType(final int type, final long accountId) {
        // The id comes straight from the provider client, and the folder is always marked
        // non-virtual.
        return Folder.withFolderId(ComponentProvider.getApplicationComponent().getFolderProviderClient().getFolderId(type, accountId), false);
    }

    /**
     * @return default folder for given account.
     */
    public static Folder getDefaultFolder(final long accountId) {
        // -300 is the fallback id. It is kept when the smart folder API is enabled, when no folder
        // of the default type is found, and when the lookup throws. With the smart folder API it
        // is returned flagged as virtual.
        boolean isSmartFolderApi = false;
        long defaultFolderId = -300L;
        FeatureManager featureManager = ComponentProvider.getApplicationComponent().getFeatureManager();

        // -333 and -100 are special account ids with fixed default folder ids
        if (-333L != accountId) {
            // The -100 account always maps to folder -200; the wrapper's getFolderServiceType
            // reports -1 for that id.
            if (-100L == accountId) {
                defaultFolderId = -200L;
            } else {
                try {
                    FolderRepository folderRepository = ComponentProvider.getApplicationComponent().getFolderRepository();
                    if (!featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
                        // With ONE_INBOX active for the account, the default folder is type 12
                        // instead of type 0, as chosen by getDefaultFolderType.
                        boolean isOneInboxActivated = featureManager.isFeatureActivatedForAccount(accountId,
                                FeatureEnum.ONE_INBOX);
                        Long folderId = folderRepository
                                .getFolderId(accountId, FolderHelper.getDefaultFolderType(isOneInboxActivated));
                        if (folderId != null) {
                            defaultFolderId = folderId;
                        }
                    } else {
                        isSmartFolderApi = true;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }


        return Folder.withFolderId(defaultFolderId, isSmartFolderApi);
    }

    /**
     * @return true if unread count should be displayed for given folderServiceType.
     */
    public static boolean shouldShowUnreadCount(final int folderServiceType) {
        return foldersWithUnreadCount.contains(folderServiceType);
    }

    /**
     * Return a folder expire days label for a given folder path.
     *
     * @param context          The context.
     * @param folderName       The name of the folder of which the text has to be displayed.
     * @param folderExpireDays The days after which the folder gets emptied.
     * @return The friendly displayable folder expire days labels.
     */

    public static String getDisplayableFolderExpireDaysLabel(final Context context, final String folderName,
                                                             final int folderExpireDays) {
        final String folderExpireDaysLabel;

        // Only these day counts have dedicated strings; any other value, e.g. 60, uses the
        // fallback string, which receives the number as a second format argument.
        switch (folderExpireDays) {
            case 0:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_not, folderName);
                break;
            case 1:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_1_day, folderName);
                break;
            case 3:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_3_days, folderName);
                break;
            case 7:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_7_days, folderName);
                break;
            case 14:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_14_days, folderName);
                break;
            case 21:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_21_days, folderName);
                break;
            case 30:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_30_days, folderName);
                break;
            case 92:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_3_months, folderName);
                break;
            case 184:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_6_months, folderName);
                break;
            case 365:
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_12_months, folderName);
                break;
            default:
                Timber.w("Unexpected value received from server: %d. If this number is not the folder expire days, " +
                        "the text displayed is wrong!", folderExpireDays);
                folderExpireDaysLabel = context.getString(R.string.message_empty_folder_fallback,
                        folderName, folderExpireDays);
        }

        return folderExpireDaysLabel;
    }

    /**
     * Throws for virtual folders, so callers must only reach it with a real folder id; otherwise
     * the stored type is checked against the smart inbox types.
     */
    private static boolean isFolderIdSmartFolder(Folder folderId) {
        if(folderId.isVirtual()){
            throw new RuntimeException("SmartFolderApi not implemented");
        }
        return FolderTypes.isSmartInboxFolderType(getFolderType(folderId));
    }

    private static boolean isSmartInboxActiveForAccount(Account account) {
        // Smart inbox counts as active only when all three categories are on; turning off any one
        // of them disables it.
        return account.isOrdersCategoryActive() && account.isSmartInboxNewsletterActive() && account.isSocialMediaCategoryActive();
    }

    public static Folder getSmartInboxFolderOrDefault(Folder intendedFolderId, Account account) {
        if (account != null) {
            // Short-circuit order matters: when smart inbox is active, the folder lookup, and with
            // it the exception for virtual folders, is never reached. A null account always keeps
            // the intended folder.
            if (!isSmartInboxActiveForAccount(account) && isFolderIdSmartFolder(intendedFolderId)) {
                return getDefaultFolder(account.getId());
            }
        }
        return intendedFolderId;
    }

    public static int getDefaultFolderType(boolean isOneInboxActivated) {
        // 12 is the type that "GENERAL" maps to in getFolderTypeFromRestFolderType; 0 is the inbox
        // type.
        return isOneInboxActivated ? 12 : 0;
    }

    public static boolean isInboxAdAllowed(final long folderType) {
        // Allowed for type 0 and type 6 only.
        return folderType == 0L || folderType == 6L;
    }

    public static boolean isPclAllowedInFolder(final long folderType) {
        // Blocked for the trash type 3 and the spam type 5, the same types that isTrashFolder and
        // isSpamFolder check; every other type is allowed.
        return folderType != 3L && folderType != 5L;
    }
}
