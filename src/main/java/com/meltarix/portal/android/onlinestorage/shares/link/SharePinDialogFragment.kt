/*
 * Shows a modal dialog that asks for a PIN for a shared link and reports the outcome to its parent
 * fragment through Callback. newInstance stores the mode in the arguments. onCreateDialog reads it
 * back, and onViewCreated wires the field and buttons and applies the wrong-PIN styling when
 * asked. onActivityCreated binds the callback, so the parent fragment must implement Callback.
 * Submitting disables the button until setWrongPinUI re-enables it for another attempt.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager
import com.meltarix.portal.android.onlinestorage.module.R

class SharePinDialogFragment : DialogFragment() {

    /**
     * The Int value, not the ordinal, travels in the arguments and is compared against mode.
     */
    enum class Mode(val value: Int) {
        PIN(1), WRONG_PIN(2)
    }

    interface Callback {
        fun onPinEntered(pin: String)
        fun onCanceled()
    }

    private lateinit var buttonSubmit: Button
    private lateinit var editTextPinContainer: TextInputLayout
    private lateinit var editTextPin: EditText

    /**
     * Stays PIN when there are no arguments or the key is missing.
     */
    private var mode = Mode.PIN.value

    private lateinit var callback: Callback

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let {
            mode = it.getInt(ARG_MODE, Mode.PIN.value)
        }
        return object : Dialog(requireActivity()) {
            /**
             * Only reports cancellation, without dismissing here, unlike the close button.
             */
            override fun onBackPressed() {
                callback.onCanceled()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.cloud_dialog_share_pin, container,
            false
        )
    }

    override fun onViewCreated(dialogView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(dialogView, savedInstanceState)

        editTextPinContainer = dialogView.findViewById(R.id.edittext_pin_password_container)
        editTextPin = dialogView.findViewById(R.id.edittext_password)
        editTextPin.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
        // The keyboard's Done key goes through the same guarded submit path as the button;
        // returning true consumes the action.
        editTextPin.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (EditorInfo.IME_ACTION_DONE == actionId) {
                positiveButtonClicked()
                true
            } else {
                false
            }
        }

        editTextPin.requestFocus()
        editTextPin.requestFocusFromTouch()

        val dismissButton: ImageButton = dialogView.findViewById(R.id.button_pin_close)
        dismissButton.setOnClickListener {
            callback.onCanceled()
            dismissAllowingStateLoss()
        }
        buttonSubmit = dialogView.findViewById(R.id.button_pin_submit)
        buttonSubmit.setOnClickListener {
            positiveButtonClicked()
        }
        // Runs after buttonSubmit and the container are bound, because setWrongPinUI touches both.
        if (mode == Mode.WRONG_PIN.value) {
            setWrongPinUI()
        }

        SoftwareKeyboardManager.showSoftwareKeyboard(requireContext(), editTextPin)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.let {
            // Let the dialog window take focus and talk to the input method
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        // If the parent fragment does not implement Callback, this cast throws ClassCastException.
        callback = parentFragment as Callback
    }

    private fun positiveButtonClicked() {
        // Blocks double and empty submits: after "1234" is sent once, a second Done press finds
        // the button disabled and does nothing.
        if (buttonSubmit.isEnabled && editTextPin.length() > 0) {
            buttonSubmit.isEnabled = false
            callback.onPinEntered(editTextPin.text.toString())
        }
    }

    /**
     * Can also be called on a showing dialog after a failed check; re-enabling submit is what
     * allows the next attempt.
     */
    fun setWrongPinUI() {
        buttonSubmit.isEnabled = true
        AnimationUtils.loadAnimation(
            context,
            R.anim.cloud_shake
        ).let {
            editTextPinContainer.startAnimation(it)
        }
        editTextPinContainer.error =
            (getString(R.string.cloud_external_share_dialog_wrong_pin))
        editTextPinContainer.errorIconDrawable = null
        editTextPinContainer.hint = ""
    }

    companion object {

        const val TAG = "SharePinDialogFragment"

        private const val ARG_MODE = "mode"

        fun newInstance(mode: Int = Mode.PIN.value): SharePinDialogFragment {
            val fragment = SharePinDialogFragment()

            val args = Bundle()
            args.putInt(ARG_MODE, mode)
            fragment.arguments = args
            // Turns off the framework's own cancel on back press or outside touch, so closing goes
            // through paths that notify the callback.
            fragment.isCancelable = false

            return fragment
        }
    }
}
