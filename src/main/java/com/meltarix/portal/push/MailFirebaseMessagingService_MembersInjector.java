/*
 * Sets six dependencies on a messaging service by plain field assignment. The class has a private
 * constructor and one static method, so it is used without being created.
 */
package com.meltarix.portal.push;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.notifications.message.MessageNotificationBuilder;

public final class MailFirebaseMessagingService_MembersInjector {
  /**
   * Private, so nothing outside the class can create an instance.
   */
  private MailFirebaseMessagingService_MembersInjector() {
  }

  /**
   * Each argument goes into the field of the same name; there are no null checks, so a null
   * argument is stored as it is.
   */
  public static void injectMembers(MailFirebaseMessagingService instance, Preferences preferences,
      MailRefresherProvider mailRefresherProvider, FolderProviderClient folderProviderClient,
      MessageNotificationBuilder messageNotificationBuilder, PushProblemTracker pushProblemTracker,
      MailApplication application) {
    instance.preferences = preferences;
    instance.mailRefresherProvider = mailRefresherProvider;
    instance.folderProviderClient = folderProviderClient;
    instance.messageNotificationBuilder = messageNotificationBuilder;
    instance.pushProblemTracker = pushProblemTracker;
    instance.application = application;
  }
}
