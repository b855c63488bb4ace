// Stand-in for the maker's PGP library (not served by any registry). It is not OpenPGP: it asks for the
// private-key password and decrypts only what its own MessageCipher encrypted with that password.
package com.meltarix.android.pgp.keychain;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class PrivateKeyPasswordDialogFragment extends DialogFragment {
    public static final String TAG = "PrivateKeyPasswordDialogFragment";
    private static final String REQUEST_CODE = "requestCode";

    public static PrivateKeyPasswordDialogFragment newInstance(int requestCode) {
        PrivateKeyPasswordDialogFragment fragment = new PrivateKeyPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText password = new EditText(requireContext());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        CheckBox save = new CheckBox(requireContext());
        save.setText("Save password");
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(password);
        content.addView(save);
        int requestCode = requireArguments().getInt(REQUEST_CODE);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Private key password")
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> handler()
                        .onPrivateKeyPasswordEntered(password.getText().toString(), save.isChecked(), false, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> handler().onNoPrivateKeyPasswordEntered(false))
                .create();
    }

    private PrivateKeyPasswordHandler handler() {
        return (PrivateKeyPasswordHandler) requireActivity();
    }
}
