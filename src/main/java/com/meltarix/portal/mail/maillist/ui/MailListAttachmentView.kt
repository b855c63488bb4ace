/*
 * Lays out one horizontal row of attachment buttons for a mail list item, showing as many as fit
 * plus a trailing label with the count of the rest. The usable width is the display width minus
 * the item's left margin, with the view's own laid-out width as the fallback. When neither is
 * known yet, setAttachments reposts itself until layout gives a width. bindAttachmentViews sizes
 * the row, then handleNumberOfViews adds or removes children so that buttons come first and any
 * plus label is last. Each child is then bound to the attachment at its index, and children are
 * reused across calls rather than rebuilt.
 */
package com.meltarix.portal.mail.maillist.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.google.android.material.button.MaterialButton
import com.meltarix.portal.mail.maillist.R
import timber.log.Timber

class MailListAttachmentView : LinearLayout {

    private val attachmentWithMarginEnd =
        context.resources.getDimension(R.dimen.mail_list_item_attachment_margin_end).toInt()

    /**
     * Horizontal space one attachment button takes, its width plus its end margin; it is the
     * divisor when counting how many buttons fit.
     */
    private val attachmentWithMarginWidth = context.resources.getDimension(R.dimen.mail_list_item_attachment_width) +
        attachmentWithMarginEnd

    private val plusLabelWidth =
        context.resources.getDimension(R.dimen.mail_list_item_attachment_plus_min_width)

    private var attachmentsContainerWidth: Int = 0

    /**
     * Recomputed on every read from the current display metrics, and the context must be an
     * Activity because it is cast to one. A non-positive result gives null, so callers fall back
     * to the stored width.
     */
    private val validFixedContainerSize: Int?
        get() {
            val calculatedWidth = calculateSpaceForAttachmentViews(context as Activity)
            if (calculatedWidth > 0) {
                return calculatedWidth
            }
            return null
        }

    private var mailId: Long = -1

    /**
     * Returns the fixed container size for the attachments if available, otherwise the stored width.
     */
    private fun getAttachmentsContainerWidth() = validFixedContainerSize ?: attachmentsContainerWidth

    /**
     * Stores the given width only when no fixed container size is available.
     */
    private fun setAttachmentsContainerWidth(value: Int) {
        if (validFixedContainerSize == null) {
            attachmentsContainerWidth = value
        }
    }

