/*
 * Maps folder settings to list behaviour: an expiry-days label, whether PCL is allowed, and which
 * ad placement applies. Every method is static and reads only its arguments.
 */
package com.meltarix.portal.mail.maillist.ui;

import android.content.Context;

import com.meltarix.portal.ads.AdPlacementLocation;
import com.meltarix.portal.mail.maillist.R;

public class BaseFolderHelper {

    public static String getDisplayableFolderExpireDaysLabel(final Context context, final String folderName,
                                                             final int folderExpireDays) {
        final int labelRes;
        // Only the listed day counts have their own sentence, which takes just the folder name.
        // Any other value uses the fallback, which also receives the number; 60 days gives the
        // fallback with the folder name and 60.
        switch (folderExpireDays) {
            case 0: labelRes = R.string.message_empty_folder_not; break;
            case 1: labelRes = R.string.message_empty_folder_1_day; break;
            case 3: labelRes = R.string.message_empty_folder_3_days; break;
            case 7: labelRes = R.string.message_empty_folder_7_days; break;
            case 14: labelRes = R.string.message_empty_folder_14_days; break;
            case 21: labelRes = R.string.message_empty_folder_21_days; break;
            case 30: labelRes = R.string.message_empty_folder_30_days; break;
            case 92: labelRes = R.string.message_empty_folder_3_months; break;
            case 184: labelRes = R.string.message_empty_folder_6_months; break;
            case 365: labelRes = R.string.message_empty_folder_12_months; break;
            default:
                return context.getString(R.string.message_empty_folder_fallback, folderName, folderExpireDays);
        }
        return context.getString(labelRes, folderName);
    }

    public static boolean isPclAllowedInFolder(final int folderType) {
        // False only for folder types 3 and 5; every other type, including unknown ones, allows
        // it.
        return folderType != 3 && folderType != 5;
    }

    public static AdPlacementLocation getAdPlacementForFolder(final int folderType) {
        // Types 0, 6 and 12 use the inbox placement; all others, including unknown types, use the
        // other-folder placement.
        return folderType == 0 || folderType == 6 || folderType == 12
                ? AdPlacementLocation.MAILLIST_INBOX_FOLDER : AdPlacementLocation.MAILLIST_OTHER_FOLDER;
    }
}
