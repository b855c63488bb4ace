/*
 * Static holder that sets a DownloadBodyRestCommand's context, mail provider client, monitoring
 * proxy, tracker and communicator provider by direct field assignment. Its private constructor
 * prevents instances. One call writes all five fields, overwriting any earlier values.
 */
package com.meltarix.portal.commands.mail.rest;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.network.MailCommunicatorProvider;

public final class DownloadBodyRestCommand_MembersInjector {
  private DownloadBodyRestCommand_MembersInjector() {
  }

  public static void injectMembers(DownloadBodyRestCommand instance, Context context,
      MailProviderClient mailProviderClient, MailAppMonProxy appMonProxy, Tracker tracker,
      MailCommunicatorProvider mailCommunicatorProvider) {
    instance.context = context;
    instance.mailProviderClient = mailProviderClient;
    instance.appMonProxy = appMonProxy;
    instance.tracker = tracker;
    instance.mailCommunicatorProvider = mailCommunicatorProvider;
  }
}
