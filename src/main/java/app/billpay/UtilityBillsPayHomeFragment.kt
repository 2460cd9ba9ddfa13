/*
 * Builds the bill-payment home screen from five grids of icon-and-label tiles, each backed by a
 * FeatureAdapter that reports clicks back to this fragment. onItemClick matches the clicked label
 * against the same localized strings used to build the tiles. It then stores a screen title in the
 * shared AccountTypes label and opens the matching payment fragment with a transfer_type argument.
 * Before the grids are built, a saved comeFrom preference can send the user straight to one of the
 * two card payment screens. The companion's billCategories list is shared with
 * EkPayCategoryFragment, which fills it and reads it.
 */
package app.billpay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import app.biller.BillerCategoryModel
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.fundtransfer.FundOwnOtherTransferFragment
import app.ui.adapter.FeatureAdapter
import app.listener.ItemClickListener
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ModelFeatureList
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import kotlinx.android.synthetic.main.fragment_utility_bills_pay_home.view.*

class UtilityBillsPayHomeFragment : Fragment(), ItemClickListener {
    // Assigned in onCreateView before setupGrids, which reads it through openComeFromScreen.
    // Reading it any earlier throws UninitializedPropertyAccessException.
    lateinit var storePreferenceClass: PreferenceStore
    // Each grid setup puts its adapter into a RecyclerView found in this view, so the view must be
    // inflated before setupGrids runs.
    lateinit var rootViews: View

    private fun setToolbarTitle(title: String) {
        (requireActivity() as FundTransferMenuActivity).setTitle(title)
    }

    // The match uses contains, so any stored value that holds a token counts, and the pbl token is
    // checked first. For example, a stored pbl_card_bill_payment opens CardBillPaymentFragment
    // with that same transfer type. Resetting comeFrom afterwards stops the redirect from firing
    // again when this view is rebuilt.
    private fun openComeFromScreen() {
        if (storePreferenceClass.getString("comeFrom").contains("pbl_card_bill_payment")) {
            AppState.setOwnAccountLabel("PBL Card Bill Payment")
            val fragment = CardBillPaymentFragment()
            openFragmentWithType(fragment, "pbl_card_bill_payment")
            storePreferenceClass.putString("comeFrom", "")
        } else if (storePreferenceClass.getString("comeFrom").contains("other_card_bill_payment")) {
            AppState.setOwnAccountLabel("Other Card Bill Payment")
            val fragment = FundOwnOtherTransferFragment()
            openFragmentWithType(fragment, "other_card_bill_payment")
            storePreferenceClass.putString("comeFrom", "")
        } else {
            return
        }
    }

    private fun setupGrids() {
        // The redirect runs before the grids are built. commit only schedules the transaction, so
        // the grid setup below still runs on this view.
        openComeFromScreen()
        setupUtilityGrid()
        setupEducationGrid()
        setupCardGrid()
        setupInsuranceGrid()
        setupVatGrid()
    }

    // Tiles are built by index from two parallel arrays. The loop runs over imageNames.indices, so
    // labels needs at least as many entries, and each label must equal a string that onItemClick
    // matches. Two tiles in three spans leave one empty column.
    private fun setupCardGrid() {
        val imageNames = intArrayOf(
            R.drawable.ic_prime_account_ft,
            R.drawable.ic_other_bank_ft
        )
        val labels = arrayOf(
            Localizer.localize("PBL Cards",requireContext()),
            Localizer.localize("Other Bank Cards",requireContext())
        )

        val imageResources = ArrayList<ModelFeatureList>()
        for (i in imageNames.indices) {
            imageResources.add(
                ModelFeatureList(
                    imageNames[i],
                    labels[i]
                )
            )
        }

        val layoutManager = GridLayoutManager(requireContext(), 3)

        val adapter = FeatureAdapter(requireContext(), imageResources)
        adapter.setItemClickListener(this)

        rootViews.rv_card_bill.adapter = adapter
        rootViews.rv_card_bill.layoutManager = layoutManager
    }

    // Holds a single tile; the trailing commas in both arrays add no entries.
    private fun setupInsuranceGrid() {
        val imageNames = intArrayOf(
            R.drawable.ic_met_life,
        )
        val labels = arrayOf(
            Localizer.localize("MetLife Payment",requireContext()),

        )

        val imageResources = ArrayList<ModelFeatureList>()
        for (i in imageNames.indices) {
            imageResources.add(
                ModelFeatureList(
                    imageNames[i],
                    labels[i]
                )
            )
        }

        val layoutManager = GridLayoutManager(requireContext(), 3)

        val adapter = FeatureAdapter(requireContext(), imageResources)
        adapter.setItemClickListener(this)

        rootViews.rv_insure.adapter = adapter
        rootViews.rv_insure.layoutManager = layoutManager
    }

    // All three tiles open TuitionFeeFragment, and only the transfer_type chosen in onItemClick
    // tells them apart.
    private fun setupEducationGrid() {
        val imageNames = intArrayOf(
            R.drawable.ic_bracu,
            R.drawable.ic_prime_asia,
            R.drawable.buet_icon_final,
        )
        val labels = arrayOf(
            Localizer.localize("BRACU",requireContext()),
            Localizer.localize("PrimeAsia",requireContext()),
            Localizer.localize("BUET",requireContext())
        )

        val imageResources = ArrayList<ModelFeatureList>()
        for (i in imageNames.indices) {
            imageResources.add(
                ModelFeatureList(
                    imageNames[i],
                    labels[i]
                )
            )
        }

        val layoutManager = GridLayoutManager(requireContext(), 3)

        val adapter = FeatureAdapter(requireContext(), imageResources)
        adapter.setItemClickListener(this)

        rootViews.rv_tution_fee.adapter = adapter
        rootViews.rv_tution_fee.layoutManager = layoutManager
    }