    private var onAttachmentClickedListener: ClickListener? = null

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
    }

    interface ClickListener {
        fun onAttachmentItemClicked(attachmentId: Long, mailId: Long)
    }

    class DataItem(val fileName: String, @AttrRes val iconAttrRes: Int, val id: Long, val mailId: Long)

    /**
     * Reads the real display metrics through activity.display on API 30 and up, and through the
     * deprecated default display before that. If the display lookup fails, the metrics stay at
     * zero, so the result is negative and validFixedContainerSize returns null.
     */
    private fun calculateSpaceForAttachmentViews(activity: Activity): Int {
        val metrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            runCatching { activity.display }.getOrNull()?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        }

        return metrics.widthPixels - activity.resources.getDimension(R.dimen.mail_list_item_margin_left).toInt()
    }

    fun setAttachments(
        listOfAttachments: List<DataItem>,
        mailId: Long,
        onAttachmentClickedListener: ClickListener
    ) {
        this.mailId = mailId
        this.onAttachmentClickedListener = onAttachmentClickedListener

        // Falls back to the view's own width, which is 0 before the first layout pass.
        if (getAttachmentsContainerWidth() == 0) {
            setAttachmentsContainerWidth(width)
        }

        if (getAttachmentsContainerWidth() != 0) {
            bindAttachmentViews(listOfAttachments)
        } else {
            // With no width yet, the call is retried after the view is laid out. Meanwhile one
            // invisible item is added so the row keeps space for it; setViewAsAttachmentButton
            // later sets reused buttons back to VISIBLE.
            post { setAttachments(listOfAttachments, mailId, onAttachmentClickedListener) }
            if (listOfAttachments.isNotEmpty() && childCount == 0) {
                createAttachmentTextView().run {
                    visibility = INVISIBLE
                    addView(this)
                }
            }
        }
    }

    private fun bindAttachmentViews(listOfAttachments: List<DataItem>) {
        // Example: a 1000 px container and 300 px per button give 3 fitting views, so 5
        // attachments need a plus label.
        val maxNumberOfViewsFitting = (getAttachmentsContainerWidth() / attachmentWithMarginWidth).toInt()
        val needsPlusLabel = listOfAttachments.size > maxNumberOfViewsFitting
        val numberOfAttachmentViews =
            calculateNumberOfAttachmentViews(maxNumberOfViewsFitting, listOfAttachments.size, needsPlusLabel)
        handleNumberOfViews(numberOfAttachmentViews, needsPlusLabel)

        // Children are buttons followed by at most one label, so a child's index is also the index
        // of the attachment it shows. The label's index equals the button count, which is below
        // the list size whenever a label exists. MaterialButton is checked first because it is
        // itself a TextView.
        children.forEachIndexed { index, view ->
            when (view) {
                is MaterialButton -> {
                    setViewAsAttachmentButton(view, listOfAttachments[index])
                }
                is TextView -> {
                    setViewAsAttachmentPlusLabel(
                        view,
                        listOfAttachments.size,
                        numberOfAttachmentViews,
                        listOfAttachments[index].id
                    )
                }
                else -> Timber.d("Unexpected View type: $view")
            }
        }
    }

    private fun setViewAsAttachmentButton(button: MaterialButton, dataItem: DataItem) {
        button.text = dataItem.fileName
        button.context.apply {
            button.setIconResource(resolveAttributeRes(dataItem.iconAttrRes))
            button.iconTint = ColorStateList.valueOf(resolveColorAttribute(R.attr.colorChipText))
        }
        button.setOnClickListener {
            onAttachmentClickedListener?.onAttachmentItemClicked(dataItem.id, mailId)
        }
        // Undoes the INVISIBLE state of a placeholder left by setAttachments.
        button.visibility = VISIBLE
    }

    private fun setViewAsAttachmentPlusLabel(
        textView: TextView,
        numberOfAttachments: Int,
        numberOfAttachmentViews: Int,
        attachmentId: Long
    ) {
        // Shows how many attachments have no button; for example, 5 attachments with 2 buttons
        // give 3.
        textView.text = textView.resources.getString(
            R.string.mail_list_attachment_plus_text_view_format,
            numberOfAttachments - numberOfAttachmentViews
        )
        // With no buttons shown, the label alone stands for all attachments, so it gets the icon,
        // padding, outline and a click that opens the attachment at its index, which is the first
        // one. Otherwise these are cleared, because the view may be reused.
        if (numberOfAttachmentViews == 0) {
            textView.setCompoundDrawableStart(R.drawable.mail_ic_file_attachment_mini)
            textView.setPaddingEnd(attachmentWithMarginEnd)
            textView.setBackgroundResource(R.drawable.background_selectable_outline_corner_4)
            textView.setOnClickListener {
                onAttachmentClickedListener?.onAttachmentItemClicked(
                    attachmentId,
                    mailId
                )
            }
        } else {
            textView.setCompoundDrawableStart(0)
            textView.setPaddingEnd(0)
            textView.setBackgroundResource(0)
            textView.setOnClickListener(null)
        }
    }

    private fun calculateNumberOfAttachmentViews(
        maxNumberOfViewsFitting: Int,
        numberOfAttachments: Int,
        needsPlusLabel: Boolean
    ) = if (needsPlusLabel) {
        // Continuing 1000 px at 300 px each: 100 px remain, and if the plus label's minimum width
        // is larger, one button is dropped to make room, leaving 2.
        val availableForPlusLabel = getAttachmentsContainerWidth() - maxNumberOfViewsFitting * attachmentWithMarginWidth
        if (availableForPlusLabel < plusLabelWidth) maxNumberOfViewsFitting - 1 else maxNumberOfViewsFitting
    } else {
        numberOfAttachments
    }

    private fun handleNumberOfViews(newNumberOfButtons: Int, needsPlusLabel: Boolean) {
        // Any last child that is not a MaterialButton is treated as the plus label.
        val hasPlusLabel = childCount > 0 && getChildAt(childCount - 1) !is MaterialButton
        handlePlusLabel(hasPlusLabel, needsPlusLabel)
        val numberOfAttachmentViews =
            (if (needsPlusLabel) childCount - 1 else childCount) - newNumberOfButtons
        if (numberOfAttachmentViews > 0) repeat(numberOfAttachmentViews) {
            removeViewAt(0)
        } else if (numberOfAttachmentViews < 0) repeat(-numberOfAttachmentViews) {
            addView(createAttachmentTextView(), 0)
        }
    }

    private fun handlePlusLabel(hasPlusLabel: Boolean, needsPlusLabel: Boolean) {
        if (hasPlusLabel && !needsPlusLabel) {
            removeViewAt(childCount - 1)
        } else if (!hasPlusLabel && needsPlusLabel) {
            addView(createAttachmentPlusLabel())
        }
    }

    /**
     * Inflated without attaching, so callers choose where to add it.
     */
    private fun createAttachmentTextView(): View = LayoutInflater.from(context).inflate(
        R.layout.mail_list_attachment_button,
        this,
        false
    )

    private fun createAttachmentPlusLabel(): View = LayoutInflater.from(context).inflate(
        R.layout.mail_list_attachment_plus_textview,
        this,
        false
    )

    /**
     * Replaces only the start drawable, with 0 clearing it, and passes the current drawables at
     * positions 1 to 3 of compoundDrawables through unchanged.
     */
    private fun TextView.setCompoundDrawableStart(@DrawableRes newCompoundDrawableResourceEnd: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (newCompoundDrawableResourceEnd != 0) {
                ContextCompat.getDrawable(context, newCompoundDrawableResourceEnd)
            } else {
                null
            },
            compoundDrawables[1],
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }

    private fun TextView.setPaddingEnd(newPaddingEnd: Int) {
        setPadding(paddingStart, paddingTop, newPaddingEnd, paddingBottom)
    }
}
