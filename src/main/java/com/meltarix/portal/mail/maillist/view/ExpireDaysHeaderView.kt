/*
 * Shows a header line that states when messages in the folder expire, with a settings button that
 * reports taps to an OnChangeExpiryDateClickListener. Each constructor inflates the binding and
 * wires the button. Callers set the listener and call bind with the expiry day count. The
 * companion's prettyPrintDays turns a day count into readable text and needs only a Context, not
 * an instance of this view.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.databinding.MailListExpireDaysInfoItemBinding

class ExpireDaysHeaderView : FrameLayout {

    private val binding: MailListExpireDaysInfoItemBinding

    /**
     * Null until set and again after removal; taps on the settings button are ignored while it is
     * null.
     */
    private var changeExpiryDateClickListener: OnChangeExpiryDateClickListener? = null

    constructor(context: Context) : super(context) {
        binding = MailListExpireDaysInfoItemBinding.inflate(LayoutInflater.from(context), this, true)
        binding.expireDaysSettingsButton.setOnClickListener {
            changeExpiryDateClickListener?.onChangeExpiryDateClicked()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = MailListExpireDaysInfoItemBinding.inflate(LayoutInflater.from(context), this, true)
        binding.expireDaysSettingsButton.setOnClickListener {
            changeExpiryDateClickListener?.onChangeExpiryDateClicked()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr) {
        binding = MailListExpireDaysInfoItemBinding.inflate(LayoutInflater.from(context), this, true)
        binding.expireDaysSettingsButton.setOnClickListener {
            changeExpiryDateClickListener?.onChangeExpiryDateClicked()
        }
    }

    fun setOnChangeExpiryDateClickListener(onEmptyFolderCLickListener: OnChangeExpiryDateClickListener) {
        this.changeExpiryDateClickListener = onEmptyFolderCLickListener
    }

    fun removeOnChangeExpiryDateClickListener() {
        this.changeExpiryDateClickListener = null
    }

    /**
     * The day count is formatted by prettyPrintDays and inserted into the expire subtitle string.
     * For example, 30 falls through to the days string with "30", while 92 becomes the month
     * string with "3".
     */
    fun bind(expiryDays: Int) {
        val subtitle = context.getString(
            R.string.folder_management_item_subtitle_expire,
            prettyPrintDays(context, expiryDays)
        )

        binding.expireDaysText.text = subtitle
    }

    interface OnChangeExpiryDateClickListener {
        fun onChangeExpiryDateClicked()
    }

    @Suppress("MagicNumber")
    companion object {
        /**
         * Zero maps to the never string and 1 to the single-day string. Only the exact values 92,
         * 184 and 365 are shown as 3, 6 and 12 months. Any other value, negatives included, uses
         * the days string with the raw number, so 91 or 366 print as a number of days.
         */
        fun prettyPrintDays(context: Context, days: Int): String {
            val resources: Resources = context.resources

            val text: String = when (days) {
                0 -> {
                    resources.getString(R.string.folder_management_expires_days_item_never)
                }
                1 -> {
                    resources.getString(R.string.folder_management_expires_days_item_day)
                }
                92 -> {
                    resources.getString(R.string.folder_management_expires_days_item_month, "3")
                }
                184 -> {
                    resources.getString(R.string.folder_management_expires_days_item_month, "6")
                }
                365 -> {
                    resources.getString(R.string.folder_management_expires_days_item_month, "12")
                }
                else -> resources.getString(R.string.folder_management_expires_days_item_days, days.toString())
            }

            return text
        }
    }
}
