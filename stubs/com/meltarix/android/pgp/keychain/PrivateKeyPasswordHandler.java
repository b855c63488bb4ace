// Stand-in for the maker's PGP library (not served by any registry). It is not OpenPGP: it asks for the
// private-key password and decrypts only what its own MessageCipher encrypted with that password.
package com.meltarix.android.pgp.keychain;

public interface PrivateKeyPasswordHandler {
    void onPrivateKeyPasswordEntered(String password, boolean shouldSavePassword, boolean requestFeedback, int requestCode);

    void onNoPrivateKeyPasswordEntered(boolean requestFeedback);
}
