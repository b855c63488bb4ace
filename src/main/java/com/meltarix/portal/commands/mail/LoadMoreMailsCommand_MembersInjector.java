/*
 * Static holder that sets a LoadMoreMailsCommand's commandFactory field directly; its private
 * constructor prevents instances.
 */
package com.meltarix.portal.commands.mail;

public final class LoadMoreMailsCommand_MembersInjector {
  private LoadMoreMailsCommand_MembersInjector() {
  }

  public static void injectCommandFactory(LoadMoreMailsCommand instance, CommandFactory commandFactory) {
    instance.commandFactory = commandFactory;
  }
}
