/*
 * Adds folder selection by id and a factory on top of MailListFragmentNew.
 */
package com.meltarix.portal.ui.maillist.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.mail.maillist.view.MailListFragmentNew

class MailListFragment : MailListFragmentNew() {

    /**
     * Builds a Folder from the id with false as its second argument and calls the Folder overload.
     */
    fun onAccountFolderSelected(accountId: Long, folderId: Long) =
        onAccountFolderSelected(accountId, Folder.withFolderId(folderId, false))

    companion object {
        // Copies args into a new Bundle, so later changes to the caller's bundle don't reach the
        // fragment.
        @JvmStatic
        fun newInstance(args: Bundle): Fragment = MailListFragment().apply { arguments = Bundle(args) }
    }
}
