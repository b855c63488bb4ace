/*
 * Binds the folder_empty_layout_new layout to typed fields under a LinearLayout root. inflate
 * always inflates the view detached, adds it to the parent itself when asked, and ends in bind.
 * bind looks up each child by id. The Lottie image view and both header views are required, while
 * the title and subtitle text views may be null. A required child that is missing stops the lookup
 * and raises NullPointerException naming its resource.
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
import com.airbnb.lottie.LottieAnimationView;
import com.meltarix.portal.mail.maillist.R;
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView;
import com.meltarix.portal.mail.maillist.view.ExpireDaysHeaderView;

public final class FolderEmptyLayoutNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView folderEmptyLayoutImageView;

  /**
   * bind does not check this field or the title view, so both can be null and callers must test
   * them.
   */
  @Nullable
  public final TextView folderEmptyLayoutSubtitleView;

  @Nullable
  public final TextView folderEmptyLayoutTitleView;

  @NonNull
  public final EmptyFolderHeaderView mailListEmptyFolderLayoutNew;

  @NonNull
  public final ExpireDaysHeaderView mailListExpireDaysLayoutNew;

  private FolderEmptyLayoutNewBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView folderEmptyLayoutImageView, @Nullable TextView folderEmptyLayoutSubtitleView, @Nullable TextView folderEmptyLayoutTitleView, @NonNull EmptyFolderHeaderView mailListEmptyFolderLayoutNew, @NonNull ExpireDaysHeaderView mailListExpireDaysLayoutNew) {
    this.rootView = rootView;
    this.folderEmptyLayoutImageView = folderEmptyLayoutImageView;
    this.folderEmptyLayoutSubtitleView = folderEmptyLayoutSubtitleView;
    this.folderEmptyLayoutTitleView = folderEmptyLayoutTitleView;
    this.mailListEmptyFolderLayoutNew = mailListEmptyFolderLayoutNew;
    this.mailListExpireDaysLayoutNew = mailListExpireDaysLayoutNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderEmptyLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, so attachment happens only below.
    // With attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.folder_empty_layout_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderEmptyLayoutNewBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first required child
    // that was missing.
    int id;
    missingId: {
      id = R.id.folder_empty_layout_image_view;
      LottieAnimationView folderEmptyLayoutImageView = ViewBindings.findChildViewById(rootView, id);
      if (folderEmptyLayoutImageView == null) {
        break missingId;
      }

      // No null check here, so an absent subtitle or title leaves its field null instead of
      // failing the bind.
      TextView folderEmptyLayoutSubtitleView = ViewBindings.findChildViewById(rootView, R.id.folder_empty_layout_subtitle_view);

      TextView folderEmptyLayoutTitleView = ViewBindings.findChildViewById(rootView, R.id.folder_empty_layout_title_view);

      id = R.id.mail_list_empty_folder_layout_new;
      EmptyFolderHeaderView mailListEmptyFolderLayoutNew = ViewBindings.findChildViewById(rootView, id);
      if (mailListEmptyFolderLayoutNew == null) {
        break missingId;
      }

      id = R.id.mail_list_expire_days_layout_new;
      ExpireDaysHeaderView mailListExpireDaysLayoutNew = ViewBindings.findChildViewById(rootView, id);
      if (mailListExpireDaysLayoutNew == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FolderEmptyLayoutNewBinding((LinearLayout) rootView, folderEmptyLayoutImageView, folderEmptyLayoutSubtitleView, folderEmptyLayoutTitleView, mailListEmptyFolderLayoutNew, mailListExpireDaysLayoutNew);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
