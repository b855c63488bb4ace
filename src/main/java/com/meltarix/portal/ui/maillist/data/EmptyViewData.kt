/*
 * Holds the animation and the two text resources of an empty mail list.
 */
package com.meltarix.portal.ui.maillist.data

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.meltarix.portal.mail.maillist.R

data class EmptyViewData(
    @RawRes val emptyStateAnimRes: Int,
    @StringRes val emptyStateTitleTextId: Int,
    @StringRes val emptyStateContentTextId: Int,
) {
    companion object {
        @JvmStatic
        fun forOrders(isFiltered: Boolean, accountId: Long) = EmptyViewData(
            R.raw.mail_list_empty_state,
            R.string.my_orders_title,
            if (isFiltered) R.string.empty_state_text else R.string.my_orders_no_related_mails,
        )
    }
}
