/*
 * Shows a success dialog that cannot be cancelled, built from a custom layout with a looping,
 * tinted animation and a button that closes it. The layout is wrapped in an AlertDialog with a
 * rounded background. newInstance creates the fragment, and TAG supplies a constant tag string.
 */
package com.meltarix.portal.mail.maillist.ui.inapppurchase

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.utils.applyLooksTint

class InAppPurchaseSuccessDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent because the AlertDialog, not a view container, hosts this
        // view.
        val view = inflater.inflate(R.layout.iap_success_dialog, null)

        // Both lookups use nullable types and safe calls, so a layout that lacks the button or the
        // animation view still produces a dialog.
        view.findViewById<Button?>(R.id.in_app_purchase_success_dialog_button)?.setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<LottieAnimationView?>(R.id.in_app_purchase_success_dialog_icon)?.apply {
            applyLooksTint()
            repeatCount = LottieDrawable.INFINITE
            // In landscape the animation is set to GONE and takes no space; in any other
            // orientation it is visible.
            visibility = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
        }

        // Set on the fragment so back presses and outside touches do not dismiss the dialog,
        // leaving the button as the way to close it.
        isCancelable = false

        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
        // Applied after create(), once the dialog and its window exist; the rounded drawable
        // replaces the default window background.
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.background_corner_16)
        return alertDialog
    }

    companion object {
        const val TAG = "InAppPurchaseSuccessDialog"

        @JvmStatic
        fun newInstance() = InAppPurchaseSuccessDialog()
    }
}
