/*
 * Binds a layout whose root view is a Toolbar, exposing that one view both as the binding root and
 * as the toolbar field.
 */
package com.meltarix.portal.mail.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/** Typed handle to toolbar_wrapper, whose root is the toolbar itself. */
public final class ToolbarWrapperBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarWrapperBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarWrapperBinding bind(@NonNull View rootView) {
    // No child lookup happens; the cast throws ClassCastException if the given view is not a
    // Toolbar.
    Toolbar toolbar = (Toolbar) rootView;
    return new ToolbarWrapperBinding(toolbar, toolbar);
  }
}
