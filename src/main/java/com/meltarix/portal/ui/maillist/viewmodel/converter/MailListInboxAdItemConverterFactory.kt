/*
 * Builds a mail-list inbox-ad item converter from injected dependencies, giving it the DAO taken
 * from the inbox-ad Room database along with the ad loader and feature manager.
 */
package com.meltarix.portal.ui.maillist.viewmodel.converter

import com.meltarix.portal.ads.inboxad.GoogleInboxAdLoader
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.featuretoggle.FeatureManager
import dagger.Reusable

@Reusable
class MailListInboxAdItemConverterFactory(
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val googleInboxAdLoader: GoogleInboxAdLoader,
    private val featureManager: FeatureManager
) {

    /**
     * A new converter is created on every call and returned as the interface type.
     */
    fun getConverter(): MailListInboxAdItemConverterInterface =
        MailListUimInboxAdItemConverter(
            inboxAdRoomDatabase.inboxAdDao(),
            googleInboxAdLoader,
            featureManager
        )

}
