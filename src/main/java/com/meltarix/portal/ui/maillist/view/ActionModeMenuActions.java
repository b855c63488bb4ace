/*
 * Decides which contextual action-bar items are shown for a mail selection and carries out the
 * item the user picks. prepareMenu reads the supported MailListAction list for the folder type and
 * account. It combines that list with the selection state from MailSelectorInterface and with the
 * accounts' spam-folder settings, then sets the visibility, titles and icons of the items.
 * onActionItemClicked serves the list screen and onSearchActionItemClicked serves search; the
 * search variant passes folder type 15 to tracking and compose. Both map the item id to a command:
 * they queue spam, read and star changes through PersistentCommandEnqueuer, delete, open the
 * folder chooser, or start compose for a single selection. Most of these commands also record a
 * tracker event. Dependencies are field-injected in the constructor.
 */
package com.meltarix.portal.ui.maillist.view;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler;
import com.meltarix.portal.mail.maillist.view.Folder;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.dialog.ChooseFolderDialogFragment;
import com.meltarix.portal.ui.maillist.MailComposeStarter;
import com.meltarix.portal.ui.maillist.MailListAction;
import com.meltarix.portal.ui.maillist.MailListActionProvider;

import de.web.mobile.android.mail.R;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Has no state beyond its injected collaborators, so one instance can serve repeated menu
 * preparations and clicks. The selection itself lives behind MailSelectorInterface.
 */
public class ActionModeMenuActions {
    /**
     * Used only to show the moved-messages toasts in onActionItemClicked.
     */
    @Inject
    Context context;
    /**
     * Queues spam, unread and star changes for the selected ids. The click handlers use it rather
     * than changing mails themselves.
     */
    @Inject
    PersistentCommandEnqueuer persistentCommandEnqueuer;
    /**
     * Starts forward, reply and reply-all compose screens for a single selected message id.
     */
    @Inject
    MailComposeStarter mailComposeStarter;

    /**
     * Supplies the list of allowed actions for each folder type and account. This list gates every
     * item in prepareMenu.
     */
    @Inject
    MailListActionProvider mailListActionProvider;

    /**
     * Gives access to the accounts and their settings.
     */
    @Inject
    Preferences preferences;

    /**
     * Receives all tracking events, either through callTracker or from the forward and reply
     * helpers.
     */
    @Inject
    MailModuleTracker trackerHelper;

