/*
 * Gives typed access to the views of one inbox mail row: contact badge, iconNMAImageView, images
 * container, brand and seal views, and the date, sender, message and subject texts. inflate builds
 * the row from its layout and passes the root to bind. bind resolves the nine children by id in
 * field order and casts the root to ConstraintLayout. The first child not found stops the lookup
 * and is named, by resource name, in the thrown NullPointerException.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.meltarix.portal.mail.maillist.R;
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadge;

public final class MailListInboxItemNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the custom ContactBadge view, so the layout's contact_badge element has to be that
   * class.
   */
  @NonNull
  public final ContactBadge contactBadge;

  @NonNull
  public final View iconNMAImageView;

  @NonNull
  public final View imagesContainer;

  @NonNull
  public final View trustedBrand;

  @NonNull
  public final ImageView trustedSeal;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtFrom;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSubject;

  private MailListInboxItemNewBinding(@NonNull ConstraintLayout rootView, @NonNull ContactBadge contactBadge, @NonNull View iconNMAImageView, @NonNull View imagesContainer, @NonNull View trustedBrand, @NonNull ImageView trustedSeal, @NonNull TextView txtDate, @NonNull TextView txtFrom, @NonNull TextView txtMessage, @NonNull TextView txtSubject) {
    this.rootView = rootView;
    this.contactBadge = contactBadge;
    this.iconNMAImageView = iconNMAImageView;
    this.imagesContainer = imagesContainer;
    this.trustedBrand = trustedBrand;
    this.trustedSeal = trustedSeal;
    this.txtDate = txtDate;
    this.txtFrom = txtFrom;
    this.txtMessage = txtMessage;
    this.txtSubject = txtSubject;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListInboxItemNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params. Adding to it happens in the addView below, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.mail_list_inbox_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListInboxItemNewBinding bind(@NonNull View rootView) {
    int id;
    // Every null lookup breaks to the error path below, with id still set to the id that failed.
    // For instance, if txt_date and txt_subject are both absent, the message names txt_date
    // because it is checked first.
    missingId: {
      id = R.id.contact_badge;
      // findChildViewById returns its generic type unchecked. A view with this id that is not a
      // ContactBadge therefore fails here with ClassCastException rather than reaching the
      // missing-id error.
      ContactBadge contactBadge = ViewBindings.findChildViewById(rootView, id);
      if (contactBadge == null) {
        break missingId;
      }

      id = R.id.icon_nma_image_view;
      View iconNMAImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconNMAImageView == null) {
        break missingId;
      }

      id = R.id.images_container;
      View imagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagesContainer == null) {
        break missingId;
      }

      id = R.id.trusted_brand;
      View trustedBrand = ViewBindings.findChildViewById(rootView, id);
      if (trustedBrand == null) {
        break missingId;
      }

      id = R.id.trusted_seal;
      ImageView trustedSeal = ViewBindings.findChildViewById(rootView, id);
      if (trustedSeal == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_from;
      TextView txtFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtFrom == null) {
        break missingId;
      }

      id = R.id.txt_message;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txt_subject;
      TextView txtSubject = ViewBindings.findChildViewById(rootView, id);
      if (txtSubject == null) {
        break missingId;
      }

      // Reached only after all nine lookups found their view.
      return new MailListInboxItemNewBinding((ConstraintLayout) rootView, contactBadge, iconNMAImageView, imagesContainer, trustedBrand, trustedSeal, txtDate, txtFrom, txtMessage, txtSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
