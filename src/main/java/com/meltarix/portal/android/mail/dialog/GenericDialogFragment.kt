/*
 * Shows a Material alert dialog whose title, message and up to three buttons come from the
 * fragment's argument Bundle. The companion factories build that Bundle from plain strings or from
 * string resource ids, where id 0 means the part is left out. onCreate copies the Bundle into the
 * private fields, and onCreateDialog then builds the dialog from those fields. Subclasses react to
 * button presses and can add a view by overriding the protected open hooks, whose defaults do
 * nothing.
 */
package com.meltarix.portal.android.mail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager

open class GenericDialogFragment : AbstractDialogFragment() {
    /**
     * These fields are filled only in onCreate from the arguments; a null or empty value means the
     * matching dialog part is not added.
     */
    private var title: String? = null
    private var message: String? = null
    private var positiveButtonText: String? = null
    private var negativeButtonText: String? = null
    private var neutralButtonText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-cancelable is the default: with no arguments it stays false, and getBoolean also
        // returns false when the key is missing.
        isCancelable = false
        // Keeps this fragment instance across configuration changes, so the fields read here stay
        // set when the activity is recreated.
        retainInstance = true
        val args = arguments
        if (args != null) {
            title = args.getString(EXTRA_TITLE)
            message = args.getString(EXTRA_MESSAGE)
            positiveButtonText = args.getString(EXTRA_POSITIVE_BUTTON_TITLE)
            negativeButtonText = args.getString(EXTRA_NEGATIVE_BUTTON_TITLE)
            neutralButtonText = args.getString(EXTRA_NEUTRAL_BUTTON_TITLE)
            isCancelable = args.getBoolean(EXTRA_CANCELABLE)
        }
        // Hides the keyboard when the fragment is created, so the keyboard does not stay up behind
        // the dialog.
        SoftwareKeyboardManager.hideSoftwareKeyboard(activity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This base dialog is built first so there is still something to return when there is no
        // activity to build the alert dialog from.
        val dialog = super.onCreateDialog(savedInstanceState)
        // With no attached activity, or if shouldShowTheDialog returns false, the plain base
        // dialog is returned instead of the alert dialog.
        return activity?.takeIf { shouldShowTheDialog() }?.let { createDialog(it) } ?: dialog
    }

