/*
 * Each UserAccountInfo in the given list becomes one row showing its account name, account number
 * and type name. Rows are inflated from item_account_list, and AccountViewHolder finds their three
 * TextViews once. Each bind then fills them from the account at that position. A tap reports that
 * row's account, but only when the constructor context implements AccountClickListener.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.AccountClickListener
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo

/**
 * The user's accounts as a list: name, number and type of each. A tap is passed to the context
 * when it is an AccountClickListener.
 */
class AccountListAdapter(
    private val context: Context,
    private val accounts: ArrayList<UserAccountInfo>
) : RecyclerView.Adapter<AccountListAdapter.AccountViewHolder>() {

    class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val accountName: TextView = view.findViewById(R.id.account_list_name)
        val accountNumber: TextView = view.findViewById(R.id.account_list_number)
        val accountType: TextView = view.findViewById(R.id.account_list_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder =
        AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_list, parent, false))

    /**
     * Each bind sets a fresh click listener, so a recycled row reports the account now at its
     * position, not the one it first showed.
     */
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = accounts[position]
        holder.accountName.text = account.accName
        holder.accountNumber.text = account.accountNo
        holder.accountType.text = account.accTypeName
        // The check is on the fixed constructor context, so either every row gets a listener or
        // none does; with none, taps do nothing.
        if (context is AccountClickListener) {
            holder.itemView.setOnClickListener { context.onAccountClick(account) }
        }
    }

    override fun getItemCount(): Int = accounts.size
}
