/*
 * Shows the load-more footer of the mail list as either a tappable text or a progress indicator.
 * Taps on the whole row or on the text both go through one guard, so no load-more request is sent
 * while loading. updateLoadingProgress is the only place that changes that guard and both views'
 * visibility, which keeps them in step.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.meltarix.portal.mail.maillist.databinding.MailListFooterBinding
import com.meltarix.portal.mail.maillist.ui.MailListItemActions

class MailListFooterViewHolder(
        private val binding: MailListFooterBinding,
        private val mailListItemActions: MailListItemActions) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Starts false, so taps work until updateLoadingProgress(true) is called.
     */
    private var isLoading = false

    init {
        itemView.setOnClickListener { loadMoreClicked() }
        binding.txtLoadMoreMessages.setOnClickListener { loadMoreClicked() }
    }

    private fun loadMoreClicked() {
        if (!isLoading) {
            mailListItemActions.loadMoreClicked()
        }
    }

    fun updateLoadingProgress(isLoading: Boolean) {
        this.isLoading = isLoading
        binding.txtLoadMoreMessages.visibility = if (isLoading) View.GONE else View.VISIBLE
        binding.progressLoadingMoreMessages.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
