/*
 * Gives typed access to the seven views of the categories header layout. inflate() places the
 * layout's views into a parent supplied by the caller and then binds with that parent as the root.
 * bind() looks up each required child by id and throws a NullPointerException naming the first one
 * it cannot find. getRoot() returns the view that the lookups were made against.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meltarix.portal.mail.maillist.R;

public final class MailListCategoriesHeaderContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline categoriesHeaderBottomGuideline;

  @NonNull
  public final Guideline categoriesHeaderTopGuideline;

  @NonNull
  public final TextView categoriesLabel;

  @NonNull
  public final ImageView dotIndicator;

  @NonNull
  public final TextView expandingIndicatorWithNewMails;

  @NonNull
  public final ImageView expandingIndicatorWithoutNewMails;

  @NonNull
  public final ImageView starsImageView;

  /**
   * Private, so instances come only from bind(), which has already checked that none of the views
   * is null.
   */
  private MailListCategoriesHeaderContentBinding(@NonNull View rootView,
      @NonNull Guideline categoriesHeaderBottomGuideline,
      @NonNull Guideline categoriesHeaderTopGuideline, @NonNull TextView categoriesLabel,
      @NonNull ImageView dotIndicator, @NonNull TextView expandingIndicatorWithNewMails,
      @NonNull ImageView expandingIndicatorWithoutNewMails, @NonNull ImageView starsImageView) {
    this.rootView = rootView;
    this.categoriesHeaderBottomGuideline = categoriesHeaderBottomGuideline;
    this.categoriesHeaderTopGuideline = categoriesHeaderTopGuideline;
    this.categoriesLabel = categoriesLabel;
    this.dotIndicator = dotIndicator;
    this.expandingIndicatorWithNewMails = expandingIndicatorWithNewMails;
    this.expandingIndicatorWithoutNewMails = expandingIndicatorWithoutNewMails;
    this.starsImageView = starsImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListCategoriesHeaderContentBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time, so a null parent is rejected here, with
    // the parameter name as the message, before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so parent itself is what
    // bind() searches and what getRoot() later returns.
    inflater.inflate(R.layout.mail_list_categories_header_content, parent);
    return bind(parent);
  }

  @NonNull
  public static MailListCategoriesHeaderContentBinding bind(@NonNull View rootView) {
    // Looks up every required child; on the first missing one, breaks out with its id.
    int id;
    // The success path returns inside this block, so the code after it runs only after a break,
    // and id then still holds the id of the lookup that failed.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing, only the first one in
      // this sequence is reported.
      id = R.id.categoriesHeaderBottomGuideline;
      Guideline categoriesHeaderBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (categoriesHeaderBottomGuideline == null) {
        break missingId;
      }

      id = R.id.categoriesHeaderTopGuideline;
      Guideline categoriesHeaderTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (categoriesHeaderTopGuideline == null) {
        break missingId;
      }

      id = R.id.categoriesLabel;
      TextView categoriesLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoriesLabel == null) {
        break missingId;
      }

      id = R.id.dot_indicator;
      ImageView dotIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotIndicator == null) {
        break missingId;
      }

      id = R.id.expanding_indicator_with_new_mails;
      TextView expandingIndicatorWithNewMails = ViewBindings.findChildViewById(rootView, id);
      if (expandingIndicatorWithNewMails == null) {
        break missingId;
      }

      id = R.id.expanding_indicator_without_new_mails;
      ImageView expandingIndicatorWithoutNewMails = ViewBindings.findChildViewById(rootView, id);
      if (expandingIndicatorWithoutNewMails == null) {
        break missingId;
      }

      id = R.id.starsImageView;
      ImageView starsImageView = ViewBindings.findChildViewById(rootView, id);
      if (starsImageView == null) {
        break missingId;
      }

      return new MailListCategoriesHeaderContentBinding(rootView, categoriesHeaderBottomGuideline,
          categoriesHeaderTopGuideline, categoriesLabel, dotIndicator, expandingIndicatorWithNewMails,
          expandingIndicatorWithoutNewMails, starsImageView);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable, for
    // example naming the categoriesLabel entry when that view was the first not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
