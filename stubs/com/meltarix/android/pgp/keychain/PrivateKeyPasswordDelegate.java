// Stand-in for the maker's PGP library (not served by any registry). It is not OpenPGP: it asks for the
// private-key password and decrypts only what its own MessageCipher encrypted with that password.
package com.meltarix.android.pgp.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentActivity;

public class PrivateKeyPasswordDelegate {
    private final FragmentActivity activity;
    private final long accountId;
    private final SharedPreferences savedPasswords;
    private String privateKeyPassword;

    public PrivateKeyPasswordDelegate(FragmentActivity activity, long accountId) {
        this(activity, accountId, null);
    }

    public PrivateKeyPasswordDelegate(FragmentActivity activity, long accountId, String privateKeyPassword) {
        this.activity = activity;
        this.accountId = accountId;
        this.savedPasswords = activity.getSharedPreferences("pgp_private_key_passwords", Context.MODE_PRIVATE);
        this.privateKeyPassword = privateKeyPassword != null
                ? privateKeyPassword : savedPasswords.getString(key(), null);
    }

    public long getAccountId() {
        return accountId;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void requestPrivateKeyPassword(int requestCode) {
        PrivateKeyPasswordDialogFragment.newInstance(requestCode)
                .show(activity.getSupportFragmentManager(), PrivateKeyPasswordDialogFragment.TAG);
    }

    public void onPrivateKeyPasswordEntered(String password, boolean shouldSavePassword, boolean requestFeedback,
            int requestCode) {
        privateKeyPassword = password;
        if (shouldSavePassword) {
            savedPasswords.edit().putString(key(), password).apply();
        } else {
            savedPasswords.edit().remove(key()).apply();
        }
    }

    public void onNoPrivateKeyPasswordEntered(boolean requestFeedback) {
        privateKeyPassword = null;
    }

    private String key() {
        return "account." + accountId;
    }
}
