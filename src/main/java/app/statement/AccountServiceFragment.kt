/*
 * Shows the account services as a three-column grid inside FundTransferMenuActivity and sets that
 * activity's title. Tapping a tile records its localized label and replaces the fragment container
 * with the matching screen. The tapped entry's service_type is passed in the arguments so that one
 * destination fragment can serve several services.
 */
package app.statement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardservices.CertificateDownloadFragment
import app.cardservices.ChequeRequisitionFragment
import app.core.AccountTypes as AppState
import app.listener.ItemClickListener
import app.ui.adapter.FeatureAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ModelFeatureList
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer

/**
 * Grid of the account services ("account_service" in FundTransferMenuActivity): statements,
 * account certificates and the cheque requests. A tap opens the screen with its service_type.
 */
class AccountServiceFragment : Fragment(), ItemClickListener {

    /** title, icon, service_type ("" for statements) */
    private val services = listOf(
        Triple("Statements", R.drawable.tr_ic_statement, ""),
        Triple("Account Certificates", R.drawable.ic_account_certificate, "acc_certificate"),
        Triple("New Cheque Book Request", R.drawable.ic_new_cheque_book, "new_cheque"),
        Triple("Stop Cheque Request", R.drawable.ic_stop_payment2, "stop_cheque"),
        Triple("Positive Pay Instruction", R.drawable.ic_positive_pay2, "positive_pay")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_service, container, false)
        (requireActivity() as FundTransferMenuActivity).setTitle(Localizer.localize("Account Services", requireContext()))
        val items = ArrayList<ModelFeatureList>()
        // Items are added in the same order as services, so grid position i maps back to
        // services[i] in onItemClick.
        for (s in services) items.add(ModelFeatureList(s.second, Localizer.localize(s.first, requireContext())))
        val adapter = FeatureAdapter(requireContext(), items)
        adapter.setItemClickListener(this)
        val grid = view.findViewById<RecyclerView>(R.id.rv_account_service)
        // Three columns, so the five services are laid out as a row of three and then a row of
        // two.
        grid.layoutManager = GridLayoutManager(requireContext(), 3)
        grid.adapter = adapter
        return view
    }

    override fun onItemClick(position: Int?, label: String?) {
        // A null position becomes -1, and getOrNull returns null for it, as it does for any
        // out-of-range index, so such taps are ignored.
        val service = services.getOrNull(position ?: -1) ?: return
        AppState.setOwnAccountLabel(Localizer.localize(service.first, requireContext()))
        // An empty service_type opens statements and "acc_certificate" opens certificates; the
        // three cheque services all share ChequeRequisitionFragment and differ only by
        // service_type.
        val fragment = when (service.third) {
            "" -> StatementFragment()
            "acc_certificate" -> CertificateDownloadFragment()
            else -> ChequeRequisitionFragment()
        }
        val bundle = Bundle()
        bundle.putString("service_type", service.third)
        fragment.arguments = bundle
        // addToBackStack lets the back button return to this grid instead of leaving the activity.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
    }
}
