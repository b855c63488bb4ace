/*
 * Shows snackbars, either from a model or from a view with a text at long duration.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.onlinestorage.module.R

class CloudSnackbar {

    fun show(model: SnackbarModel) {
        // A persistent model stays until dismissed; any other shows for the long duration.
        val snackbar = Snackbar.make(model.view, model.text, if (model.persistent) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
        // An action appears only with a click listener, and without a label it reads the okay
        // string.
        model.onClickListener?.let { snackbar.setAction(model.actionLabel ?: R.string.cloud_alert_okay, it) }
        snackbar.show()
    }

    fun show(view: View, @StringRes text: Int) = Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()

    fun show(view: View, text: String) = Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
}
