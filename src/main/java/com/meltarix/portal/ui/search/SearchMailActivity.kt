package com.meltarix.portal.ui.search

import android.content.Context
import android.content.Intent
import com.meltarix.portal.ui.preferences.SimplePreferenceActivity

class SearchMailActivity : SimplePreferenceActivity() {
    override fun text() = intent.getStringExtra(EXTRA_TITLE).orEmpty()

    companion object {
        private const val EXTRA_ACCOUNT_ID = "account_id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_MAIL_UIDS = "mail_uids"

        @JvmStatic
        fun newInstance(context: Context, accountId: Long): Intent =
            Intent(context, SearchMailActivity::class.java).putExtra(EXTRA_ACCOUNT_ID, accountId)

        @JvmStatic
        fun newInstance(context: Context, title: String, mailUids: List<String>, accountId: Long): Intent =
            newInstance(context, accountId).putExtra(EXTRA_TITLE, title).putStringArrayListExtra(EXTRA_MAIL_UIDS, ArrayList(mailUids))
    }
}
