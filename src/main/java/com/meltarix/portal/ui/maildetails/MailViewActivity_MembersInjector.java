/*
 * Sets the two ad loader fields of a MailViewActivity from outside the class, with one static
 * method per field. Each method only assigns its argument, so the activity's fields must be
 * visible within this package.
 */
package com.meltarix.portal.ui.maildetails;

import com.meltarix.portal.ads.inboxad.GoogleInboxAdLoader;
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper;

/** Sets the injected fields of a MailViewActivity (in the form of Dagger's members injectors). */
public final class MailViewActivity_MembersInjector {
  /**
   * Never instantiated; only the static methods are called.
   */
  private MailViewActivity_MembersInjector() {
  }

  public static void injectProgrammaticInboxAdLoaderWrapper(MailViewActivity instance,
      ProgrammaticInboxAdLoaderWrapper programmaticInboxAdLoaderWrapper) {
    instance.programmaticInboxAdLoaderWrapper = programmaticInboxAdLoaderWrapper;
  }

  public static void injectGoogleInboxAdLoader(MailViewActivity instance, GoogleInboxAdLoader googleInboxAdLoader) {
    instance.googleInboxAdLoader = googleInboxAdLoader;
  }
}
