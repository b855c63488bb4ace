/*
 * Lists the accounts in the settings, one row per account showing its email address, and passes
 * taps on a row and on its remove button to the listener with that row's account ids.
 */
package com.meltarix.portal.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R

class SettingsAccountAdapter(private val listener: Listener) : RecyclerView.Adapter<SettingsAccountAdapter.Holder>() {

    data class Item(val accountId: Long, val accountUuid: String, val email: String)

    interface Listener {
        fun onAccountClicked(accountUuid: String)
        fun onAccountRemoveClicked(accountId: Long, accountUuid: String, accountEmail: String)
    }

    private var items: List<Item> = emptyList()

    /**
     * Replaces the whole list and redraws every row, since no diff is computed.
     */
    fun setAccounts(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.settings_account_item, parent, false))

    /**
     * The click listeners are set again on each bind, so a recycled row reports the account it now
     * shows rather than the one it showed before.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.email.text = item.email
        holder.itemView.setOnClickListener { listener.onAccountClicked(item.accountUuid) }
        holder.remove.setOnClickListener { listener.onAccountRemoveClicked(item.accountId, item.accountUuid, item.email) }
    }

    /**
     * Looks up the address text and the remove button once for each row inflated from
     * settings_account_item.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val email: TextView = view.findViewById(R.id.settings_account_email)
        val remove: View = view.findViewById(R.id.settings_account_remove)
    }
}
