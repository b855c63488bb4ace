/*
 * Holds what a snackbar needs and is filled through a builder whose setters return the builder for
 * chaining.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import android.view.View
import androidx.annotation.StringRes

class SnackbarModel private constructor(
    val view: View,
    @StringRes val text: Int,
    @StringRes val actionLabel: Int?,
    val onClickListener: View.OnClickListener?,
    val persistent: Boolean,
) {
    class Builder {
        private var view: View? = null
        /**
         * Stays 0 when text is never set.
         */
        private var text = 0
        private var actionLabel: Int? = null
        private var onClickListener: View.OnClickListener? = null
        private var persistent = false

        fun view(view: View) = apply { this.view = view }

        fun text(@StringRes text: Int) = apply { this.text = text }

        fun actionLabel(@StringRes actionLabel: Int) = apply { this.actionLabel = actionLabel }

        fun onClickListener(onClickListener: View.OnClickListener) = apply { this.onClickListener = onClickListener }

        fun persistent(persistent: Boolean) = apply { this.persistent = persistent }

        /**
         * A missing view throws a NullPointerException here. Every other field may keep its
         * default: no label, no listener, not persistent.
         */
        fun build() = SnackbarModel(view!!, text, actionLabel, onClickListener, persistent)
    }
}
