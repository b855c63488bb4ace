/*
 * Shows the header for an empty special mail folder: an icon, a line saying how long messages are
 * kept with a tappable settings link, and an optional button that empties the folder. Each
 * constructor inflates the binding, applies theme colors through styleView and wires the button to
 * the listener. Callers set hideEmptyButton and a listener, then call bind with a folder type and
 * an expiry day count. bind picks the icon, the folder label and the button visibility, then
 * builds the linked text. The button and the link both report through the single
 * OnEmptyFolderCLickListener, and taps do nothing while no listener is set.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.databinding.MailListEmptyFolderItemBinding
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper
import timber.log.Timber

class EmptyFolderHeaderView : FrameLayout {

    /**
     * Read only inside bind for folder types 3 and 5, so it must be set before bind; changing it
     * later has no visible effect until bind runs again.
     */
    var hideEmptyButton = false
    private val binding: MailListEmptyFolderItemBinding

    /**
     * Shared by the empty button and the settings span; null until set and again after
     * removeOnEmptyFolderCLickListener.
     */
    private var emptyFolderClickListener: OnEmptyFolderCLickListener? = null

    constructor(context: Context) : super(context) {
        binding = MailListEmptyFolderItemBinding.inflate(LayoutInflater.from(context), this, true)
        styleView()

        binding.emptyFolderButton.setOnClickListener { emptyFolderClickListener?.onEmptyFolderClicked() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = MailListEmptyFolderItemBinding.inflate(LayoutInflater.from(context), this, true)
        styleView()

        binding.emptyFolderButton.setOnClickListener { emptyFolderClickListener?.onEmptyFolderClicked() }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr) {
        binding = MailListEmptyFolderItemBinding.inflate(LayoutInflater.from(context), this, true)
        styleView()

        binding.emptyFolderButton.setOnClickListener { emptyFolderClickListener?.onEmptyFolderClicked() }
    }

    /**
     * Reads the theme's pclListItem attributes. The root background falls back to the default list
     * item color and the divider falls back to transparent when the theme does not define them.
     * The TypedArray is recycled at the end, so it must not be read after that.
     */
    private fun styleView() {
        val ctx = binding.root.context
        val defaultBackground = ContextCompat.getColor(ctx, R.color.pcl_list_item_background_color_default)
        val typedArrayWithAttrs = ctx.theme.obtainStyledAttributes(R.styleable.pclListItem)

        binding.root.setBackgroundColor(
                typedArrayWithAttrs.getColor(
                        R.styleable.pclListItem_pcl_item_background_color,
                        defaultBackground))

        binding.emptyFolderDivider.setBackgroundColor(
                typedArrayWithAttrs.getColor(
                        R.styleable.pclListItem_pcl_item_separator_color,
                        Color.TRANSPARENT))

        typedArrayWithAttrs.recycle()
    }

    fun setOnEmptyFolderCLickListener(onEmptyFolderCLickListener: OnEmptyFolderCLickListener) {
        this.emptyFolderClickListener = onEmptyFolderCLickListener
    }

    fun removeOnEmptyFolderCLickListener() {
        this.emptyFolderClickListener = null
    }

    /**
     * Types 3 and 5 honour hideEmptyButton, but type 6 and any unexpected type always hide the
     * button; an unexpected type also logs a warning and passes an empty folder name to the label
     * builder.
     */
    fun bind(folderType: Int, folderExpiryDays: Int) {
        @DrawableRes val drawableRes: Int
        val folderTypeName: String
        val resources = context.resources
        // 3 = trash, 5 = spam, 6 = unknown (web.de)
        when (folderType) {
            3 -> {
                drawableRes = R.drawable.ic_empty_folder
                folderTypeName = resources.getString(R.string.special_mailbox_name_trash_fmt)
                binding.emptyFolderButton.visibility = if (hideEmptyButton) View.GONE else View.VISIBLE
            }
            5 -> {
                drawableRes = R.drawable.ic_empty_spam
                folderTypeName = resources.getString(R.string.special_mailbox_name_spam_fmt)
                binding.emptyFolderButton.visibility = if (hideEmptyButton) View.GONE else View.VISIBLE
            }
            6 -> {
                drawableRes = R.drawable.ic_empty_unknown
                folderTypeName = resources.getString(R.string.special_mailbox_name_unknown_webde)
                binding.emptyFolderButton.visibility = View.GONE
            }
            else -> {
                Timber.w("Unexpected folder type, using fallback but this shouldn't happen")
                drawableRes = R.drawable.ic_empty_folder
                folderTypeName = ""
                binding.emptyFolderButton.visibility = View.GONE
            }
        }
        binding.emptyFolderText.text =
                createTextWithSettingsLinkSpan(folderExpiryDays, resources, folderTypeName)
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so
        // onChangeExpiryDateClicked would never fire.
        binding.emptyFolderText.movementMethod = LinkMovementMethod.getInstance()
        binding.emptyFolderImage.setImageResource(drawableRes)
    }

    /**
     * Builds the text as the BaseFolderHelper label, one space, then the settings string, and
     * makes only the settings part clickable. Inside apply, this is the span itself, and the
     * return leaves the whole function with the spannable text.
     */
    private fun createTextWithSettingsLinkSpan(
            folderExpiryDays: Int,
            resources: Resources,
            folder: String
    ): SpannableString {
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                emptyFolderClickListener?.onChangeExpiryDateClicked()
            }
        }.apply {
            val settingsText = resources.getString(R.string.settings)
            val displayableFolderExpireDaysLabel =
                    BaseFolderHelper.getDisplayableFolderExpireDaysLabel(context, folder, folderExpiryDays)
            val text = "$displayableFolderExpireDaysLabel $settingsText"
            // The offsets skip the label and the joining space. A 10-character label and an
            // 8-character settings string give a span from 11 to 19, which is exactly the end of
            // the text.
            val startIndex = displayableFolderExpireDaysLabel.length + 1
            val endIndex = displayableFolderExpireDaysLabel.length + settingsText.length + 1

            val spannableText = SpannableString(text)
            // Exclusive on both ends, so text inserted at either edge of the span does not become
            // part of the link.
            spannableText.setSpan(this, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            return spannableText
        }
    }

    interface OnEmptyFolderCLickListener {
        fun onEmptyFolderClicked()
        fun onChangeExpiryDateClicked()
    }
}
