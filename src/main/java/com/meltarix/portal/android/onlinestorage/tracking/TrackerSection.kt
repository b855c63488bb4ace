package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/** The events and page impressions that the module counts. */
enum class TrackerSection : HostTrackerSection {
    ACTION_MANUAL_REFRESH,
    AUTO_BACKUP_INITIAL,
    AUTO_UPLOAD_PERMISSION_MISSING,
    DOCUMENTS_PROVIDER_DOCUMENT_OPEN,
    DOCUMENTS_PROVIDER_DOCUMENT_OPEN_ERROR,
    DOCUMENTS_PROVIDER_SELECT_DOCUMENT,
    DOCUMENTS_PROVIDER_THUMBNAIL_OPEN_ERROR,
    DRAWER_DOWNLOADS_CLICK,
    DRAWER_ROOT_CLICK,
    DRAWER_SPACE_LEFT_CLICK,
    DRAWER_START_UPSELLING,
    DRAWER_TRASH_CLICK,
    EVENT_IMPORT_NON_SUPPORTED_FILE,
    EVENT_IMPORT_TEXT,
    ITEM_DELETE,
    ITEM_SELECT_ALL,
    PI_FILE_LIST,
    PI_TARGET_LIST,
    PI_TRASH,
    SETTINGS_OPEN,
}
