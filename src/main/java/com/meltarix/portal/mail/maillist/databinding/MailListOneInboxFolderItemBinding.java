/*
 * Binds a folder row of the one-inbox list: a LinearLayout root holding seven required views.
 * inflate() creates the root without attaching it and adds it to the parent only on request.
 * bind() checks every child in order and then casts the root to LinearLayout before building the
 * binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.meltarix.portal.mail.maillist.R;

public final class MailListOneInboxFolderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout contentFolderItem;

  @NonNull
  public final ImageView mailListFolderIcon;

  @NonNull
  public final MaterialTextView mailListFolderName;

  @NonNull
  public final TextView mailListFolderNewLabel;

  @NonNull
  public final MaterialTextView mailListFolderPreview;

  @NonNull
  public final Guideline mailListOneInboxRightGuideline;

  @NonNull
  public final View separator;

  private MailListOneInboxFolderItemBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout contentFolderItem, @NonNull ImageView mailListFolderIcon,
      @NonNull MaterialTextView mailListFolderName, @NonNull TextView mailListFolderNewLabel,
      @NonNull MaterialTextView mailListFolderPreview,
      @NonNull Guideline mailListOneInboxRightGuideline, @NonNull View separator) {
    this.rootView = rootView;
    this.contentFolderItem = contentFolderItem;
    this.mailListFolderIcon = mailListFolderIcon;
    this.mailListFolderName = mailListFolderName;
    this.mailListFolderNewLabel = mailListFolderNewLabel;
    this.mailListFolderPreview = mailListFolderPreview;
    this.mailListOneInboxRightGuideline = mailListOneInboxRightGuideline;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListOneInboxFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached row. With no parent, no layout params are generated for the root and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailListOneInboxFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root. parent is still passed so that the
    // root's layout params are generated for that parent's type.
    View root = inflater.inflate(R.layout.mail_list_one_inbox_folder_item, parent, false);
    // Attaching is done here by hand instead. attachToParent set to true needs a non-null parent,
    // because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListOneInboxFolderItemBinding bind(@NonNull View rootView) {
    // Looks up every required child; on the first missing one, breaks out with its id.
    int id;
    // Success returns from inside this block, so the lines after it run only after a break, with
    // id naming the first child not found. For example, a missing separator leaves id at
    // R.id.separator after six successful lookups.
    missingId: {
      id = R.id.content_folder_item;
      ConstraintLayout contentFolderItem = ViewBindings.findChildViewById(rootView, id);
      if (contentFolderItem == null) {
        break missingId;
      }

      id = R.id.mail_list_folder_icon;
      ImageView mailListFolderIcon = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderIcon == null) {
        break missingId;
      }

      id = R.id.mail_list_folder_name;
      MaterialTextView mailListFolderName = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderName == null) {
        break missingId;
      }

      id = R.id.mail_list_folder_new_label;
      TextView mailListFolderNewLabel = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderNewLabel == null) {
        break missingId;
      }

      id = R.id.mail_list_folder_preview;
      MaterialTextView mailListFolderPreview = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderPreview == null) {
        break missingId;
      }

      id = R.id.mail_list_one_inbox_right_guideline;
      Guideline mailListOneInboxRightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (mailListOneInboxRightGuideline == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The cast needs the bound view to be a LinearLayout. Given another view type, bind() would
      // pass all the lookups and then fail here with a ClassCastException.
      return new MailListOneInboxFolderItemBinding((LinearLayout) rootView, contentFolderItem,
          mailListFolderIcon, mailListFolderName, mailListFolderNewLabel, mailListFolderPreview,
          mailListOneInboxRightGuideline, separator);
    }
    // Converts the failed id to its resource name so the message shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
