/*
 * Downloads a mail's body through the compose plugin, then rereads the updated mail row from the
 * database.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.compose.ComposeModule
import dagger.Reusable
import io.reactivex.Single

@Reusable
class MailBodyLoader(
    private val mailDatabase: MailDatabase,
    private val composeModulePlugin: ComposeModule.ComposeModulePlugin
) {

    fun loadMailBody(mailId: Long): Single<MailEntity> {
        // single(false) takes the plugin's one result and treats an empty stream as false; false
        // becomes a BodyDownloadException error instead of a MailEntity.
        return composeModulePlugin.downloadBody(mailId)
            .single(false)
            .map {
                if (it) {
                    mailDatabase.mailDao().getMail(mailId)
                } else {
                    throw BodyDownloadException("Downloading the body to quote from remote failed")
                }
            }
    }
}
