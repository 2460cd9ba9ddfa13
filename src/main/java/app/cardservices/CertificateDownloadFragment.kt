/*
 * Lets the user pick one of their accounts and a certificate type, asks the server for that
 * certificate as a PDF, saves it to the public Downloads folder and shows it in a full-screen
 * viewer. The account spinner drives everything: choosing an account fills the account fields and
 * rebuilds the certificate spinner from the list that fits the account type and currency. The
 * chosen certificate type decides whether an issue date or a From/To year pair is shown, and that
 * visibility later decides which date value is sent. A response flows through Base64 decoding, a
 * timestamped file on disk and a dialog whose Cancel deletes that file and whose Download keeps it
 * and leaves the screen.
 */
package app.cardservices

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.AccountRegistry as CommonSpinner
import app.core.ReceiptDialogs
import app.core.UserSession
import app.http.EncryptedRequest
import app.net.NetworkHelper

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import com.github.barteksc.pdfviewer.PDFView
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import org.json.JSONObject

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

class CertificateDownloadFragment : Fragment() {
    lateinit var progressHelper: NetworkHelper
    private lateinit var roots: View
    /**
     * Single list that every certificate-type builder clears and refills in place, so the
     * certificate spinner's positions always match this list's indexes, with index 0 as the prompt
     * row.
     */
    private val options: ArrayList<LabelValuePair> = ArrayList()
    /**
     * Title of the chosen certificate type, sent as certificateType; stays as it was when the
     * prompt row is picked.
     */
    var certificateType = ""
    /**
     * Issue date in yyyyMMdd form, set by the issue date picker and sent only while the issue date
     * field is visible.
     */
    var postDate=""
    /**
     * Tax year bounds set by the year pickers; requestCertificate joins them with a hyphen when
     * the year row is in use.
     */
    var fromYear=""
    var toYear=""
    var accountTypeCode = ""
    var accType = ""
    var accTypeName = ""
    var accId = ""
    var accountType = ""
    var accCurrency = ""
    var accHolderName = ""
    var branchCode = ""
    /**
     * The account fields above are filled from the entry at the selected position of the account
     * spinner.
     */
    var accountNumber = ""
    private var accBranchId = ""
    private var branchName = ""
    private var accountName = ""

    private val alertHelper = DialogHelper()

    /**
     * Hides the From/To year row at start, so only a tax certificate choice brings it back.
     */
    private fun hideYearLayout(){
        roots.findViewById<LinearLayout>(R.id.yearLayout).visibility = View.GONE
    }
    /**
     * Refills the shared options list with the prompt row plus the two loan certificate types and
     * returns that same list.
     */
    private fun loanCertificateTypes(): ArrayList<LabelValuePair> {
        options.clear()
        options.add(LabelValuePair("select", Localizer.localize("Please select a certificate type")))
        options.add(LabelValuePair("LOAN_OUTSTANDING","Loan Outstanding Certificate"))
        options.add(LabelValuePair("NO_OVERDUE","No Overdue Certificate"))

        return options
    }

