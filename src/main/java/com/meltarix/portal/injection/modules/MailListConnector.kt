package com.meltarix.portal.injection.modules

import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.MailsDeleteActionHandler

/** How a special folder (drafts, outbox) is read, opened and deleted from, instead of the server folders' way. */
class MailListConnector(
    val getter: MailListGetter,
    val clickExecutor: MailListItemClickExecutor,
    val deleteActionHandler: MailsDeleteActionHandler,
)
