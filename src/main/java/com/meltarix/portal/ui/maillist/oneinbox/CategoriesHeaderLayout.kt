/*
 * Header view for the categories block of the inbox, which the user expands or collapses by
 * tapping anywhere on it. Expanded state and the new-mail count are stored in the view. Every
 * setter or toggle ends in refreshLayout, which picks between a "new" label and a plain arrow
 * indicator and sets the background colour. A listener, if set, is told about user-driven expand
 * changes and about taps on the stars icon. A separate animated dot indicator is started and
 * cleared independently of that state.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.color.MaterialColors
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.databinding.MailListCategoriesHeaderContentBinding

class CategoriesHeaderLayout : ConstraintLayout {

    /**
     * Every constructor calls initView, so binding is always set before any other member touches
     * it.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private lateinit var binding: MailListCategoriesHeaderContentBinding
    private var clickListener: ExpandClickListener? = null
    private var newMailsCount: Int = 0
    /**
     * Starts expanded, so a freshly inflated header shows the rotated arrow and the accented
     * background.
     */
    private var isExpanded: Boolean = true

    private fun initView() {
        // Inflates the header content directly into this ConstraintLayout as its parent.
        binding = MailListCategoriesHeaderContentBinding.inflate(LayoutInflater.from(context), this)
        // Runs the first layout refresh with the defaults, count 0 and expanded.
        refreshLayout()
        binding.starsImageView.setOnClickListener { clickListener?.onStarsClicked() }
    }

    fun setNewOneInboxMails(count: Int) {
        newMailsCount = count
        refreshLayout()
    }

    /**
     * Unlike toggleExpanded, this does not notify the listener, so programmatic state changes do
     * not echo back to the caller.
     */
    fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded
        refreshLayout()
    }

    fun setOnExpandClickListener(clickListener: ExpandClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Flips the state, reports the new value to the listener, then redraws; with isExpanded true,
     * a tap calls onExpandClicked(false).
     */
    private fun toggleExpanded() {
        isExpanded = !isExpanded
        clickListener?.onExpandClicked(isExpanded)
        refreshLayout()
    }

    fun hasNewMails(): Boolean {
        return newMailsCount > 0
    }

    private fun refreshLayout() {
        // The "new" label appears only when collapsed with unread mail; for example, count 3 and
        // collapsed shows the label built from 3, while count 3 and expanded shows the plain
        // arrow.
        if (newMailsCount > 0 && !isExpanded) {
            binding.expandingIndicatorWithNewMails.text = context.getString(
                    R.string.one_inbox_new_label,
                    newMailsCount.toNewMailsCountString()
            )
            binding.expandingIndicatorWithNewMails.visibility = View.VISIBLE
            // Both branches install the same whole-view click handler, so the header stays
            // tappable in every state.
            setOnClickListener { toggleExpanded() }
            binding.expandingIndicatorWithoutNewMails.visibility = View.GONE
        } else {
            binding.expandingIndicatorWithNewMails.visibility = View.GONE
            binding.expandingIndicatorWithoutNewMails.visibility = View.VISIBLE
            setOnClickListener { toggleExpanded() }
        }

        if (isExpanded) {
            // The arrow is turned 180 degrees while expanded and reset to 0 when collapsed.
            binding.expandingIndicatorWithoutNewMails.rotation = 180f
            setBackgroundColor(MaterialColors.getColor(binding.root, R.attr.colorAccentedBackground))
        } else {
            binding.expandingIndicatorWithoutNewMails.rotation = 0f
            setBackgroundColor(MaterialColors.getColor(binding.root, android.R.attr.colorBackground))
        }
    }

    fun startDotIndicatorAnimation() {
        // The visibility check prevents repeated calls from restarting the animation while the dot
        // is already shown.
        if (binding.dotIndicator.visibility != VISIBLE) {
            binding.dotIndicator.startAnimation(AnimationUtils.loadAnimation(binding.dotIndicator.context, R.anim.tween_animation))
            binding.dotIndicator.visibility = View.VISIBLE
        }
    }

    fun clearDotIndicatorAnimation() {
        binding.dotIndicator.clearAnimation()
        binding.dotIndicator.visibility = View.GONE
    }

    interface ExpandClickListener {
        fun onExpandClicked(isVisible: Boolean)
        fun onStarsClicked()
    }
}
