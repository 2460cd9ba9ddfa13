/*
 * Shows a three-column grid of seven transfer options and swaps in the matching transfer screen
 * when one is tapped. Each option sets a label on AppState, then calls replaceFragment, which
 * passes a transfer_type string to the chosen screen. onCreateView must assign rootView and
 * storePreferenceClass before the helpers run, because they read both. After the grid is built, a
 * stored "comeFrom" preference can open a transfer screen at once; the preference is cleared after
 * use. A separate add-beneficiary tap leaves for another activity and finishes the host.
 */
package app.fundtransfer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.listener.ItemClickListener
import app.ui.adapter.FeatureAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ModelFeatureList
import bd.com.primebank.pib.altitudemobile.ui.activity.BeneficiaryHomeActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer

class FundTransferHomeFragment : Fragment(), ItemClickListener {

    /**
     * Assigned in onCreateView; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    lateinit var storePreferenceClass: PreferenceStore
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_fund_transfer_home, container, false)
        storePreferenceClass = PreferenceStore(context)

        setToolbarTitle(Localizer.localize("Fund Transfer", requireContext()))
        // The grid is built before any automatic jump, so going back from that jump shows a ready
        // grid.
        setupTransferMethods()
        // Opens the transfer screen requested by the caller, if any
        openTransferFromArgs()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setToolbarTitle(title: String) {
        // Throws ClassCastException if this fragment is hosted by any other activity.
        val activity = requireActivity() as FundTransferMenuActivity
        activity.setTitle(title)
        // Hides the host top bar's notification icon; nothing here makes it visible again.
        val topBar = activity.findViewById<View>(R.id.top_bar)
        val imvNotifications = topBar.findViewById<ImageView>(R.id.imv_notification)
        imvNotifications.visibility = View.GONE
    }

    private fun setupTransferMethods() {
        // Prepare drawable icons for the transfer methods
        val imagePaths = intArrayOf(
            R.drawable.ic_own_account_ft,
            R.drawable.ic_prime_account_ft,
            R.drawable.ic_other_bank_ft,
            R.drawable.ic_bkash_ft,
            R.drawable.ic_nagad_ft,
            R.drawable.ic_cash_by_code,
            R.drawable.ic_welfare
        )

        val titleArray = arrayOf(
            Localizer.localize("Own A/C & Card", requireContext()),
            Localizer.localize("Prime Bank", requireContext()),
            Localizer.localize("Other bank", requireContext()),
            Localizer.localize("bkash", requireContext()),
            Localizer.localize("Nagad", requireContext()),
            Localizer.localize("Cash by Code", requireContext()),
            Localizer.localize("Donation", requireContext())
        )

        val transferMethods = ArrayList<ModelFeatureList>()
        // imagePaths and titleArray must keep the same length and order; a shorter titleArray
        // throws here, and a reorder mismatches icons, titles and the positions handled in
        // onItemClick.
        for (i in imagePaths.indices) {
            // Each item pairs the icon and title at the same index, so seven items with positions
            // 0 to 6.
            transferMethods.add(ModelFeatureList(imagePaths[i], titleArray[i]))
        }

        // Set up RecyclerView
        val accountFeatureItemAdapter = FeatureAdapter(requireContext(), transferMethods)
        accountFeatureItemAdapter.setItemClickListener(this)
        rootView.findViewById<RecyclerView>(R.id.transfer_methods).adapter =
            accountFeatureItemAdapter
        // With three columns, the seven items fill rows of 3, 3 and 1.
        rootView.findViewById<RecyclerView>(R.id.transfer_methods).layoutManager =
            GridLayoutManager(requireContext(), 3)
        rootView.findViewById<ConstraintLayout>(R.id.add_bene_layout).setOnClickListener(::onAddBeneficiaryClick)
    }

    private fun onAddBeneficiaryClick(view: View) {
        // The menu id is stored before the new activity starts, which presumably lets it read the
        // id. Finishing the host keeps back from returning to this screen.
        AppState.setHomeMenuId(R.id.beneficiary_menu)
        val intent = Intent(rootView.context, BeneficiaryHomeActivity::class.java)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Only position decides the screen; title is ignored. A null position, or one outside 0 to 6,
     * matches no branch and does nothing.
     */
    override fun onItemClick(position: Int?, title: String?) {
        val fragment: Fragment
        val transferType: String
        when (position) {
            0 -> {
                // Own A/C & Card
                AppState.setOwnAccountLabel(Localizer.localize("Own A/C & Card Transfer", requireContext()))
                // Positions 0 to 2 open the same fragment class and differ only in the
                // transfer_type they pass.
                fragment = FundOwnOtherTransferFragment()
                transferType = "own_acc"
                replaceFragment(fragment, transferType)
            }

            1 -> {
                // Prime Bank
                AppState.setOwnAccountLabel(Localizer.localize("Prime Bank Transfer", requireContext()))
                fragment = FundOwnOtherTransferFragment()
                transferType = "inner_bank"
                replaceFragment(fragment, transferType)
            }

            2 -> {
                // Other Bank
                AppState.setOwnAccountLabel(Localizer.localize("Other Bank Transfer", requireContext()))
                fragment = FundOwnOtherTransferFragment()
                transferType = "other_bank"
                replaceFragment(fragment, transferType)
            }

            3 -> {
                // bKash
                AppState.setOwnAccountLabel(Localizer.localize("bkash Transfer", requireContext()))
                // Positions 3 and 4 share MobileBankingTransferFragment and are told apart by
                // transfer_type alone.
                fragment = MobileBankingTransferFragment()
                transferType = "bkash"
                replaceFragment(fragment, transferType)
            }

            4 -> {
                // Nagad
                AppState.setOwnAccountLabel(Localizer.localize("Nagad Transfer", requireContext()))
                fragment = MobileBankingTransferFragment()
                transferType = "nagad"
                replaceFragment(fragment, transferType)
            }

            5 -> {
                // Cash by Code
                AppState.setOwnAccountLabel(Localizer.localize("Cash by Code", requireContext()))
                fragment = CashByCodeFragment()
                transferType = "cash_by_code"
                replaceFragment(fragment, transferType)
            }

            6 -> {
                // Donation
                AppState.setOwnAccountLabel(Localizer.localize("Donation", requireContext()))
                fragment = DonationFundTransferFragment()
                transferType = "donation"
                replaceFragment(fragment, transferType)
            }
        }
    }

