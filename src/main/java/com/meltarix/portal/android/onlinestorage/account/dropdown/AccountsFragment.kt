package com.meltarix.portal.android.onlinestorage.account.dropdown

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

class AccountsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount?.loginName
        }

    companion object {
        fun newInstance(): Fragment = AccountsFragment()
    }
}
