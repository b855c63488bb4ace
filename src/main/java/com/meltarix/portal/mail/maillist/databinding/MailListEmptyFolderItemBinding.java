/*
 * Gives typed access to the four views of the empty-folder list item, so callers reach them
 * without repeating id lookups. inflate builds the item's view tree from its layout and hands the
 * root to bind. bind resolves the button, divider, image and text by id and throws if any of them
 * is absent. The root itself must be a LinearLayout, because bind casts it to one.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.meltarix.portal.mail.maillist.R;

public final class MailListEmptyFolderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View emptyFolderButton;

  @NonNull
  public final View emptyFolderDivider;

  @NonNull
  public final ImageView emptyFolderImage;

  @NonNull
  public final TextView emptyFolderText;

  private MailListEmptyFolderItemBinding(@NonNull LinearLayout rootView, @NonNull View emptyFolderButton, @NonNull View emptyFolderDivider, @NonNull ImageView emptyFolderImage, @NonNull TextView emptyFolderText) {
    this.rootView = rootView;
    this.emptyFolderButton = emptyFolderButton;
    this.emptyFolderDivider = emptyFolderDivider;
    this.emptyFolderImage = emptyFolderImage;
    this.emptyFolderText = emptyFolderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListEmptyFolderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by the addView below, so the
    // root is added at most once.
    View root = inflater.inflate(R.layout.mail_list_empty_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListEmptyFolderItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to one shared error path, with id still
    // naming the view that was not found. For example, if only the divider is absent, id holds
    // empty_folder_divider when the throw is reached.
    missingId: {
      id = R.id.empty_folder_button;
      View emptyFolderButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyFolderButton == null) {
        break missingId;
      }

      id = R.id.empty_folder_divider;
      View emptyFolderDivider = ViewBindings.findChildViewById(rootView, id);
      if (emptyFolderDivider == null) {
        break missingId;
      }

      id = R.id.empty_folder_image;
      ImageView emptyFolderImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyFolderImage == null) {
        break missingId;
      }

      id = R.id.empty_folder_text;
      TextView emptyFolderText = ViewBindings.findChildViewById(rootView, id);
      if (emptyFolderText == null) {
        break missingId;
      }

      return new MailListEmptyFolderItemBinding((LinearLayout) rootView, emptyFolderButton, emptyFolderDivider, emptyFolderImage, emptyFolderText);
    }
    // Turns the numeric id into its resource name, so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
