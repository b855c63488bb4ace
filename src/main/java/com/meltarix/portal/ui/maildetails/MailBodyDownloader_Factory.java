/*
 * Creates a MailBodyDownloader from its four dependencies, passed to the constructor in the same
 * order. The private constructor prevents instances of this class.
 */
package com.meltarix.portal.ui.maildetails;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;

public final class MailBodyDownloader_Factory {
  private MailBodyDownloader_Factory() {
  }

  public static MailBodyDownloader newInstance(MailProviderClient mailProviderClient,
      RxCommandExecutor rxCommandExecutor, CommandFactory commandFactory,
      ConnectivityManagerWrapper connectivityManagerWrapper) {
    return new MailBodyDownloader(mailProviderClient, rxCommandExecutor, commandFactory, connectivityManagerWrapper);
  }
}
