/*
 * Shows a three-column grid of six service tiles and sends a tap on one to the matching screen.
 * onCreateView first sets the host activity's title, then builds the grid and registers this
 * fragment as the adapter's click listener, so onItemClick receives the tapped position. Positions
 * 0 to 4 store a localized label in AppState and pass a new fragment plus a service-type string to
 * showFragment. showFragment swaps that fragment into the activity's container and adds the step
 * to the back stack. Position 5 opens a web page instead, and the icons, titles and when branches
 * must stay in the same order.
 */
package app.cardservices

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AccountTypes as AppState
import app.listener.ItemClickListener
import app.res.ResourceIds
import app.ui.adapter.FeatureAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ModelFeatureList
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer

class ServiceRequestFragment : Fragment(), ItemClickListener {

    /**
     * Emptied in onDestroyView so its entries do not outlive the fragment's view.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_service_request_home,
            container, false
        )
        // Runs before the grid is built; requireContext is valid here because onCreateView only
        // runs while the fragment is attached.
        openTransferMenu(Localizer.localize("Service Request", requireContext()))
        setupServiceGrid(view)

        return view.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    fun clearViewCache() {
        viewCache.clear()
    }
    private fun openTransferMenu(title: String?) {
        val activity = requireActivity()
        // The host must be a FundTransferMenuActivity; with any other host this cast throws
        // ClassCastException.
        val menuActivity = activity as FundTransferMenuActivity
        menuActivity.setTitle(title)
    }
    private fun setupServiceGrid(view: View) {
        // Icons and titles are paired by index, so both arrays need the same length and order; an
        // icons array longer than titles would throw ArrayIndexOutOfBoundsException at titles[i].
        val icons = intArrayOf(
            R.drawable.ic_card_service,
            R.drawable.ic_account_certificate,
            R.drawable.ic_new_cheque_book,
            R.drawable.ic_stop_payment2,
            R.drawable.ic_positive_pay2,
            R.drawable.ic_psr
        )
        val titles = arrayOf(
            Localizer.localize("Card Services", requireContext()),
            Localizer.localize("Account Certificates", requireContext()),
            Localizer.localize("New Cheque Book Request", requireContext()),
            Localizer.localize("Stop Cheque Request", requireContext()),
            Localizer.localize("Positive Pay Instruction", requireContext()),
            Localizer.localize("PSR", requireContext())
        )
        val dataList: ArrayList<ModelFeatureList> = ArrayList()
        for (i in icons.indices) {
            dataList.add(ModelFeatureList(icons[i], titles[i]))
        }
        val adapter = FeatureAdapter(requireContext(), dataList)
        // Taps on a tile call back into onItemClick on this fragment.
        adapter.itemClick = this
        view.findViewById<RecyclerView>(ResourceIds.rv_service_request).adapter = adapter
        // Three columns, so the six tiles form two rows.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        view.findViewById<RecyclerView>(ResourceIds.rv_service_request).layoutManager = layoutManager
    }

    /**
     * position is the tapped index, matching the icons and titles arrays; null or any value
     * outside 0 to 5 falls to else and does nothing.
     */
    override fun onItemClick(position: Int?, title: String?) {
        val fragment: Fragment
        val serviceType: String
        when (position) {

            0 -> {
                AppState.setOwnAccountLabel(Localizer.localize("Card Services", requireContext()))
                fragment = CardServicesFragment()
                serviceType = "card_services"
            }

            1 -> {
                AppState.setOwnAccountLabel(
                    Localizer.localize("Account Certificates", requireContext())
                )
                fragment = CertificateDownloadFragment()
                serviceType = "acc_certificate"
            }

            // Positions 2, 3 and 4 all open ChequeRequisitionFragment, and only the serviceType
            // string in its arguments tells them apart; a tap on index 3, for example, sends
            // "stop_cheque".
            2 -> {
                AppState.setOwnAccountLabel(Localizer.localize("New Cheque Book Request"))
                fragment = ChequeRequisitionFragment()
                serviceType = "new_cheque"
            }

            3 -> {
                AppState.setOwnAccountLabel(
                    Localizer.localize("Stop Cheque Request", requireContext())
                )
                fragment = ChequeRequisitionFragment()
                serviceType = "stop_cheque"
            }

            4 -> {
                AppState.setOwnAccountLabel(
                    Localizer.localize("Positive Pay Instruction", requireContext())
                )
                fragment = ChequeRequisitionFragment()
                serviceType = "positive_pay"
            }

            5 -> {
                // The PSR tile hands its page to an external viewer through ACTION_VIEW and
                // returns early, so no fragment transaction is made.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://services.example/psr/")
                    )
                )
                return
            }

            else -> return
        }
        showFragment(fragment, serviceType)
    }

    private fun showFragment(fragment: Fragment, serviceType: String) {
        val bundle = Bundle()
        bundle.putString("service_type", serviceType)
        val manager: FragmentManager = requireActivity().supportFragmentManager
        // addToBackStack(null) lets the back button return to this grid.
        val transaction = manager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                fragment
            )
            .addToBackStack(null)
        // Arguments are set before commit, so the new fragment can read service_type from its
        // arguments as soon as it is created.
        fragment.arguments = bundle
        transaction.commit()
    }
}
