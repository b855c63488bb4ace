/*
 * Binds the Criteo native inbox ad row to typed fields under a ConstraintLayout root: the
 * CriteoMediaView badge and the body, sender and subject text views. inflate inflates the view
 * without attaching it, adds it to the parent only when asked, then calls bind. bind requires all
 * four children, and the first one missing stops the lookup and throws NullPointerException naming
 * that resource.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.criteo.publisher.advancednative.CriteoMediaView;
import com.meltarix.portal.mail.maillist.R;

public final class MailListCriteoNativeInboxItemNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CriteoMediaView contactBadge;

  @NonNull
  public final TextView txtAdBody;

  @NonNull
  public final TextView txtAdFrom;

  @NonNull
  public final TextView txtAdSubject;

  private MailListCriteoNativeInboxItemNewBinding(@NonNull ConstraintLayout rootView, @NonNull CriteoMediaView contactBadge, @NonNull TextView txtAdBody, @NonNull TextView txtAdFrom, @NonNull TextView txtAdSubject) {
    this.rootView = rootView;
    this.contactBadge = contactBadge;
    this.txtAdBody = txtAdBody;
    this.txtAdFrom = txtAdFrom;
    this.txtAdSubject = txtAdSubject;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListCriteoNativeInboxItemNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A null parent with attachToParent true fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.mail_list_criteo_native_inbox_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListCriteoNativeInboxItemNewBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order badge, body, sender, subject. If the body and subject are
    // both missing, the message names txt_ad_body.
    missingId: {
      id = R.id.contact_badge;
      CriteoMediaView contactBadge = ViewBindings.findChildViewById(rootView, id);
      if (contactBadge == null) {
        break missingId;
      }

      id = R.id.txt_ad_body;
      TextView txtAdBody = ViewBindings.findChildViewById(rootView, id);
      if (txtAdBody == null) {
        break missingId;
      }

      id = R.id.txt_ad_from;
      TextView txtAdFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtAdFrom == null) {
        break missingId;
      }

      id = R.id.txt_ad_subject;
      TextView txtAdSubject = ViewBindings.findChildViewById(rootView, id);
      if (txtAdSubject == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a ConstraintLayout.
      return new MailListCriteoNativeInboxItemNewBinding((ConstraintLayout) rootView, contactBadge, txtAdBody, txtAdFrom, txtAdSubject);
    }
    // id still holds the failed lookup, since each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