    // Four tiles in three spans wrap onto a second row that holds one tile.
    private fun setupUtilityGrid() {
        val imageNames = intArrayOf(
            R.drawable.ic_desco,
            R.drawable.ic_dpdc,
            R.drawable.ic_btcl,
            R.drawable.ic_ekpay,
        )
        val labels = arrayOf(
            Localizer.localize("DESCO",requireContext()),
            Localizer.localize("DPDC",requireContext()),
            Localizer.localize("BTCL",requireContext()),
            Localizer.localize("Ekpay",requireContext()),
        )

        val imageResources = ArrayList<ModelFeatureList>()
        for (i in imageNames.indices) {
            imageResources.add(
                ModelFeatureList(
                    imageNames[i],
                    labels[i]
                )
            )
        }

        val layoutManager = GridLayoutManager(requireContext(), 3)

        val adapter = FeatureAdapter(requireContext(), imageResources)
        adapter.setItemClickListener(this)

        rootViews.rv_utility_bills.adapter = adapter
        rootViews.rv_utility_bills.layoutManager = layoutManager
    }

    private fun setupVatGrid() {
        val imageNames = intArrayOf(
            R.drawable.ic_vat_logo,
        )
        val labels = arrayOf(
            Localizer.localize("VAT/CE Duty",requireContext()),

        )

        val imageResources = ArrayList<ModelFeatureList>()
        for (i in imageNames.indices) {
            imageResources.add(
                ModelFeatureList(
                    imageNames[i],
                    labels[i]
                )
            )
        }

        val layoutManager = GridLayoutManager(requireContext(), 3)

        val adapter = FeatureAdapter(requireContext(), imageResources)
        adapter.setItemClickListener(this)

        rootViews.rv_vat_tax.adapter = adapter
        rootViews.rv_vat_tax.layoutManager = layoutManager
    }

    // Several tiles share a fragment class, so the transfer_type string tells them apart. For
    // example, DescoDpdcBillsPayFragment receives either desco or dpdc. Arguments are set before
    // commit, and addToBackStack lets Back return to this screen.
    private fun openFragmentWithType(fragment: Fragment, transferType: String) {
        val bundle = Bundle()
        bundle.putString("transfer_type", transferType)
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
        fragment.arguments = bundle
        transaction.commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootViews = inflater.inflate(R.layout.fragment_utility_bills_pay_home, container, false)
        storePreferenceClass = PreferenceStore(context)
        setToolbarTitle(Localizer.localize("Bill Payments", requireContext()))
        setupGrids()
        return rootViews
    }

    // Localizer.localize runs again for each branch until one matches, and the first equal branch
    // wins. A label that matches none does nothing. The opened screen reads the title passed to
    // setOwnAccountLabel, as EkPayCategoryFragment does in onCreateView.
    override fun onItemClick(position: Int?, label: String?) {
        when (label) {
            Localizer.localize("MetLife Payment",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("MetLife Payment",requireContext()))
                openFragmentWithType(InsurancePaymentFragment(), "metlife")
            }
            Localizer.localize("DESCO",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("DESCO Bill Payment",requireContext()))
                openFragmentWithType(DescoDpdcBillsPayFragment(), "desco")
            }
            Localizer.localize("DPDC",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("DPDC Bill Payment",requireContext()))
                openFragmentWithType(DescoDpdcBillsPayFragment(), "dpdc")
            }
            Localizer.localize("BTCL",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("BTCL Bill payment",requireContext()))
                openFragmentWithType(BtclBillPayFragment(), "btcl")
            }
            Localizer.localize("Ekpay",requireContext()) -> {
                // Clearing the shared categories makes EkPayCategoryFragment request the biller
                // info again instead of showing the earlier list.
                billCategories.clear()
                AppState.setOwnAccountLabel(Localizer.localize("EKpay Payment",requireContext()))
                openFragmentWithType(EkPayCategoryFragment(), "ekpay_payment")
            }

            Localizer.localize("BRACU",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("BRAC University Payment",requireContext()))
                openFragmentWithType(TuitionFeeFragment(), "brac_payment")
            }

            Localizer.localize("PrimeAsia",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("PrimeAsia University Payment",requireContext()))
                openFragmentWithType(TuitionFeeFragment(), "prime_asia_payment")
            }

            Localizer.localize("BUET",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("BUET Payment",requireContext()))
                openFragmentWithType(TuitionFeeFragment(), "buet_payment")
            }

            Localizer.localize("PBL Cards",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("PBL Card Bill Payment",requireContext()))
                openFragmentWithType(CardBillPaymentFragment(), "pbl_card_bill_payment")
            }

            Localizer.localize("Other Bank Cards",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("Other Card Bill Payment",requireContext()))
                openFragmentWithType(FundOwnOtherTransferFragment(), "other_card_bill_payment")
            }

            Localizer.localize("VAT/CE Duty",requireContext()) -> {
                AppState.setOwnAccountLabel(Localizer.localize("VAT/TAX Bill Payment",requireContext()))
                openFragmentWithType(VatTaxFragment(), "vat_tax")
            }
        }
    }

    companion object {
        /**
         * Lives for the whole process and is not tied to any view. It is emptied here and in
         * fetchBillerInfo, and filled from the biller info response in EkPayCategoryFragment.
         */
        val billCategories = ArrayList<BillerCategoryModel>()
    }

}
