/*
 * Shows the bill categories and billers for the ekpay module and opens a payment screen for the
 * chosen biller. onCreateView either sends an encrypted request to getBillerInfo or, when the
 * shared category list already has entries, builds the list at once. The response fills two lists
 * that outlive any one instance: billers in this companion and billCategories in
 * UtilityBillsPayHomeFragment. setupCategoryList passes both lists to CategoryAdapter. Its click
 * callback hands the biller's code, name and id to a new EkPayDynamicFragment.
 */
package app.billpay

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.DialogHelper
import app.biller.BillerCategoryInfo
import app.biller.BillerCategoryModel
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.http.EncryptedRequest
import app.ui.adapter.CategoryAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import kotlinx.android.synthetic.main.fragment_ek_pay_dynamic_category.view.*
import org.json.JSONObject

class EkPayCategoryFragment : Fragment() {
    private lateinit var rootView: View
    private var categoryAdapter: CategoryAdapter? = null
    private val handler = Handler()
    private val alertHelper = DialogHelper()

    /**
     * The cast assumes the host activity is FundTransferMenuActivity; any other host makes it
     * throw ClassCastException.
     */
    private fun setToolbarTitle(title: String) {
        (requireActivity() as FundTransferMenuActivity).setTitle(title)
    }


    private fun fetchBillerInfo(view: View) {
        val parameterNames: ArrayList<Pair<String, String>> = ArrayList()
        parameterNames.add(Pair("moduleName", "ekpay"))
        val url = AppConfig.getBaseUrl() + "api_bills_pay/getBillerInfo"

        // Both lists are cleared before the request, so the parsed response replaces entries from
        // an earlier load instead of adding to them.
        UtilityBillsPayHomeFragment.billCategories.clear()
        billers.clear()
        EncryptedRequest(requireContext(), url, parameterNames, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            }

            override fun onResponse(response: String?) {
                Log.e("billerInfo", response!!)
                val jsonObject = JSONObject(response)
                // getJSONArray and getString throw JSONException when a key is missing, so every
                // biller object must carry all five fields. Only the bill type's logo below is
                // read with optString, which does not throw.
                val billerInfoArray = jsonObject.getJSONArray("billerInfo")
                for (i in 0 until billerInfoArray.length()) {
                    val billerInfoObject = billerInfoArray.getJSONObject(i)
                    val billerId = billerInfoObject.getString("billerId")
                    val billerCode = billerInfoObject.getString("billerCode")
                    val billTypeCode = billerInfoObject.getString("billTypeCode")
                    val billerName = billerInfoObject.getString("billerName")
                    val logo = billerInfoObject.getString("logo")

                    billers.add(
                        BillerCategoryInfo(
                            billerId,
                            billerCode,
                            billTypeCode,
                            billerName,
                            logo
                        )
                    )
                }
                updateBillerCount(billers.size)

                // Bill-type objects use the key billTypecode, while the biller objects above use
                // billTypeCode. Each lookup must keep its own spelling to match the response.
                val billTypeInfoArray = jsonObject.getJSONArray("billTypeInfo")
                for (i in 0 until billTypeInfoArray.length()) {
                    val billTypeInfoObject = billTypeInfoArray.getJSONObject(i)
                    val billTypecode = billTypeInfoObject.getString("billTypecode")
                    val billTypeName = billTypeInfoObject.getString("billTypeName")
                    val moduleName = billTypeInfoObject.getString("moduleName")
                    val billTypeId = billTypeInfoObject.getString("billTypeId")
                    val logo = billTypeInfoObject.optString("logo")
                    val isActive = billTypeInfoObject.getString("isActive")
                    UtilityBillsPayHomeFragment.billCategories.add(
                        BillerCategoryModel(
                            billTypecode,
                            billTypeName,
                            moduleName,
                            billTypeId,
                            logo,
                            isActive
                        )
                    )
                }
                // The response can arrive after the fragment has left its activity. Building the
                // list then would fail in requireContext, so the list is built only while isAdded
                // is true.
                if (isAdded) setupCategoryList(view) else ReceiptDialogs.toggleProcessingDialog(view.context, true)
            }

            override fun onComplete() {
            }

            override fun onError(errorMessage: String?, errorCode: String?) {
                ReceiptDialogs.toggleProcessingDialog(view.context, true)
                alertHelper.showAlertDialog(context, "Attention!", errorMessage!!, false)
            }
        }, true, "billerRegisterInfo")
    }

    private fun setupCategoryList(view: View) {
        // The adapter gets the shared lists themselves, so later clears or reloads of those lists
        // change what it holds. The callback force-unwraps billerCode, billerName and billerId, so
        // a biller with any of them null throws.
        categoryAdapter = CategoryAdapter(requireContext(), logoCache, UtilityBillsPayHomeFragment.billCategories,
            billers) { billerInfo ->
            openBillPayment(EkPayDynamicFragment(), billerInfo.billerCode!!, billerInfo.billerName!!, billerInfo.billerId!!)
        }
        view.categoryRecyclerView.adapter = categoryAdapter
        view.categoryRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun openBillPayment(
        fragment: Fragment,
        billerCode: String,
        billerName: String,
        billerId: String
    ) {
        val bundle = Bundle()
        bundle.putString("biller_id", billerId)
        bundle.putString("biller_code", billerCode)
        bundle.putString("biller_name", billerName)
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
        // The arguments are set before commit, so they are in place when the transaction runs and
        // the new fragment is created.
        fragment.arguments = bundle
        transaction.commit()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_ek_pay_dynamic_category, container, false)

        // The title comes from the shared label that UtilityBillsPayHomeFragment sets just before
        // it opens this screen.
        setToolbarTitle(AppState.ownAccountLabel)
        // Opening from the home grid clears billCategories first, so that path always reaches
        // fetchBillerInfo. The cached branch runs when the view is rebuilt while categories are
        // still loaded, such as on return from the back stack.
        if (UtilityBillsPayHomeFragment.billCategories.size == 0) {
            fetchBillerInfo(rootView)
        } else {
            setupCategoryList(rootView)
        }

        return rootView
    }

    // Biller lists are shared between instances, so the request only runs while they are empty.
    companion object {
        /**
         * Every CategoryAdapter this class creates gets the same logoCache, and nothing here
         * clears it, so bitmaps stay cached across instances.
         */
        private val logoCache = HashMap<BillerCategoryInfo, Bitmap>()
        private val billers = ArrayList<BillerCategoryInfo>()
        private var billerCount = 0

        fun updateBillerCount(total: Int) {
            billerCount = total
        }
    }
}