    private fun openTransferFromArgs(){
        // Each branch is a substring test and the first match wins, so the order matters. For
        // example, a value containing both "inner_bank" and "nagad" opens the inner_bank screen. A
        // value containing "npsb" is sent to the other_bank screen.
        when { storePreferenceClass.getString("comeFrom").contains("inner_bank") -> {
            AppState.setOwnAccountLabel(Localizer.localize("Prime Bank Transfer", requireContext()))
                replaceFragment(FundOwnOtherTransferFragment(),"inner_bank")
            }
            storePreferenceClass.getString("comeFrom").contains("other_bank") -> {
                AppState.setOwnAccountLabel(Localizer.localize("Other Bank Transfer", requireContext()))
                replaceFragment(FundOwnOtherTransferFragment(),"other_bank")
            }
            storePreferenceClass.getString("comeFrom").contains("npsb") -> {
                AppState.setOwnAccountLabel(Localizer.localize("Other Bank Transfer", requireContext()))
                replaceFragment(FundOwnOtherTransferFragment(),"other_bank")
            }
            storePreferenceClass.getString("comeFrom").contains("other_bank") -> {
                AppState.setOwnAccountLabel(Localizer.localize("Other Bank Transfer", requireContext()))
                replaceFragment(FundOwnOtherTransferFragment(),"other_bank")
            }
            storePreferenceClass.getString("comeFrom").contains("bkash") -> {
                AppState.setOwnAccountLabel(Localizer.localize("bkash Transfer", requireContext()))
                replaceFragment(MobileBankingTransferFragment(),"bkash")
            }
            storePreferenceClass.getString("comeFrom").contains("nagad") -> {
                AppState.setOwnAccountLabel(Localizer.localize("Nagad Transfer", requireContext()))
                replaceFragment(MobileBankingTransferFragment(),"nagad")
            }
            else -> return
        }
        // This line is reached only after a branch has matched, because the else case returns
        // first and leaves the value untouched. Clearing it makes the jump happen once. Popping
        // back to this fragment runs onCreateView again, and without this it would reopen the
        // transfer screen.
        storePreferenceClass.putString("comeFrom","")
    }
    /**
     * Both onItemClick and openTransferFromArgs use this method. Its one argument, transfer_type,
     * is how each destination fragment knows which kind of transfer to run.
     */
    private fun replaceFragment(fragment: Fragment, transferType: String) {
        val bundle = Bundle()
        bundle.putString("transfer_type", transferType)
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The transaction is added to the back stack, so pressing back returns to this grid rather
        // than leaving the activity.
        transaction.replace(R.id.fragment_container, fragment).addToBackStack(null)
        // The arguments are set before commit, and commit is applied later. The new fragment
        // therefore has its bundle by the time it is attached.
        fragment.arguments = bundle
        transaction.commit()
    }

}
