/*
 * Builds Material Snackbars with a fixed background color and action text color, so every caller
 * gets the same look. The resource overload only resolves the string through the view's resources
 * and hands it to the CharSequence overload, which creates the Snackbar and applies both colors.
 */
package com.meltarix.portal.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

public final class ColoredSnackbar {
    private static final int BACKGROUND = 0xFF1A1F26;
    private static final int ACTION = 0xFFF2A900;

    private ColoredSnackbar() {
    }

    @NonNull
    public static Snackbar make(@NonNull View view, @StringRes int text, int duration) {
        return make(view, view.getResources().getText(text), duration);
    }

    @NonNull
    public static Snackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.getView().setBackgroundColor(BACKGROUND);
        snackbar.setActionTextColor(ACTION);
        return snackbar;
    }
}