    /**
     * Builds the form fields from the current selections and sends them through EncryptedRequest;
     * only validated input reaches here, through the Download button.
     */
    private fun requestCertificate(){
        val url  = AppConfig.endpoints.apiUrl() + "info_pull/get_account_certificate"
        val postData = ArrayList<Pair<String, String>>()
        postData.add(Pair("acc_id", accId))
        postData.add(Pair("certificateType", certificateType))
        // The issue date field is visible for every type except ACCOUNT_TAX, so its visibility
        // tells which value applies: the picked date, or the two years joined with a hyphen into
        // one string.
        val dateRange = if (requireView().findViewById<NoushadCustomEditText>(R.id.edt_issue_date).visibility == View.VISIBLE) {
           postDate
        } else {
            "$fromYear-$toYear"
        }
        postData.add(Pair("certificateDateRange", dateRange))
        postData.add(Pair("accountNumber", accountNumber))
        postData.add(Pair("collection_method", "collectionMethod"))
        postData.add(Pair("branchCode", branchCode))
        // The customer id comes from the first entry of the session's general info list, which
        // must hold a UserGeneralInfo.
        val customerId = (UserSession.getGeneralInfoList().get(0) as UserGeneralInfo).cfId
        postData.add(Pair("customerId", customerId))
        // onStart and onComplete call togglePageLoader with opposite flags around the request;
        // onError shows the error text in an alert.
        EncryptedRequest(requireContext(),url,postData, object : EncryptedRequest.ServiceCallback{
            override fun onError(error: String?, details: String?) {
                alertHelper.showAlertDialog(context,"Attention!",error!!,false)
            }
            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(roots.context, true)
            }
            override fun onResponse(response: String?) {
                // The response may arrive after the fragment has left its activity, when
                // requireContext and the view lookups below would fail, so it is dropped.
                if (!isAdded) return
                Log.e("certificateResponse",response.toString())
                val jsonObject = JSONObject(response)
                val dataJson = jsonObject.getJSONObject("DATA")
                // Only a DATA object holding data with a fileContents string leads to a saved
                // file; any other response shape is ignored without a message.
                if (dataJson.has("data")) {
                    val fileContent = dataJson.getJSONObject("data").getString("fileContents")
                    // The visible label of the chosen certificate type becomes the start of the
                    // saved file name.
                    val cerHeader = roots.findViewById<SearchableSpinner>(R.id.spinner_certificate_type).selectedItem.toString()
                    saveCertificate(fileContent,cerHeader)

                }
            }
            override fun onStart() {
                ReceiptDialogs.togglePageLoader(context ?: return, false)
            }
        })

    }

    /**
     * Opens a full-screen dialog that shows the PDF saved under the given name in Downloads; the
     * name must be the one saveCertificate used, without the .pdf suffix.
     */
    private fun showPdfDialog(certificateName: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.certificate_view_dialog)
        // Not cancelable, so the dialog can only be closed through its Download or Cancel buttons,
        // each with its own effect on the file.
        dialog.setCancelable(false)
        val pdfView = dialog.findViewById<PDFView>(R.id.pdfViewer)
        val btnDownload = dialog.findViewById<NoushadCustomAppCompactButton>(R.id.btn_download)
        val btnCancel = dialog.findViewById<NoushadCustomAppCompactButton>(R.id.btn_cancel)
        // Rebuilds the same path saveCertificate wrote to, by adding .pdf to the given name.
        val pdfPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "$certificateName.pdf")
        pdfPath.absolutePath
        // Download keeps the file and shows the success message, whose callback leaves this
        // screen.
        btnDownload.setOnClickListener(View.OnClickListener {
            showDownloadSuccess()
            dialog.dismiss()
        })
        // Check if the file exists
        if (pdfPath.exists()) {
            pdfView.fromFile(pdfPath)
                .enableSwipe(true)
                .enableDoubletap(true)
                .enableAntialiasing(true)
                .spacing(10)
                .load()
        } else {
            println("PDF file not found")
        }
        // Set dialog to cover the full screen
        val width: Int = requireContext().getResources().getDisplayMetrics().widthPixels * 1
        val height: Int = requireContext().getResources().getDisplayMetrics().heightPixels * 1
        dialog.getWindow()!!.setLayout(width, height)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Cancel removes the saved PDF from Downloads before closing, so a declined certificate
        // leaves no file behind.
        btnCancel.setOnClickListener(View.OnClickListener {
            val filePath =  pdfPath.absolutePath
            deleteFile(filePath)
            dialog.dismiss()
        })
        dialog.show()

    }

    /**
     * Asks for the storage write permission only when it is not yet granted; the screen carries on
     * being set up without waiting for the answer.
     */
    private fun requestStoragePermission() {
        val permission = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    /**
     * Returns false when the file does not exist, otherwise the result of deleting it.
     */
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        return if (file.exists()) {
            file.delete()
        } else {
           false
        }
    }
    /**
     * Position 0 in either spinner is the prompt row, so an account or a certificate type left
     * unchosen shows a toast and stops the request.
     */
    private fun validateInputs(): Boolean {
        return if (roots.findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition == 0 ||
            roots.findViewById<SearchableSpinner>(R.id.spinner_certificate_type).selectedItemPosition == 0){
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            false
        }else{
            true
        }

    }



    /**
     * Shows each pair's value in the spinner and, on a pick, reads the pair at the same index from
     * the list passed in, which is the shared options list.
     */
    private fun setupCertificateSpinner(rootView: View, options: ArrayList<LabelValuePair>) {
        rootView.findViewById<SearchableSpinner>(R.id.spinner_certificate_type).adapter =
            ArrayAdapter<String>(
                requireContext(),
                R.layout.custom_spinner,
                options.map { it.value }
            )
        rootView.findViewById<SearchableSpinner>(R.id.spinner_certificate_type).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is the prompt row, which changes no state.
                    if (position!=0) {
                        Log.e("certificateType",options[position].title.toString())
                        certificateType = options[position].title.toString()
                        // A tax certificate needs a year range instead of a single date, so the
                        // date field is hidden, the year row is shown and the label becomes Tax
                        // Year; every other type reverses this.
                        if (options[position].title.contains("ACCOUNT_TAX")){
                            rootView.findViewById<NoushadCustomEditText>(R.id.edt_issue_date).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.yearLayout).visibility = View.VISIBLE
                            rootView.findViewById<NoushadCustomTextView>(R.id.txtv_issue_date_lbl).text = Localizer.localize("Tax Year")

                        }else{
                            rootView.findViewById<NoushadCustomEditText>(R.id.edt_issue_date).visibility = View.VISIBLE
                            rootView.findViewById<LinearLayout>(R.id.yearLayout).visibility = View.GONE
                            rootView.findViewById<NoushadCustomTextView>(R.id.txtv_issue_date_lbl).text = Localizer.localize("Issue Date")
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Fills the account spinner from the account registry and, on each pick, copies that account's
     * details and chooses which certificate types to offer.
     */
    private fun setupAccountSpinner(rootView: View) {
        rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).adapter =
            CommonSpinner.buildAccountSpinner(requireActivity(), true, AppState.accountForCertificateType, "")
        rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (position != 0) {
                        // The spinner position indexes the registry's accountNumberList directly,
                        // so that list must line up with the adapter built above.
                        accountNumber = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accountNo
                        accountTypeCode = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accountTypeCode
                        accId = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accId
                        accountType = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accountType
                        accCurrency = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accCurrency
                        accType = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accType
                        accTypeName = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accTypeName
                        accHolderName = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accName
                        branchCode = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accBranchCode
                        Log.e("accType,currency", "$accType---$accCurrency")

                        rootView.findViewById<NoushadCustomTextView>(R.id.accHolderName).text = accHolderName
                        rootView.findViewById<NoushadCustomTextView>(R.id.branchName).text = (CommonSpinner.accountNumberList.get(position) as UserAccountInfo).accBranchName
                        rootView.findViewById<LinearLayout>(R.id.acc_holder_layout).visibility = View.VISIBLE
                        // Offer the certificate types that fit the account type and currency
                        when {
                            // Matching ignores case: a CASA account in BDT gets the three CASA
                            // types, including the tax certificate; a CASA account in any other
                            // currency gets only the currency-wise balance type.
                            accType.equals("casa", ignoreCase = true) && accCurrency.equals("bdt", ignoreCase = true) -> {
                                setupCertificateSpinner(rootView, casaCertificateTypes())
                            }
                            accType.equals("casa", ignoreCase = true) && !accCurrency.equals("bdt", ignoreCase = true) -> {
                                setupCertificateSpinner(rootView, currencyWiseCertificateTypes())
                            }
                            (accType.equals("SCHEME", ignoreCase = true) || accType.equals("FDR", ignoreCase = true)) && accCurrency.equals("bdt", ignoreCase = true) -> {
                                setupCertificateSpinner(rootView, schemeCertificateTypes())
                            }
                            accType.equals("loan", ignoreCase = true) && accCurrency.equals("bdt", ignoreCase = true) -> {
                                setupCertificateSpinner(rootView, loanCertificateTypes())
                            }
                            else -> {
                                // Any other account type or currency, such as a loan in a foreign
                                // currency, gets only the prompt row, and the previous certificate
                                // type is cleared so it cannot be sent.
                                options.clear()
                                options.add(LabelValuePair("select", Localizer.localize("Please select a certificate type")))
                                certificateType = ""
                                setupCertificateSpinner(rootView, options)
                            }
                        }
                    }else{
                    // Choosing the prompt row hides the account holder details.
                    rootView.findViewById<LinearLayout>(R.id.acc_holder_layout).visibility = View.GONE
                }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Each year field opens a year picker when tapped; the picked year is both shown in the field
     * and kept for the request.
     */
    private fun setupYearPickers() {
        // Set the click listeners for the year editors

        roots.findViewById<NoushadCustomEditText>(R.id.edt_from_year).setOnClickListener {


            ReceiptDialogs.showYearPicker(requireContext()) { it ->
                Log.e("selectedYear",it)
                roots.findViewById<NoushadCustomEditText>(R.id.edt_from_year).setText(it)
                fromYear = it
            }


        }
        roots.findViewById<NoushadCustomEditText>(R.id.edt_to_year).setOnClickListener {
            ReceiptDialogs.showYearPicker(requireContext()) { it ->
                Log.e("selectedYear",it)
                roots.findViewById<NoushadCustomEditText>(R.id.edt_to_year).setText(it)
                toYear = it
            }
        }
    }

    /**
     * Leaves this screen by popping the activity's fragment back stack.
     */
    private fun popBackStack(){
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.popBackStack()
    }
    /**
     * Decodes the Base64 text into PDF bytes, writes them to Downloads and then opens the viewer
     * on the new file.
     */
    private fun saveCertificate(fileContents: String,certificateName:String) {
        val pdfBytes = Base64.decode(fileContents, Base64.DEFAULT)
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val currentDate = Calendar.getInstance().time
        // Define a custom format for date and time
        val dateFormat = SimpleDateFormat("yyyyMMddHHmm")
        // The name is the certificate label followed directly by twelve digits of year, month,
        // day, hour and minute, so each save within a different minute gets its own file.
        val fileName = certificateName.plus(dateFormat.format(currentDate))
        val file = File(downloadDir, "$fileName.pdf")
        try {
            // Creates the Downloads folder when it is missing so the stream below can open the
            // file.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            // use closes the stream even when the write throws.
            FileOutputStream(file).use { fos ->
                fos.write(pdfBytes)
            }
            // The viewer opens only after the bytes are on disk, since it loads the file from its
            // path.
            showPdfDialog(fileName)
            println("PDF file saved successfully at ${file.absolutePath}")
        } catch (e: IOException) {
            // A failed write shows a toast and no viewer.
            e.printStackTrace()
            Toast.makeText(requireContext(), "Certificate could not be saved", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Refills the shared list with the prompt row and the CASA certificate types, the only list
     * that holds ACCOUNT_TAX.
     */
    private fun casaCertificateTypes(): ArrayList<LabelValuePair> {
        options.clear()
            options.add(LabelValuePair("select", Localizer.localize("Please select a certificate type")))
            options.add(LabelValuePair("CUSTOMER_ACC_CERTIFICATE","Customer Balance Certificate"))
            options.add(LabelValuePair("BALANCE_ACCOUNT_WISE","Account Balance Certificate"))
            options.add(LabelValuePair("ACCOUNT_TAX","Account Tax Certificate"))
        return options
    }

    /**
     * Refills the shared list with the prompt row and the single currency-wise balance type used
     * for non-BDT CASA accounts.
     */
    private fun currencyWiseCertificateTypes(): ArrayList<LabelValuePair> {
        options.clear()
      options.add(LabelValuePair("select", Localizer.localize("Please select a certificate type")))
      options.add(LabelValuePair("CURRENCY_WISE_ACC_BAL","Currency-Wise Balance Certificate"))
        return options
    }

    /**
     * Same as the CASA list without the tax certificate, used for BDT scheme and FDR accounts.
     */
    private fun schemeCertificateTypes(): ArrayList<LabelValuePair> {
        options.clear()
            options.add(LabelValuePair("select", Localizer.localize("Please select a certificate type")))
            options.add(LabelValuePair("CUSTOMER_ACC_CERTIFICATE","Customer Balance Certificate"))
            options.add(LabelValuePair("BALANCE_ACCOUNT_WISE","Account Balance Certificate"))
        return options
    }


    /**
     * Casts the host activity to FundTransferMenuActivity, so this fragment must be hosted by that
     * activity.
     */
    private fun navigateToMenu(type: String) {
        (requireActivity() as FundTransferMenuActivity).setTitle(type)
    }

    /**
     * A tap sends the request only after both spinners hold a real choice.
     */
    private fun setupDownloadButton() {
        roots.findViewById<NoushadCustomAppCompactButton>(R.id.btn_download).setOnClickListener {
            if (validateInputs()){
                requestCertificate()
            }
        }
    }

    /**
     * The picker hands back two forms of the date: one for display in the field and one in
     * yyyyMMdd for the request.
     */
    private fun setupIssueDatePicker() {
        // Set the click listener for the date editor
        roots.findViewById<NoushadCustomEditText>(R.id.edt_issue_date).setOnClickListener {
            AppHelper.pickDate(requireContext(),"yyyyMMdd","dd-MMM-yyyy",{ postDate,showDate ->
                roots.findViewById<NoushadCustomEditText>(R.id.edt_issue_date).setText(showDate)
                // The lambda's postDate parameter shadows the field, so this is needed to store
                // into the field.
                this.postDate = postDate
            })

        }
    }

    /**
     * Shows the success message with the chosen certificate label; its callback pops the back
     * stack, which ends this screen.
     */
    private fun showDownloadSuccess() {
        ReceiptDialogs.showSuccessMessage(
            requireContext(),
            "Your certificate has been download\nPlease check your download folder",
            roots.findViewById<SearchableSpinner>(R.id.spinner_certificate_type).selectedItem.toString(),
            object: ReceiptDialogs.OtpCallback {
                override fun onResult(callBackForConfirmOrSuccess: String) {
                    popBackStack()
                }
            },"certificate","")
    }
    /**
     * Creates the network helper and sets the activity title; the context check skips the title
     * when none is attached.
     */
    private fun initialize() {
        progressHelper = NetworkHelper(requireContext())
        if (context != null) navigateToMenu(AppState.ownAccountLabel)
    }
    /**
     * roots must be inflated first, since every setup step after it looks up views through roots.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        roots = inflater.inflate(R.layout.fragment_certificate_download, container, false)
        hideYearLayout()
         initialize()
        requestStoragePermission()
        setupAccountSpinner(roots)
        setupDownloadButton()
        setupIssueDatePicker()
        setupYearPickers()
        return roots
    }

    /**
     * Only calls through to the base class; no views or listeners are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
