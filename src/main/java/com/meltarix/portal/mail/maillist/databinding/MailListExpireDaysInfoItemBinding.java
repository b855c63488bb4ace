/*
 * Gives typed access to the settings button and the text of the folder-expiry info item. inflate
 * builds the view tree from its layout and passes the root to bind. bind looks up both views by
 * id, throws naming the first one that is absent, and casts the root to LinearLayout.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.meltarix.portal.mail.maillist.R;

public final class MailListExpireDaysInfoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View expireDaysSettingsButton;

  @NonNull
  public final TextView expireDaysText;

  private MailListExpireDaysInfoItemBinding(@NonNull LinearLayout rootView, @NonNull View expireDaysSettingsButton, @NonNull TextView expireDaysText) {
    this.rootView = rootView;
    this.expireDaysSettingsButton = expireDaysSettingsButton;
    this.expireDaysText = expireDaysText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListExpireDaysInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the parent only provides layout params; the addView below does the
    // attaching when asked.
    View root = inflater.inflate(R.layout.mail_list_expire_days_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListExpireDaysInfoItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so when both views are absent the exception names
      // expire_days_settings_button.
      id = R.id.expire_days_settings_button;
      View expireDaysSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (expireDaysSettingsButton == null) {
        break missingId;
      }

      id = R.id.expire_days_text;
      TextView expireDaysText = ViewBindings.findChildViewById(rootView, id);
      if (expireDaysText == null) {
        break missingId;
      }

      return new MailListExpireDaysInfoItemBinding((LinearLayout) rootView, expireDaysSettingsButton, expireDaysText);
    }
    // The message carries the resource name rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
