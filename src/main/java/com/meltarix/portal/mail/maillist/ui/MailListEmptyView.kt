/*
 * Shows a mail list's empty state: a Lottie animation with a title and subtitle, plus at most one
 * of two header layouts chosen from the folder type and its expiry days. The binding is inflated
 * into this ScrollView when the object is created, so each constructor can wire the icon's
 * replay-on-tap and hide the empty-folder header's button. setEmptyViewData and updateEmptyLayout
 * can be called independently of each other. setOnClickListeners routes the clicks of both headers
 * to one object.
 */
package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ScrollView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.meltarix.portal.mail.maillist.databinding.FolderEmptyLayoutNewBinding
import com.meltarix.portal.mail.maillist.ui.utils.applyLooksTint
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView
import com.meltarix.portal.mail.maillist.view.ExpireDaysHeaderView

class MailListEmptyView : ScrollView {

    val binding: FolderEmptyLayoutNewBinding = FolderEmptyLayoutNewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    constructor(context: Context) : super(context) {
        binding.folderEmptyLayoutImageView.setOnClickListener {
            animateEmptyIcon(it as LottieAnimationView)
        }
        binding.mailListEmptyFolderLayoutNew.hideEmptyButton = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding.folderEmptyLayoutImageView.setOnClickListener {
            animateEmptyIcon(it as LottieAnimationView)
        }
        binding.mailListEmptyFolderLayoutNew.hideEmptyButton = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding.folderEmptyLayoutImageView.setOnClickListener {
            animateEmptyIcon(it as LottieAnimationView)
        }
        binding.mailListEmptyFolderLayoutNew.hideEmptyButton = true
    }

    fun setEmptyViewData(emptyViewData: EmptyViewData) {
        val emptyImageView = binding.folderEmptyLayoutImageView

        // The tag holds the last data shown, so repeated calls with equal data keep the running
        // animation instead of restarting it.
        if (emptyImageView.tag != emptyViewData) {
            emptyImageView.run {
                setAnimation(emptyViewData.emptyStateAnimRes)
                cancelAnimation()
                applyLooksTint()
                playAnimation()
                tag = emptyViewData
            }
        }

        // The ?. calls skip these views when the binding holds them as null, as view binding does
        // for views missing from some layout variants.
        binding.folderEmptyLayoutTitleView?.setText(emptyViewData.emptyStateTitleTextId)
        binding.folderEmptyLayoutSubtitleView?.setText(emptyViewData.emptyStateContentTextId)
    }

    private fun animateEmptyIcon(animView: LottieAnimationView) {
        // A tap replays the animation only when it has stopped, so taps during playback do
        // nothing.
        if (!animView.isAnimating) {
            animView.playAnimation()
        }
    }

    fun updateEmptyLayout(folderType: Int, folderExpireDays: Int) {
        // Both headers start hidden, so only the one chosen below ends up visible.
        hideAllPossibleHeaderLayouts()
        // Folder types 3, 5 and 6 show the empty folder header
        if (folderType == 3 ||
            folderType == 5 ||
            folderType == 6
        ) {
            // Type 6 shows the header only with non-zero expiry days. For example, type 6 with 0
            // days leaves both headers hidden, while type 5 with 0 days shows the empty-folder
            // header.
            if (folderType != 6 || folderExpireDays != 0) {
                binding.mailListExpireDaysLayoutNew.isVisible = false
                binding.mailListEmptyFolderLayoutNew.isVisible = true
                binding.mailListEmptyFolderLayoutNew.bind(folderType, folderExpireDays)
            } else {
                hideAllPossibleHeaderLayouts()
            }
        } else if (folderExpireDays > 0) {
            // Other types show the expiry header only for a positive day count; for example, 7
            // days binds it with 7.
            binding.mailListExpireDaysLayoutNew.isVisible = true
            binding.mailListExpireDaysLayoutNew.bind(folderExpireDays)
        } else {
            hideAllPossibleHeaderLayouts()
        }
    }

    /**
     * T must implement both listener interfaces, so a single object handles both empty-folder
     * clicks and change-expiry clicks.
     */
    fun <T> setOnClickListeners(onClickListener: T) where T : EmptyFolderHeaderView.OnEmptyFolderCLickListener,
                                                          T : ExpireDaysHeaderView.OnChangeExpiryDateClickListener {
        binding.mailListEmptyFolderLayoutNew.setOnEmptyFolderCLickListener(onClickListener)
        binding.mailListExpireDaysLayoutNew.setOnChangeExpiryDateClickListener(onClickListener)
    }

    private fun hideAllPossibleHeaderLayouts() {
        binding.mailListExpireDaysLayoutNew.isVisible = false
        binding.mailListEmptyFolderLayoutNew.isVisible = false
    }
}
