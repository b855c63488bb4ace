// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SoftwareKeyboardManager {
    private SoftwareKeyboardManager() {
    }

    public static void showSoftwareKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager manager = context.getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftwareKeyboard(Context context, View view) {
        InputMethodManager manager = context.getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftwareKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        hideSoftwareKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }
}
