/*
 * Holds the application, account preferences, folder repository and app widget database as private
 * constructor properties, and declares no methods.
 */
package com.meltarix.portal.database.migration

import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.ui.appwidget.config.data.AppWidgetDatabase

class LocalStateFolderMigrator(
    private val application: MailApplication,
    private val preferences: Preferences,
    private val folderRepository: FolderRepository,
    private val appWidgetDatabase: AppWidgetDatabase,
)
