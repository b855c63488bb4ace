/*
 * Gives typed access to the list footer's load-more text and loading-progress views. inflate
 * builds the footer from its layout and hands the root to bind. bind finds both children by id,
 * throws with the absent view's resource name if either is not found, and casts the root to
 * FrameLayout.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.meltarix.portal.mail.maillist.R;

public final class MailListFooterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed only as View, so callers can switch visibility or set click handling but need a cast for
   * text-specific calls.
   */
  @NonNull
  public final View txtLoadMoreMessages;

  @NonNull
  public final View progressLoadingMoreMessages;

  private MailListFooterBinding(@NonNull FrameLayout rootView, @NonNull View txtLoadMoreMessages, @NonNull View progressLoadingMoreMessages) {
    this.rootView = rootView;
    this.txtLoadMoreMessages = txtLoadMoreMessages;
    this.progressLoadingMoreMessages = progressLoadingMoreMessages;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so the root is added to the parent only by the explicit addView,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.mail_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.txt_load_more_messages;
      View txtLoadMoreMessages = ViewBindings.findChildViewById(rootView, id);
      if (txtLoadMoreMessages == null) {
        break missingId;
      }

      id = R.id.progress_loading_more_messages;
      View progressLoadingMoreMessages = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadingMoreMessages == null) {
        break missingId;
      }

      // A root of any type other than FrameLayout makes this cast throw ClassCastException.
      return new MailListFooterBinding((FrameLayout) rootView, txtLoadMoreMessages, progressLoadingMoreMessages);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
