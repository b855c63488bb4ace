/*
 * Shows the newsletter options as a focusable popup in the top end corner of the parent's window,
 * with a switch-off button and a feedback button. Each button reports to the listener, and a
 * dismiss by the user reports onDismiss.
 */
package com.meltarix.portal.newsletter.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.meltarix.portal.mail.newsletter.R

class NewsletterMenu(private val context: Context) {
    private var popup: PopupWindow? = null

    interface ClickListener {
        fun onNewsletterToggled(isActive: Boolean)
        fun onFeedbackClicked()
        fun onDismiss()
    }

    fun show(parent: View, listener: ClickListener) {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(Button(context).apply {
                setText(R.string.newsletter_webview_switch_off)
                // Always reports false: this button only turns the newsletter view off.
                setOnClickListener { listener.onNewsletterToggled(false) }
            })
            addView(Button(context).apply {
                setText(R.string.feedback_action)
                setOnClickListener { listener.onFeedbackClicked() }
            })
        }
        popup = PopupWindow(content, WRAP_CONTENT, WRAP_CONTENT, true).apply {
            setOnDismissListener { listener.onDismiss() }
            showAtLocation(parent, Gravity.TOP or Gravity.END, 0, 0)
        }
    }

    fun dismiss() {
        // Clearing the listener first keeps a dismiss made from code from calling onDismiss.
        popup?.setOnDismissListener(null)
        popup?.dismiss()
    }
}