    private fun createDialog(activity: FragmentActivity): AlertDialog {
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(activity)
        // TextUtils.isEmpty treats null and "" the same, so a resource id of 0 (stored as null)
        // adds no title, message or button.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText) { _, _ ->
                onNegativeButtonClicked()
            }
        }
        if (!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText) { _, _ ->
                onNeutralButtonClicked()
            }
        }
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText) { _, _ ->
                onPositiveButtonClicked()
            }
        }
        // The flag is set on the builder and again on the created dialog, so that touching outside
        // the dialog also follows it.
        builder.setCancelable(isCancelable)
        // A subclass view is placed in the dialog alongside any title, message and buttons.
        getCustomView()?.let {
            builder.setView(it)
        }
        return builder.create().also {
            it.setCancelable(isCancelable)
            it.setCanceledOnTouchOutside(isCancelable)
        }
    }

    @Suppress("FunctionOnlyReturningConstant")
    private fun shouldShowTheDialog(): Boolean {
        return true
    }

    protected open fun getCustomView(): View? = null

    /**
     * The button hooks run from the AlertDialog click listeners, and the standard buttons also
     * close the dialog.
     */
    protected open fun onNegativeButtonClicked() = Unit

    protected open fun onNeutralButtonClicked() = Unit

    protected open fun onPositiveButtonClicked() = Unit

    companion object {
        const val TAG = "GenericDialogFragment"
        private const val EXTRA_TITLE = "extra.title"
        private const val EXTRA_MESSAGE = "extra.message"
        private const val EXTRA_POSITIVE_BUTTON_TITLE = "extra.positive.button.title"
        private const val EXTRA_NEGATIVE_BUTTON_TITLE = "extra.negative.button.title"
        private const val EXTRA_NEUTRAL_BUTTON_TITLE = "extra.neutral.button.title"
        private const val EXTRA_CANCELABLE = "extra.cancelable"

        @JvmStatic
        fun newInstance(
            titleRes: Int,
            messageRes: Int,
            positiveButtonTextRes: Int,
            negativeButtonTextRes: Int,
            cancelable: Boolean,
            context: Context
        ): GenericDialogFragment {
            // Passing 0 as the neutral id gives a dialog with no neutral button.
            return newInstance(titleRes, messageRes, positiveButtonTextRes, negativeButtonTextRes, 0, cancelable, context)
        }

        @JvmStatic
        fun newInstance(
            titleRes: Int,
            messageRes: Int,
            positiveButtonTextRes: Int,
            negativeButtonTextRes: Int,
            neutralButtonTextRes: Int,
            cancelable: Boolean,
            context: Context
        ): GenericDialogFragment {
            return GenericDialogFragment().apply {
                arguments = getGenericArgsBundle(
                    titleRes,
                    messageRes,
                    positiveButtonTextRes,
                    negativeButtonTextRes,
                    neutralButtonTextRes,
                    cancelable,
                    context
                )
            }
        }

        /**
         * JvmOverloads also gives Java callers a form without neutralButtonText, which then
         * defaults to null. Null strings are stored as null entries.
         */
        @JvmStatic
        @JvmOverloads
        fun getGenericArgsBundle(
            title: String?,
            message: String?,
            positiveButtonText: String?,
            negativeButtonText: String?,
            neutralButtonText: String? = null,
            cancelable: Boolean
        ): Bundle {
            return Bundle().apply {
                putString(EXTRA_TITLE, title)
                putString(EXTRA_MESSAGE, message)
                putString(EXTRA_POSITIVE_BUTTON_TITLE, positiveButtonText)
                putString(EXTRA_NEGATIVE_BUTTON_TITLE, negativeButtonText)
                putString(EXTRA_NEUTRAL_BUTTON_TITLE, neutralButtonText)
                putBoolean(EXTRA_CANCELABLE, cancelable)
            }
        }

        @JvmStatic
        fun newInstance(
            title: String?,
            message: String?,
            positiveButtonText: String?,
            negativeButtonText: String?,
            neutralButtonText: String?,
            cancelable: Boolean
        ): GenericDialogFragment {
            return GenericDialogFragment().apply {
                arguments = getGenericArgsBundle(
                    title,
                    message,
                    positiveButtonText,
                    negativeButtonText,
                    neutralButtonText,
                    cancelable
                )
            }
        }

        @JvmStatic
        fun getGenericArgsBundle(
            titleRes: Int,
            messageRes: Int,
            positiveButtonTextRes: Int,
            negativeButtonTextRes: Int,
            cancelable: Boolean,
            context: Context
        ): Bundle {
            return getGenericArgsBundle(titleRes, messageRes, positiveButtonTextRes, negativeButtonTextRes, 0, cancelable, context)
        }

        @JvmStatic
        fun getGenericArgsBundle(
            titleRes: Int,
            messageRes: Int,
            positiveButtonTextRes: Int,
            negativeButtonTextRes: Int,
            neutralButtonTextRes: Int,
            cancelable: Boolean,
            context: Context
        ): Bundle {
            // Each id of 0 becomes null instead of being resolved. For example, ids (title, 0, ok,
            // 0, 0) give a dialog with only a title and an OK button.
            return getGenericArgsBundle(
                if (titleRes == 0) null else context.getString(titleRes),
                if (messageRes == 0) null else context.getString(messageRes),
                if (positiveButtonTextRes == 0) null else context.getString(positiveButtonTextRes),
                if (negativeButtonTextRes == 0) null else context.getString(negativeButtonTextRes),
                if (neutralButtonTextRes == 0) null else context.getString(neutralButtonTextRes),
                cancelable
            )
        }
    }
}
