/*
 * Builds the drawer's account list in code, as a vertical LinearLayout of text rows. The list is
 * rebuilt from scratch on every resume, and on update while the view exists. The rows are: an
 * all-accounts row when there are two or more accounts, one row per account, and an add-account
 * row when the argument asks for it. Choosing an account row passes that account, or null for all
 * accounts, to the account listener of the host's current main fragment, then closes the drawer.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.helper.Interactions
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R

class DrawerAccountListFragment : Fragment() {
    /**
     * This is set in onCreateView. showAccounts runs only from onResume, or from update once a
     * view exists.
     */
    private lateinit var list: LinearLayout
    /**
     * Starts at -333 and stays there until update is called. A row is bold only when its id equals
     * this value, and the all-accounts row only when it is -100.
     */
    private var selectedAccountId = -333L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { list = it }

    override fun onResume() {
        super.onResume()
        showAccounts()
    }

    fun update(accountId: Long) {
        selectedAccountId = accountId
        // Before the view exists, only the id is kept. The next onResume draws the list with it.
        if (view != null) showAccounts()
    }

    private fun showAccounts() {
        // The old rows are cleared first, so repeated calls do not duplicate rows.
        list.removeAllViews()
        val accounts = ComponentProvider.getApplicationComponent().preferences.accounts
        // with two or more accounts the first row chooses them all: no account, which the mail tab takes as the unified inbox (-100)
        if (accounts.size > 1) addRow(getString(R.string.drawer_all_accounts), selectedAccountId == -100L) { onAccountChosen(null) }
        // Each account row is bold when its id matches. The HostAccount built here lists MAIL only
        // and has no endpoint.
        accounts.forEach { account ->
            addRow(account.email, account.id == selectedAccountId) { onAccountChosen(HostAccount(account.uuid, account.email, listOf(Capability.MAIL))) }
        }
        // requireArguments throws unless the fragment was made through newInstance. The add row is
        // never bold, and after starting the flow it closes the drawer directly.
        if (requireArguments().getBoolean("show_add_account")) addRow(getString(R.string.settings_add_account), false) {
            Interactions.startCreateNewAccount(requireActivity(), Source.DRAWER, Intent(requireContext(), HostActivity::class.java))
            (activity as? HostActivityApi)?.closeDrawer()
        }
    }

    /** One row of the list, bold where it is the chosen one. */
    private fun addRow(title: String, chosen: Boolean, onClick: () -> Unit) {
        // 16 dp in pixels. At density 2.0 that is 32 px at the sides and 16 px above and below.
        val padding = (16 * resources.displayMetrics.density).toInt()
        list.addView(TextView(requireContext()).apply {
            text = title
            setPadding(padding, padding / 2, padding, padding / 2)
            setTypeface(null, if (chosen) Typeface.BOLD else Typeface.NORMAL)
            setOnClickListener { onClick() }
        })
    }

    private fun onAccountChosen(account: HostAccount?) {
        // Outside a HostActivityApi activity, a click does nothing.
        val host = activity as? HostActivityApi ?: return
        (host.currentMainFragment as? ModuleFragmentApi)?.accountEventListener?.onAccountSelected(account)
        host.closeDrawer()
    }

    companion object {
        @JvmStatic
        fun newInstance(showAddAccount: Boolean) =
            DrawerAccountListFragment().apply { arguments = bundleOf("show_add_account" to showAddAccount) }
    }
}
