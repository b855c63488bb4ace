/*
 * Dialog that asks the user for a folder name and passes it to the hosting activity, either to
 * create a folder or to rename an existing one. newInstance puts the brand, title and folder ids
 * into the argument bundle. onAttach requires the host to implement EditFolderNameCallback.
 * onCreateDialog then builds an edit field inside a scroll view, fills it from saved state or from
 * the stored folder name, and limits input with filters chosen by brand. A folder id above zero
 * makes OK rename that folder; any other value makes it create one.
 */
package com.meltarix.portal.ui.foldermanagement.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class EditFolderNameFragment extends DialogFragment {

    public static final String TAG = "EditFolderNameFragment";
    /**
     * Key for the field's current text, written in onSaveInstanceState and read back in
     * onCreateDialog.
     */
    private static final String EXTRA_ENTERED_NAME = "enteredName";

    private static final String EXTRA_FOLDER_ID = "folderId";
    private static final String EXTRA_PARENT_FOLDER_ID = "parentFolderId";
    private static final String EXTRA_BRAND = "brand";
    private static final String EXTRA_TITLE = "title";

    /**
     * Set in onAttach to the host activity, which receives the result when OK is pressed.
     */
    private EditFolderNameCallback callback;
    /**
     * Read from the arguments in onCreateDialog. A value above zero means rename; zero or less
     * means create.
     */
    private long folderId;
    private EditText txtUserInput;

    @Inject
    FolderRepository folderRepository;

    public interface EditFolderNameCallback {
        void createFolder(String folderName);
        void renameFolder(long folderId, String newName);
    }

    /**
     * Keeps every input in the argument bundle so the framework can rebuild the fragment after
     * recreation. Pass a folderId of 0 or less to get the create variant.
     */
    @NonNull
    public static EditFolderNameFragment newInstance(String brand, String title, long parentFolderId, long folderId) {
        EditFolderNameFragment fragment = new EditFolderNameFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_BRAND, brand);
        args.putString(EXTRA_TITLE, title);
        args.putLong(EXTRA_FOLDER_ID, folderId);
        args.putLong(EXTRA_PARENT_FOLDER_ID, parentFolderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host without the callback fails here at attach time, not later when OK is tapped.
        if (context instanceof EditFolderNameCallback) {
            callback = (EditFolderNameCallback) context;
        } else {
            throw new IllegalArgumentException("Context must implement EditFolderNameCallback");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Injection has to run before folderRepository is used further down in this method.
        ComponentProvider.getApplicationComponent().inject(this);

        this.folderId = getArguments().getLong(EXTRA_FOLDER_ID);
        String title = getArguments().getString(EXTRA_TITLE);
        String brand = getArguments().getString(EXTRA_BRAND);

        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(requireActivity());

        ScrollView scroll = new ScrollView(requireActivity());

        LayoutParams m = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        m.setMargins(
                (int) getResources().getDimension(R.dimen.edit_folder_margin_horizontal),
                (int) getResources().getDimension(R.dimen.edit_folder_margin_top),
                (int) getResources().getDimension(R.dimen.edit_folder_margin_horizontal),
                (int) getResources().getDimension(R.dimen.edit_folder_margin_bottom));
        txtUserInput = new EditText(requireContext());
        txtUserInput.setLayoutParams(m);
        txtUserInput.setFocusable(true);
        // Keeps the edit field inline, so no fullscreen extract editor takes over, for example in
        // landscape.
        txtUserInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        scroll.addView(txtUserInput);
        String[] prefix = new String[] {""};
        String enteredName = "";
        // Restored text takes precedence over the stored folder name, so edits made before a
        // rotation are kept.
        if (savedInstanceState != null) {
            enteredName = savedInstanceState.getString(EXTRA_ENTERED_NAME);
            txtUserInput.setText(enteredName);
        } else {
            // The repository is consulted only for a rename. If no folder is found, the field
            // starts empty.
            if (folderId > 0) {
                MailFolder folder = folderRepository.getMailFolder(folderId);
                if (folder != null) {
                    enteredName = folder.getName();
                }
            }
            txtUserInput.setText(enteredName);
        }

        // Filters only act on later edits, so the prefilled or restored text set above is not
        // checked against them.
        txtUserInput.setFilters(getInputFiltersForBrand(brand));
        // The visible-password variation with no suggestions stops the keyboard from offering or
        // auto-correcting words in the name.
        txtUserInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        alert.setTitle(title);

        alert.setView(scroll);

        // The keyboard is hidden before the result is dispatched. Surrounding whitespace is
        // trimmed, so "  Work " arrives as "Work".
        alert.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            SoftwareKeyboardManager.hideSoftwareKeyboard(requireContext(), txtUserInput);
            String enteredFolderName = txtUserInput.getText().toString().trim();

            // For a rename, the trimmed text is passed with prefix[0] in front of it. prefix[0] is
            // set to the empty string above.
            if (folderId > 0) {
                String newFolderName = prefix[0] + txtUserInput.getText().toString().trim();
                callback.renameFolder(folderId, newFolderName);
            } else {
                callback.createFolder(enteredFolderName);
            }
        });

        alert.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
            SoftwareKeyboardManager.hideSoftwareKeyboard(requireContext(), txtUserInput);
            dialog.cancel();
        });

        return alert.create();
    }

    /**
     * Both filters come from the brand's policy: one restricts characters to the policy's valid
     * set, the other caps the length at the policy's maximum. Each filter runs on every edit.
     */
    private InputFilter[] getInputFiltersForBrand(String brand) {
        FolderNamePolicy policy = FolderNamePolicy.ofBrand(brand);
        FolderNameValidator validator = new FolderNameValidator(policy.getValidChars());
        return new InputFilter[] {
            new ValidatorInputFilter(validator),
            new InputFilter.LengthFilter(policy.getMaxLength())
        };
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the raw, untrimmed text so onCreateDialog can restore it exactly as typed.
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ENTERED_NAME, txtUserInput.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard each time the dialog resumes, so typing can start without tapping the
        // field.
        SoftwareKeyboardManager.showSoftwareKeyboard(requireContext(), txtUserInput);
    }

}
