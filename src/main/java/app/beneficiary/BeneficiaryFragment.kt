/*
 * Picks a beneficiary kind, either from the argument or from a three-column grid built from the
 * kinds table, then shows add and list buttons for that kind. Each button stores a heading through
 * AppState.setOwnAccountLabel and replaces fragment_container with the next fragment, passing a
 * beneficiary_type argument. The add screen gets the kind's type string; the list-and-delete
 * screen gets the kind's fourth column instead. Grid positions follow the order of kinds, so one
 * index serves both the grid and onItemClick.
 */
package app.beneficiary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AccountTypes as AppState
import app.listener.ItemClickListener
import app.ui.adapter.FeatureAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ModelFeatureList
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

/**
 * Start of beneficiary management. The argument "beneficiary_type" names the kind of beneficiary;
 * "Menu" (or any unknown value) shows the kinds to pick from. For the chosen kind it offers adding
 * one (BeneficiaryAddFragment, NpsbBeneficiaryAddFragment or BillerBeneficiaryAddFragment) and
 * listing or deleting them (DeleteBeneficiaryFragment).
 */
class BeneficiaryFragment : Fragment(), ItemClickListener {

    /**
     * Set first in onCreateView; onItemClick finds its views through it, so it must exist before
     * any kind is chosen.
     */
    lateinit var rootView: View

    /** type, title, icon, and the trn_type the delete list loads by ("" = no list). */
    private val kinds = listOf(
        arrayOf("inner_bank", "Prime Bank", R.drawable.ic_prime_account_ft, "07"),
        arrayOf("other_bank", "Other Bank", R.drawable.ic_other_bank_ft, "08"),
        arrayOf("npsb", "NPSB", R.drawable.ic_other_bank_ft, "09"),
        arrayOf("bkash", "bkash", R.drawable.ic_bkash_ft, "11"),
        arrayOf("nagad", "Nagad", R.drawable.ic_nagad_ft, "15"),
        arrayOf("pbl_card_bill_payment", "PBL Card", R.drawable.tr_ic_card, "10"),
        arrayOf("other_card_bill_payment", "Other Bank Card", R.drawable.tr_ic_card, "other_card_bill_payment"),
        arrayOf("tuition_fee", "Tuition Fee", R.drawable.tr_ic_bill, ""),
        arrayOf("btcl", "BTCL", R.drawable.tr_ic_bill, ""),
        arrayOf("desco", "DESCO", R.drawable.tr_ic_bill, ""),
        arrayOf("dpdc", "DPDC", R.drawable.tr_ic_bill, "")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_beneficiary, container, false)
        // A missing argument and a stored null both fall back to "Menu", which matches no type, so
        // the grid is shown.
        val type = arguments?.getString("beneficiary_type", "Menu") ?: "Menu"
        val given = kinds.indexOfFirst { it[0] == type }
        if (given >= 0) {
            rootView.findViewById<RecyclerView>(R.id.beneficiary_recycler).visibility = View.GONE
            // With a known kind given, the grid is hidden and that kind's buttons appear at once;
            // for example "npsb" is index 2.
            onItemClick(given, null)
        } else {
            val items = ArrayList<ModelFeatureList>()
            for (kind in kinds) items.add(ModelFeatureList(kind[2] as Int, Localizer.localize(kind[1] as String, requireContext())))
            val adapter = FeatureAdapter(requireContext(), items)
            adapter.setItemClickListener(this)
            val grid = rootView.findViewById<RecyclerView>(R.id.beneficiary_recycler)
            grid.layoutManager = GridLayoutManager(requireContext(), 3)
            grid.adapter = adapter
        }
        return rootView
    }

    /** Shows the add and list buttons for the kind at this position. */
    override fun onItemClick(position: Int?, label: String?) {
        // A null position becomes -1, and getOrNull turns that, or any out-of-range index, into an
        // early return.
        val kind = kinds.getOrNull(position ?: -1) ?: return
        val type = kind[0] as String
        val title = Localizer.localize(kind[1] as String, requireContext())
        rootView.findViewById<NoushadCustomTextView>(R.id.txv_label_beneficiary).text = title
        rootView.findViewById<LinearLayout>(R.id.beneficiary).visibility = View.VISIBLE
        rootView.findViewById<NoushadCustomAppCompactButton>(R.id.toggle_add_beneficiary).setOnClickListener {
            AppState.setOwnAccountLabel(Localizer.localize("Add Beneficiary", requireContext()) + ": " + title)
            // Any type other than npsb and the four billers, such as inner_bank or bkash, uses the
            // generic add screen.
            val fragment = when (type) {
                "npsb" -> NpsbBeneficiaryAddFragment()
                "tuition_fee", "btcl", "desco", "dpdc" -> BillerBeneficiaryAddFragment()
                else -> BeneficiaryAddFragment()
            }
            open(fragment, type)
        }
        val listType = kind[3] as String
        val view = rootView.findViewById<NoushadCustomAppCompactButton>(R.id.toggle_view_beneficiary)
        // Kinds with an empty list type, such as btcl, hide the list button. Visibility is set on
        // every call because the same button serves every kind.
        view.visibility = if (listType.isEmpty()) View.GONE else View.VISIBLE
        view.setOnClickListener {
            AppState.setOwnAccountLabel(Localizer.localize("Beneficiaries", requireContext()) + ": " + title)
            open(DeleteBeneficiaryFragment(), listType)
        }
    }

    /**
     * Adding the transaction to the back stack lets Back return to this screen.
     */
    private fun open(fragment: Fragment, type: String) {
        val bundle = Bundle()
        bundle.putString("beneficiary_type", type)
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
    }
}