    public ActionModeMenuActions() {
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * The menu must contain every item id used here, because the results of findItem are used
     * without null checks. Each item is shown only when its action is in the supported list and
     * the current selection state allows it.
     */
    public void prepareMenu(final MailSelectorInterface mailSelectorInterface,
                            final long accountId, final int folderType, final Menu menu) {
        List<MailListAction> listOfSupportedActions = mailListActionProvider.getListOfSupportedActions(
                folderType, accountId);

        // Folder types 4 and 1 are treated alike here: for both, the read toggle and move are
        // hidden regardless of the supported list.
        boolean isCombinedFolder = (folderType == 4)
                || (folderType == 1);

        menu.findItem(R.id.toggle_read).setVisible(!isCombinedFolder &&
                listOfSupportedActions.contains(MailListAction.READ));

        setVisibility(menu, !isCombinedFolder &&
                listOfSupportedActions.contains(MailListAction.MOVE), R.id.move);

        // Computed once and shared by the spam, not-spam and reply decisions, so all three see the
        // same selection state.
        boolean hasEverySelectionInSpamFolder = mailSelectorInterface.isEverySelectionInSpam();
        // If every selection is in spam folder, hide the spam button and show the not spam button.
        setSpamVisibility(accountId, menu, listOfSupportedActions, hasEverySelectionInSpamFolder);
        // Example: for folder type 6 with SPAM supported, not-spam is shown even if only some
        // selections are spam. If every selection is in spam, it is shown regardless of folder
        // type or the supported list.
        setNonSpamVisibility(menu, folderType, listOfSupportedActions, hasEverySelectionInSpamFolder);

        // False when zero or one mail is selected. Forward, reply and reply-all are only offered
        // when this is false.
        boolean multipleMailsSelected = mailSelectorInterface.getSelectedCount() > 1;

        setForwardVisibility(menu, folderType, listOfSupportedActions, multipleMailsSelected);
        setReplyPossibleVisibility(menu, folderType, listOfSupportedActions, hasEverySelectionInSpamFolder,
                multipleMailsSelected);
        // Runs after the visibility decisions and changes only the title and icon, leaving the
        // visibility set above in place.
        prepareReadUnreadToggleMenuItem(mailSelectorInterface, menu);

        // prepareStarMenuItem sets only the title, so when STAR is supported the item's visibility
        // is left as the menu already had it.
        if (listOfSupportedActions.contains(MailListAction.STAR)) {
            prepareStarMenuItem(mailSelectorInterface, menu);
        } else {
            menu.findItem(R.id.toggle_star).setVisible(false);
        }

        // Both select_all and deselect_all depend on SELECT_ALL. With a partial selection, both
        // are visible at the same time.
        menu.findItem(R.id.select_all)
                .setVisible(!mailSelectorInterface.allSelected()
                        && listOfSupportedActions.contains(MailListAction.SELECT_ALL));

        menu.findItem(R.id.deselect_all)
                .setVisible(!mailSelectorInterface.noneSelected()
                        && listOfSupportedActions.contains(MailListAction.SELECT_ALL));

    }

    /**
     * Reply and reply-all share one condition: at most one mail selected, not every selection in
     * spam, folder type other than 1, and REPLY supported.
     */
    private void setReplyPossibleVisibility(final Menu menu, final int folderType,
                                            final List<MailListAction> listOfSupportedActions,
                                            final boolean hasEverySelectionInSpamFolder,
                                            final boolean multipleMailsSelected) {
        boolean setReplyPossible = !multipleMailsSelected && !hasEverySelectionInSpamFolder
                && folderType != 1
                && listOfSupportedActions.contains(MailListAction.REPLY);
        setVisibility(menu, setReplyPossible, R.id.reply);
        setVisibility(menu, setReplyPossible, R.id.reply_all);
    }

    /**
     * Forward follows the same rule as reply but without the spam check, so an all-spam single
     * selection can still be forwarded.
     */
    private void setForwardVisibility(final Menu menu, final int folderType,
                                      final List<MailListAction> listOfSupportedActions, final boolean multipleMailsSelected) {
        setVisibility(menu, !multipleMailsSelected && folderType != 1
                && listOfSupportedActions.contains(MailListAction.FORWARD), R.id.forward);
    }

    /**
     * folderType is a long here; the int from prepareMenu widens, so 6L matches folder type 6.
     * Java binds && before ||, so the result is "every selection in spam" OR ("type 6" AND "SPAM
     * supported").
     */
    private void setNonSpamVisibility(final Menu menu, final long folderType,
                                      final List<MailListAction> listOfSupportedActions,
                                      final boolean hasEverySelectionInSpamFolder) {

        boolean isSpamFolder = folderType == 6L;
        setVisibility(menu, hasEverySelectionInSpamFolder || isSpamFolder && listOfSupportedActions.contains(MailListAction.SPAM), R.id.mark_as_not_spam);
    }

    /**
     * Shows mark-as-spam only when at least one selection lies outside spam, a spam folder is
     * configured, and SPAM is supported.
     */
    private void setSpamVisibility(final long accountId, final Menu menu, final List<MailListAction> listOfSupportedActions,
                                   final boolean hasEverySelectionInSpamFolder) {
        boolean visible = !hasEverySelectionInSpamFolder && isSpamFolderAvailable(accountId) && listOfSupportedActions.contains(MailListAction.SPAM);
        menu.findItem(R.id.mark_as_spam).setVisible(visible);
    }

    /**
     * Example: for account id -100 with three accounts, one of which has spam folder "-none-", the
     * loop returns false because the comparison ignores case. An empty account array returns true.
     * For any other id, an unknown account (null) returns false.
     */
    private boolean isSpamFolderAvailable(final long accountId) {
        boolean isMultiAccount = -100L == accountId;
        if (isMultiAccount) {
            final Account[] accounts = preferences.getAccounts();
            for (Account a : accounts) {
                if ("-NONE-".equalsIgnoreCase(a.getSpamFolderName())) {
                    return false;
                }
            }
            return true;
        }
        final Account a = preferences.getAccount(accountId);
        return a != null && !"-NONE-".equalsIgnoreCase(a.getSpamFolderName());
    }

    /**
     * Like the direct findItem calls, this expects the id to exist in the menu.
     */
    private void setVisibility(final Menu menu, final boolean visible, final int id) {
        menu.findItem(id).setVisible(visible);
    }

    /**
     * Example: if the selection is not all unread, the item offers "mark unread" with the unread
     * icon; otherwise it offers "mark read". The click handler passes the same negation to
     * toggleUnread, so the label and the action stay in step.
     */
    private void prepareReadUnreadToggleMenuItem(final MailSelectorInterface mailSelectorInterface, final Menu menu) {
        boolean markAsUnread = !mailSelectorInterface.isSelectionUnread();

        final MenuItem toggleReadItem = menu.findItem(R.id.toggle_read);

        toggleReadItem.setTitle(markAsUnread ? R.string.message_list_mark_unread_action
                : R.string.message_list_mark_read_action);

        @DrawableRes final int icon = markAsUnread ? R.drawable.ic_action_unread_vector
                : R.drawable.ic_action_read_vector;
        toggleReadItem.setIcon(icon);
    }

    /**
     * Follows the same pattern as the read toggle but sets a title only, with no icon. If the
     * selection is not starred, the item offers to star it, and the click handler passes the same
     * negated value to toggleStar.
     */
    private void prepareStarMenuItem(final MailSelectorInterface mailSelectorInterface, final Menu menu) {
        boolean markAsUnstarred = !mailSelectorInterface.isSelectionStarred();

        final MenuItem toggleStarItem = menu.findItem(R.id.toggle_star);

        @StringRes final int starTitle;
        if (markAsUnstarred) {
            starTitle = R.string.mark_as_starred;
        } else {
            starTitle = R.string.mark_as_not_starred;
        }

        toggleStarItem.setTitle(starTitle);
    }

    /**
     * Returns true for each item id it handles and false otherwise, so the caller can fall back to
     * other handling. folder is read only for the move item, where its id is passed to the folder
     * chooser.
     */
    public boolean onActionItemClicked(final MailListMenuActionHandler mailListMenuActionHandler,
                                   final MailSelectorInterface mailSelectorInterface, final long accountId,
                                   final Folder folder,
                                   final int folderType, final MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.select_all:
                // The selection changes first, and the action mode is refreshed afterwards so it
                // can reflect the new state.
                mailSelectorInterface.setAllSelected(true);
                mailListMenuActionHandler.refreshActionMode();
                callTracker(MailTrackerSections.MAILLIST_SELECT_ALL,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.deselect_all:
                deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);

                callTracker(MailTrackerSections.MAILLIST_DESELECT_ALL,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.forward:
                // Forward, reply and reply-all act only on a single selection. With several mails
                // selected nothing starts, but the selection is still cleared and the action mode
                // closed.
                forwardIfPossible(mailListMenuActionHandler.getActivity(), mailSelectorInterface,
                        accountId, folderType);
                deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
                processed = true;
                break;

            case R.id.reply_all:
                replyAllIfPossible(mailListMenuActionHandler.getActivity(), mailSelectorInterface,
                        accountId, folderType);
                deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
                processed = true;
                break;

            case R.id.reply:
                replyIfPossible(mailListMenuActionHandler.getActivity(), mailSelectorInterface,
                        accountId, folderType);
                deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
                processed = true;
                break;
            case R.id.mark_as_spam:
                // The toast's plural quantity is the selection count, read here before the
                // selection is cleared below.
                persistentCommandEnqueuer.setSpam(mailSelectorInterface.getSelectedIds(), true);

                Toast.makeText(context, mailListMenuActionHandler.getResources().getQuantityString(
                        R.plurals.messages_moved_toast, mailSelectorInterface.getSelectedCount()),
                        Toast.LENGTH_LONG).show();

                callTracker(MailTrackerSections.MAILLIST_MARK_AS_SPAM,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                // Unlike forward and reply, this clears the selection without closing the action
                // mode.
                mailSelectorInterface.setAllSelected(false);
                processed = true;
                break;
            case R.id.delete:
                // Deletion is left entirely to the selector, and tracking runs after it.
                mailSelectorInterface.deleteSelected();

                callTracker(MailTrackerSections.MAILLIST_DELETE,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.toggle_read:
                // Passes the negation of isSelectionUnread, matching the label chosen in
                // prepareReadUnreadToggleMenuItem.
                persistentCommandEnqueuer.toggleUnread(mailSelectorInterface.getSelectedIds(),
                        !mailSelectorInterface.isSelectionUnread());

                callTracker(MailTrackerSections.MAILLIST_TOGGLE_READ,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.toggle_star:
                persistentCommandEnqueuer.toggleStar(mailSelectorInterface.getSelectedIds(),
                        !mailSelectorInterface.isSelectionStarred());

                callTracker(MailTrackerSections.MAILLIST_TOGGLE_STAR,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.move:
                // Opens the chooser with the current folder's id, attached to the child fragment
                // manager under a fixed tag. The selection is left unchanged here.
                DialogFragment onsetFragment = ChooseFolderDialogFragment.newInstance(accountId,
                        folder.getFolderId());

                // show ChooseFolderDialogFragment
                onsetFragment.show(mailListMenuActionHandler.getChildFragmentManager(),
                        "ChooseFolderDialogFragment");

                callTracker(MailTrackerSections.MOVE_MAILS_CLICK_ACTION_LIST,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.mark_as_not_spam:
                // Mirrors mark-as-spam with false, but unlike that case it keeps the selection.
                persistentCommandEnqueuer.setSpam(mailSelectorInterface.getSelectedIds(), false);

                Toast.makeText(context, mailListMenuActionHandler.getResources().getQuantityString(
                        R.plurals.messages_moved_toast, mailSelectorInterface.getSelectedCount()),
                        Toast.LENGTH_LONG).show();

                callTracker(MailTrackerSections.MAILLIST_MARK_AS_NOT_SPAM,
                        accountId, folderType, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    /**
     * Used after forward and reply so that selection mode ends once the compose screen has been
     * handed the id.
     */
    private void deselectAllAndCloseActionMode(final MailListMenuActionHandler mailListMenuActionHandler,
                                               final MailSelectorInterface mailSelectorInterface) {
        mailSelectorInterface.setAllSelected(false);
        mailListMenuActionHandler.closeActionModeIfOpen(true);
    }

    /**
     * Reorders the arguments into trackMailAction's order: section, folder type, ids, account.
     */
    private void callTracker(final TrackerSection onSetSection, final long accountId, final int folderType, final Set<Long>
            selectedIds) {
        trackerHelper.trackMailAction(onSetSection, folderType, selectedIds, accountId);
    }

    /**
     * Search variant of onActionItemClicked. It refreshes and closes MailListActionMode, opens the
     * chooser through the activity's fragment manager, and reports folder type 15 throughout. It
     * shows no toasts and, after spam changes, leaves the selection untouched.
     */
    public boolean onSearchActionItemClicked(final FragmentActivity fragmentActivity,
                                             final MailSelectorInterface mailSelectorInterface,
                                             final MailListActionMode mailListActionMode,
                                             final long accountId, final MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.select_all:
                mailSelectorInterface.setAllSelected(true);
                mailListActionMode.refreshActionMode();
                callTracker(MailTrackerSections.MAILLIST_SELECT_ALL,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.deselect_all:
                mailSelectorInterface.setAllSelected(false);
                mailListActionMode.closeActionModeIfOpen(true);

                callTracker(MailTrackerSections.MAILLIST_DESELECT_ALL,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.forward:
                forwardIfPossible(fragmentActivity, mailSelectorInterface, accountId, 15);

                mailSelectorInterface.setAllSelected(false);
                mailListActionMode.closeActionModeIfOpen(true);
                processed = true;
                break;

            case R.id.reply_all:
                replyAllIfPossible(fragmentActivity, mailSelectorInterface, accountId, 15);

                mailSelectorInterface.setAllSelected(false);
                mailListActionMode.closeActionModeIfOpen(true);
                processed = true;
                break;

            case R.id.reply:
                replyIfPossible(fragmentActivity, mailSelectorInterface, accountId, 15);

                mailSelectorInterface.setAllSelected(false);
                mailListActionMode.closeActionModeIfOpen(true);
                processed = true;
                break;
            case R.id.mark_as_spam:
                persistentCommandEnqueuer.setSpam(mailSelectorInterface.getSelectedIds(), true);

                callTracker(MailTrackerSections.MAILLIST_MARK_AS_SPAM,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.delete:
                mailSelectorInterface.deleteSelected();

                callTracker(MailTrackerSections.MAILLIST_DELETE,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.toggle_read:
                persistentCommandEnqueuer.toggleUnread(mailSelectorInterface.getSelectedIds(),
                        !mailSelectorInterface.isSelectionUnread());

                callTracker(MailTrackerSections.MAILLIST_TOGGLE_READ,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.toggle_star:
                persistentCommandEnqueuer.toggleStar(mailSelectorInterface.getSelectedIds(),
                        !mailSelectorInterface.isSelectionStarred());

                callTracker(MailTrackerSections.MAILLIST_TOGGLE_STAR,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.move:
                // Passes -1L instead of a folder id, since this method receives no Folder.
                DialogFragment onsetFragment = ChooseFolderDialogFragment.newInstance(accountId, -1L);

                // show ChooseFolderDialogFragment
                onsetFragment.show(fragmentActivity.getSupportFragmentManager(), "ChooseFolderDialogFragment");

                callTracker(MailTrackerSections.MOVE_MAILS_CLICK_ACTION_LIST,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            case R.id.mark_as_not_spam:
                persistentCommandEnqueuer.setSpam(mailSelectorInterface.getSelectedIds(), false);

                callTracker(MailTrackerSections.MAILLIST_MARK_AS_NOT_SPAM,
                        accountId, 15, mailSelectorInterface.getSelectedIds());
                processed = true;
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    /**
     * Takes the first id from the selected set; with exactly one mail selected it is the only id,
     * so set ordering does not matter. The tracker event is sent only when compose is started.
     */
    private void forwardIfPossible(final FragmentActivity fragmentActivity,
                                   final MailSelectorInterface mailSelectorInterface,
                                   final long accountId, final int folderType) {
        if (mailSelectorInterface.getSelectedCount() == 1) {
            trackerHelper.trackMailAction(MailTrackerSections.MAILLIST_FORWARD,
                    folderType, mailSelectorInterface.getSelectedIds(), accountId);
            mailComposeStarter.startForwardMessage(
                    fragmentActivity,
                    mailSelectorInterface.getSelectedIds().iterator().next());
        }
    }

    /**
     * Same single-selection guard as forwardIfPossible, but starts reply-all.
     */
    private void replyAllIfPossible(final FragmentActivity fragmentActivity,
                                    final MailSelectorInterface mailSelectorInterface,
                                    final long accountId,
                                    final int folderType) {
        if (mailSelectorInterface.getSelectedCount() == 1) {
            trackerHelper.trackMailAction(MailTrackerSections.MAILLIST_REPLY_ALL,
                    folderType, mailSelectorInterface.getSelectedIds(), accountId);
            mailComposeStarter.startReplyAllMessage(
                    fragmentActivity,
                    mailSelectorInterface.getSelectedIds().iterator().next());
        }
    }

    /**
     * Same single-selection guard again, starting a plain reply.
     */
    private void replyIfPossible(final FragmentActivity fragmentActivity, final MailSelectorInterface mailSelectorInterface,
                                 final long accountId, final int folderType) {
        if (mailSelectorInterface.getSelectedCount() == 1) {
            trackerHelper.trackMailAction(MailTrackerSections.MAILLIST_REPLY,
                    folderType, mailSelectorInterface.getSelectedIds(), accountId);
            mailComposeStarter.startReplyMessage(
                    fragmentActivity,
                    mailSelectorInterface.getSelectedIds().iterator().next());
        }
    }
}
