// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib.commands;

public interface CompletableCommand {
    void doCommand() throws CommandException;
}
