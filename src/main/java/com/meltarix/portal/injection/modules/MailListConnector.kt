/*
 * Groups the mail-list getter, item-click executor and delete-action handler into one immutable
 * holder so they can be passed around together.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.MailsDeleteActionHandler

class MailListConnector(
    val getter: MailListGetter,
    val clickExecutor: MailListItemClickExecutor,
    val deleteActionHandler: MailsDeleteActionHandler,
)
