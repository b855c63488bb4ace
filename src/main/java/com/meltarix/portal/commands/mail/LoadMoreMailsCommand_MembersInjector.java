package com.meltarix.portal.commands.mail;

/** Sets the injected field of a LoadMoreMailsCommand (the field is package-private). */
public final class LoadMoreMailsCommand_MembersInjector {
  private LoadMoreMailsCommand_MembersInjector() {
  }

  public static void injectCommandFactory(LoadMoreMailsCommand instance, CommandFactory commandFactory) {
    instance.commandFactory = commandFactory;
  }
}
