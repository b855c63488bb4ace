/*
 * Binds the filter menu layout, which has four switches, two buttons, a message text, a separator
 * view and a constraint Group, all of them required. inflate() adds the layout's views to the
 * given parent and binds with that parent as the root. bind() resolves every child by id in a
 * fixed order and throws a NullPointerException naming the first id it cannot find.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.meltarix.portal.mail.maillist.R;

public final class MailListFilterMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SwitchMaterial showCategoriesSwitch;

  @NonNull
  public final SwitchMaterial unreadFilterAttachmentsSwitch;

  @NonNull
  public final MaterialButton unreadFilterFaq;

  @NonNull
  public final SwitchMaterial unreadFilterFavouritesSwitch;

  @NonNull
  public final MaterialButton unreadFilterFeedback;

  /**
   * A ConstraintLayout Group holds no children of its own. It applies visibility and elevation
   * changes to the views it references, so toggling it shows or hides that whole set in one step.
   */
  @NonNull
  public final Group unreadFilterOneInboxViews;

  @NonNull
  public final MaterialTextView unreadFilterSortMessage;

  /**
   * This field is typed only as View, so any view class in the layout with this id satisfies the
   * lookup.
   */
  @NonNull
  public final View unreadFilterSortSeparator;

  @NonNull
  public final SwitchMaterial unreadFilterUnreadSwitch;

  /**
   * Takes the root and the nine children in a fixed order that bind() must match. Four arguments
   * are SwitchMaterial and two are MaterialButton, so a swapped pair would still compile and bind
   * the wrong views.
   */
  private MailListFilterMenuBinding(@NonNull View rootView,
      @NonNull SwitchMaterial showCategoriesSwitch,
      @NonNull SwitchMaterial unreadFilterAttachmentsSwitch,
      @NonNull MaterialButton unreadFilterFaq,
      @NonNull SwitchMaterial unreadFilterFavouritesSwitch,
      @NonNull MaterialButton unreadFilterFeedback, @NonNull Group unreadFilterOneInboxViews,
      @NonNull MaterialTextView unreadFilterSortMessage, @NonNull View unreadFilterSortSeparator,
      @NonNull SwitchMaterial unreadFilterUnreadSwitch) {
    this.rootView = rootView;
    this.showCategoriesSwitch = showCategoriesSwitch;
    this.unreadFilterAttachmentsSwitch = unreadFilterAttachmentsSwitch;
    this.unreadFilterFaq = unreadFilterFaq;
    this.unreadFilterFavouritesSwitch = unreadFilterFavouritesSwitch;
    this.unreadFilterFeedback = unreadFilterFeedback;
    this.unreadFilterOneInboxViews = unreadFilterOneInboxViews;
    this.unreadFilterSortMessage = unreadFilterSortMessage;
    this.unreadFilterSortSeparator = unreadFilterSortSeparator;
    this.unreadFilterUnreadSwitch = unreadFilterUnreadSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListFilterMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before the inflater runs, with the parameter name as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this overload attaches the inflated views to parent, which is why its
    // result is ignored and parent is passed to bind().
    inflater.inflate(R.layout.mail_list_filter_menu, parent);
    return bind(parent);
  }

  @NonNull
  public static MailListFilterMenuBinding bind(@NonNull View rootView) {
    // Looks up every required child; on the first missing one, breaks out with its id.
    int id;
    // Only a break leaves this block without returning, and at that point id holds the first
    // missing view. For example, if the FAQ button is absent, the two lookups before it succeed
    // and id is left at R.id.unread_filter_faq.
    missingId: {
      id = R.id.show_categories_switch;
      SwitchMaterial showCategoriesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showCategoriesSwitch == null) {
        break missingId;
      }

      id = R.id.unread_filter_attachments_switch;
      SwitchMaterial unreadFilterAttachmentsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterAttachmentsSwitch == null) {
        break missingId;
      }

      id = R.id.unread_filter_faq;
      MaterialButton unreadFilterFaq = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterFaq == null) {
        break missingId;
      }

      id = R.id.unread_filter_favourites_switch;
      SwitchMaterial unreadFilterFavouritesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterFavouritesSwitch == null) {
        break missingId;
      }

      id = R.id.unread_filter_feedback;
      MaterialButton unreadFilterFeedback = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterFeedback == null) {
        break missingId;
      }

      id = R.id.unread_filter_one_inbox_views;
      Group unreadFilterOneInboxViews = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterOneInboxViews == null) {
        break missingId;
      }

      id = R.id.unread_filter_sort_message;
      MaterialTextView unreadFilterSortMessage = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterSortMessage == null) {
        break missingId;
      }

      id = R.id.unread_filter_sort_separator;
      View unreadFilterSortSeparator = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterSortSeparator == null) {
        break missingId;
      }

      id = R.id.unread_filter_unread_switch;
      SwitchMaterial unreadFilterUnreadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterUnreadSwitch == null) {
        break missingId;
      }

      // The order here must follow the constructor's parameter order exactly, because same-typed
      // switches or buttons could be swapped without a compile error.
      return new MailListFilterMenuBinding(rootView, showCategoriesSwitch,
          unreadFilterAttachmentsSwitch, unreadFilterFaq, unreadFilterFavouritesSwitch,
          unreadFilterFeedback, unreadFilterOneInboxViews, unreadFilterSortMessage,
          unreadFilterSortSeparator, unreadFilterUnreadSwitch);
    }
    // Resolves the id to its resource name so the exception text identifies the view; in the case
    // above, the name ends in unread_filter_faq.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
