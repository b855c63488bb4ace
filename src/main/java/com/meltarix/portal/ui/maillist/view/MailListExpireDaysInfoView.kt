/*
 * Wraps an ExpireDaysHeaderView as its only child and forwards the day count and the change-expiry
 * click to it.
 */
package com.meltarix.portal.ui.maillist.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.meltarix.portal.mail.maillist.view.ExpireDaysHeaderView

class MailListExpireDaysInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Added in the initializer, so the header exists before any setter is called.
     */
    private val header = ExpireDaysHeaderView(context).also { addView(it) }

    fun setExpireDays(days: Int) = header.bind(days)

    fun setSettingsButtonClick(onClick: () -> Unit) {
        // Adapts the Kotlin lambda to the header's listener interface.
        header.setOnChangeExpiryDateClickListener(object : ExpireDaysHeaderView.OnChangeExpiryDateClickListener {
            override fun onChangeExpiryDateClicked() = onClick()
        })
    }
}
