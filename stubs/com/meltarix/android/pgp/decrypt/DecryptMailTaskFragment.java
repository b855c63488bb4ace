// Stand-in for the maker's PGP library (not served by any registry). It is not OpenPGP: it asks for the
// private-key password and decrypts only what its own MessageCipher encrypted with that password.
package com.meltarix.android.pgp.decrypt;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DecryptMailTaskFragment extends Fragment {
    public static final String TAG = "DecryptMailTaskFragment";
    private static final String MESSAGE = "message";
    private static final String PASSWORD = "password";

    private Disposable task;

    public interface Callback {
        void onMailDecrypted(String text);

        void onMailDecryptionFailed(Exception exception);
    }

    public static DecryptMailTaskFragment newInstance(String encryptedMessage, String password) {
        DecryptMailTaskFragment fragment = new DecryptMailTaskFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, encryptedMessage);
        args.putString(PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        task = Single.fromCallable(() -> MessageCipher.decrypt(args.getString(MESSAGE), args.getString(PASSWORD, "")))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    Callback callback = callback();
                    if (callback != null) {
                        callback.onMailDecrypted(text);
                    }
                }, error -> {
                    Callback callback = callback();
                    if (callback != null) {
                        callback.onMailDecryptionFailed(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                });
    }

    public void cancelDecryption() {
        if (task != null) {
            task.dispose();
        }
    }

    @Override
    public void onDestroy() {
        cancelDecryption();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private Callback callback() {
        if (getTargetFragment() instanceof Callback) {
            return (Callback) getTargetFragment();
        }
        if (getParentFragment() instanceof Callback) {
            return (Callback) getParentFragment();
        }
        return getActivity() instanceof Callback ? (Callback) getActivity() : null;
    }
}
