/*
 * Runs the home screen after login, showing account, card, deposit and loan balances in a card
 * slider, a banner carousel, feature shortcuts and a qibla compass. onCreate must call setupHeader
 * first, because it creates the helpers, preference store and view model that every later step
 * reads. Account lists come from UserSession and are filtered by the "isIslamic" preference. The
 * account-summary response only overwrites balances in that shared list before the slider is
 * rebuilt. Toggling the banking-mode switch saves the new mode and restarts the activity, so
 * accounts, banners and labels are all rebuilt for that mode.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import app.account.AppHelper
import app.account.DialogHelper
import app.ui.adapter.AccountCardSliderAdapter
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import banner.AdvertisementItem
import banner.BannerAdapter
import banner.BannerUtils
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.advertisement.Advertisement
import bd.com.primebank.pib.altitudemobile.model.advertisement.PBLAdvertisement
import bd.com.primebank.pib.altitudemobile.push_notification.NotificationDetailsActivity
import bd.com.primebank.pib.altitudemobile.push_notification.NotificationListActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.bangla_qr.QRScanActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.investment.InvestmentDashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.profile.ProfileActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.webview.LiveActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import app.core.AdvertisementCache
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import de.hdodenhof.circleimageview.CircleImageView
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import org.json.JSONObject
import status.ResourceStatus
import app.network.ApiResponse
import app.network.data
import app.crypto.BlowfishCipher
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory

/**
 * Also listens to the orientation sensor between onResume and onPause to turn the qibla pointer.
 */
class DashboardActivity : BaseCompactActivity(), SensorEventListener {

    /**
     * Last rotation applied to the qibla image, in degrees. Each sensor event animates from here
     * to the new angle, so the first animation starts from 90.
     */
    private var qiblaAngle: Float = 90f

    private lateinit var internetDetector: NetworkHelper

    private var labelValuePairs = ArrayList<LabelValuePair>()

    private lateinit var sensorManager: SensorManager

    /**
     * Reused buffer for resolving the theme attribute that supplies the loan tab label.
     */
    private val typedValue = TypedValue()

    /**
     * Created in setupHeader. It supplies the advertisement and account-summary LiveData observed
     * below.
     */
    private lateinit var viewModelClass: LoginDataRepository

    /**
     * Stays null when onCreate returns early for lack of network, because setupRefreshLayout is
     * then never reached.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Used for the session check on resume and on every touch, and for the error dialogs.
     */
    val alertHelper = DialogHelper()

    /**
     * fetchAccountSummary reads entry 0 of this list without a size check.
     */
    private val userGeneralInfos = UserSession.generalInfoList

    lateinit var storePreference: PreferenceStore

    // ─────────────────────────────────────────────────────────────────────────
    // 1. Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order below matters: setupHeader initialises internetDetector, sensorManager,
        // storePreference and viewModelClass, which the later setup steps and loadProfileImage
        // use.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        NetworkHelper.attachTouchHideKeyboard(findViewById(R.id.rootView))

        setupHeader()
        setupFeatures()
        setupClickListeners()
        setupAccountSlider()
        loadProfileImage()

        // When offline, the refresh gesture, banners, summary fetch, Islamic layout visibility and
        // switch listener are all skipped. The layouts keep their XML defaults, and flipping the
        // switch then has no effect.
        if (!internetDetector.isNetworkAvailable()) {
            showInternetError()
            return
        }

        setupRefreshLayout()

        // The flag is consumed once. When it is set, one dashboard creation skips the summary
        // fetch and shows the balances already held in UserSession.
        if (AppState.isSessionRefreshed) {
            AppState.isSessionRefreshed = false
        } else {
            fetchAccountSummary()
        }

        observeAdvertisements()
        setupIslamicVisibility()
        setupIslamicSwitch()
    }

    override fun onResume() {
        super.onResume()
        alertHelper.checkSession(this)
        // Registered only while the activity is in the foreground. onPause removes it, so no
        // sensor events arrive in the background.
        sensorManager.registerListener(this,
            sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
            SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    override fun onBackPressed() {
        // Only the "Yes" button leaves, by calling the default back behaviour. "No" dismisses the
        // dialog.
        AlertDialog.Builder(this)
            .setMessage("Do you really want to exit ?")
            .setPositiveButton("Yes") { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> super.onBackPressed()
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
            .setNegativeButton("No") { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> super.onBackPressed()
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
            .show()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Runs on every touch, key or trackball event, so the session check is repeated on each
        // interaction, not only on resume.
        alertHelper.checkSession(this)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 2. Specific Methods
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupHeader() {
        // These lateinit fields must be set before any other method touches them. That is why
        // onCreate calls this first.
        internetDetector = NetworkHelper(this)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        AppState.isProgressShowing = false
        // Records which bottom-menu item is current in shared app state.
        AppState.homeMenuId = R.id.home_menu
        findViewById<View>(R.id.drawer_menu).setOnClickListener { startActivity(Intent(this, MenuActivity::class.java)) }
        storePreference = PreferenceStore(this@DashboardActivity)

        // Turns a stored date such as "2024-03-05" into the "MMMM dd, yyyy" form, for example
        // "March 05, 2024". A missing preference gives null.
        val formattedDate: String? = storePreference.getString("date")?.let {
            AppHelper.convertTime(it, "yyyy-MM-dd", "MMMM dd, yyyy")
        }

        var formattedTime: String? = storePreference.getString("time")?.let {
            AppHelper.reformatTime(it, "hh:mm:ss", "hh:mm")
        }
        // The AM/PM suffix is chosen from the hour field of the stored string. For "14:05:30",
        // split gives "14", so "PM" is appended. The "time" preference must exist, or the !!
        // throws.
        val splitTime = storePreference.getString("time")?.split(":")!!
        if (splitTime[0].toInt() >= 12) {
            formattedTime = "$formattedTime PM"
        } else {
            formattedTime = "$formattedTime AM"
        }

        // The loan tab label comes from the theme attribute, so each theme can give its own word
        // before localisation.
        getTheme().resolveAttribute(R.attr.loanString, typedValue, true)

        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_account).text =
            Localizer.localize("Accounts", this)
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_card).text =
            Localizer.localize("Cards", this)
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_deposits).text =
            Localizer.localize("Deposits", this)
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_loans).text =
            Localizer.localize(
                typedValue.string.toString(),
                this
            )

        val lastLoginTitle: String = Localizer.localize("Last login on", this)
        // Combines the strings into one line, for example "Last login on March 05, 2024 at 02:05
        // PM".
        findViewById<NoushadCustomTextView>(R.id.loginDTime).text = "$lastLoginTitle $formattedDate at $formattedTime"

        // The preference holds the text "true" or "false". Anything other than "true" falls into
        // the conventional branch here.
        if (storePreference.getString("isIslamic") == "true") {
            findViewById<NoushadCustomTextView>(R.id.txv_isIslamic).text = Localizer.localize("Islamic", this)
            findViewById<NoushadCustomTextView>(R.id.txv_isIslamic).setTextColor(getResources().getColor(R.color.islamic_text_color))
            findViewById<Switch>(R.id.islamicSwitch).isChecked = true
        } else {
            findViewById<NoushadCustomTextView>(R.id.txv_isIslamic).setTextColor(resources.getColor(R.color.colorActiveButton))
            findViewById<NoushadCustomTextView>(R.id.txv_isIslamic).text = Localizer.localize("Conventional", this)
            findViewById<Switch>(R.id.islamicSwitch).isChecked = false
        }

        // The third factory argument is null. The resulting view model is the one whose
        // advertisement and account-summary data are observed later.
        val factory = OtpViewModelFactory(this, ApiServiceProvider().getService(this, ApiService::class.java),null)
        viewModelClass = ViewModelProvider(this, factory).get(LoginDataRepository::class.java)
    }

    private fun setupFeatures() {
        // Each of the three feature rows reuses one included layout with the same child ids.
        // Lookups are therefore scoped to the row view, not the activity.
        val f1 = findViewById<View>(R.id.features_1)
        f1.findViewById<NoushadCustomTextView>(R.id.featureTitle1).text = Localizer.localize("Fund Transfer", this)
        f1.findViewById<NoushadCustomTextView>(R.id.featureTitle2).text = Localizer.localize("Bills Pay", this)
        f1.findViewById<NoushadCustomTextView>(R.id.featureTitle3).text = Localizer.localize("Top-up", this)
        f1.findViewById<ImageView>(R.id.featureIcon1)
            .setImageDrawable(this.getDrawable(R.drawable.ic__fund_transfer_dashboard))
        f1.findViewById<ImageView>(R.id.featureIcon2)
            .setImageDrawable(this.getDrawable(R.drawable.ic_pbl_bill_pay))
        f1.findViewById<ImageView>(R.id.featureIcon3)
            .setImageDrawable(this.getDrawable(R.drawable.ic_pbl_topup))

        val f2 = findViewById<View>(R.id.features_2)
        f2.findViewById<NoushadCustomTextView>(R.id.featureTitle1).text = Localizer.localize("Statements", this)
        f2.findViewById<NoushadCustomTextView>(R.id.featureTitle2).text = Localizer.localize("Service Request", this)
        f2.findViewById<NoushadCustomTextView>(R.id.featureTitle3).text = Localizer.localize("Products", this)
        f2.findViewById<ImageView>(R.id.featureIcon1)
            .setImageDrawable(this.getDrawable(R.drawable.ic_pbl_ac_services))
        f2.findViewById<ImageView>(R.id.featureIcon2)
            .setImageDrawable(this.getDrawable(R.drawable.ic_service_request))
        f2.findViewById<ImageView>(R.id.featureIcon3)
            .setImageDrawable(this.getDrawable(R.drawable.ic_pbl_creditcard))

        // The third row offers only one shortcut, so its second and third slots are hidden.
        val f3 = findViewById<View>(R.id.features_3)
        f3.findViewById<NoushadCustomTextView>(R.id.featureTitle1).text = Localizer.localize("PBSL_title", this)
        f3.findViewById<ImageView>(R.id.featureIcon1)
            .setImageDrawable(this.getDrawable(R.drawable.ic_pbl_investment))
        f3.findViewById<ImageView>(R.id.featureIcon2).visibility = View.GONE
        f3.findViewById<ImageView>(R.id.featureIcon3).visibility = View.GONE
        f3.findViewById<NoushadCustomTextView>(R.id.featureTitle2).visibility = View.GONE
        f3.findViewById<NoushadCustomTextView>(R.id.featureTitle3).visibility = View.GONE


        // The try covers an empty generalInfoList. Index 0 then throws, the exception is
        // swallowed, and the name view keeps its layout text.
        try {
            val userName = UserSession.generalInfoList[0].userName
            if (userName.length > 0) {
                // Names longer than 24 characters drop to 18sp so they fit the header. A
                // 25-character name is shrunk, and a 24-character one is not.
                if (userName.length > 24) findViewById<TextView>(R.id.userNameDashboard).textSize = 18f
                findViewById<TextView>(R.id.userNameDashboard).text = userName
                findViewById<TextView>(R.id.userNameDashboard).isAllCaps = false
                    // The name colour follows the customer's current banking mode, which the
                    // switch flips.
                    findViewById<TextView>(R.id.userNameDashboard).setTextColor(if (MainActivity.isIslamicCustomer) resources.getColor(
                        R.color.islamic_text_color
                    ) else resources.getColor(R.color.colorPBLLight))
            } else findViewById<TextView>(R.id.userNameDashboard).text = ""

        } catch (ignored: Exception) {
        }

    }

    /**
     * Suppresses the API-level lint check for getColor(int) below.
     */
    @SuppressLint("NewApi")
    private fun setupRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.refreshLayout)
        swipeRefreshLayout!!.setOnRefreshListener {
            // The spinner is cleared at once, so no refresh progress is shown. Balances are
            // refetched only when the Accounts tab is the checked one.
            swipeRefreshLayout!!.isRefreshing = false
            if (findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_account).isChecked) {
                fetchAccountSummary()
            }
        }
        swipeRefreshLayout!!.setColorSchemeColors(getColor(R.color.colorPBLLight))
    }

    private fun setupClickListeners() {
        // Each listener is attached to the row's own feature layout, matching the scoping used in
        // setupFeatures.
        val f1 = findViewById<View>(R.id.features_1)
        f1.findViewById<LinearLayout>(R.id.feature1_layout).setOnClickListener {
            // The "whichActivity" extra tells the shared menu screen which section to open. Five
            // of the shortcuts go there with different values.
            startActivity(Intent(this, FundTransferMenuActivity::class.java).putExtra("whichActivity", "fund_transfer"))
        }
        f1.findViewById<LinearLayout>(R.id.feature2_layout).setOnClickListener {
            startActivity(Intent(this, FundTransferMenuActivity::class.java).putExtra("whichActivity", "utility_bills"))
        }
        f1.findViewById<LinearLayout>(R.id.feature3_layout).setOnClickListener {
            startActivity(Intent(this, TopUpActivity::class.java))
        }

        val f2 = findViewById<View>(R.id.features_2)
        f2.findViewById<LinearLayout>(R.id.feature1_layout).setOnClickListener {
            startActivity(Intent(this, FundTransferMenuActivity::class.java).putExtra("whichActivity", "statement"))
        }
        f2.findViewById<LinearLayout>(R.id.feature2_layout).setOnClickListener {
            startActivity(Intent(this, FundTransferMenuActivity::class.java).putExtra("whichActivity", "service_request"))
        }
        f2.findViewById<LinearLayout>(R.id.feature3_layout).setOnClickListener {
            startActivity(Intent(this, FundTransferMenuActivity::class.java).putExtra("whichActivity", "product_request"))
        }

        findViewById<ImageView>(R.id.imv_notification).setOnClickListener {
            startActivity(Intent(this, NotificationListActivity::class.java).putExtra("notificationFrom", "dashboard"))
        }

        findViewById<CircleImageView>(R.id.profile_image).setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        // The header area and the profile picture both open the profile screen.
        findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }

        val f3 = findViewById<View>(R.id.features_3)
        f3.findViewById<LinearLayout>(R.id.feature1_layout).setOnClickListener {
            startActivity(Intent(this, InvestmentDashboardActivity::class.java))
        }
        findViewById<View>(R.id.qr).setOnClickListener { startActivity(Intent(this, QRScanActivity::class.java)) }
        findViewById<View>(R.id.liveChat).setOnClickListener { startActivity(Intent(this, LiveActivity::class.java)) }
    }

    /**
     * Starts on the CASA tab. Each toggle builds a fresh adapter from UserSession. After a
     * balance refresh the slider is rebuilt and shows CASA again, whichever toggle is checked.
     */
    private fun setupAccountSlider() {
        val cardSliderViewPager = findViewById<CardSliderViewPager>(R.id.viewPager)
        cardSliderViewPager.adapter = AccountCardSliderAdapter(this, filterAccounts("CASA"), "CASA")

        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_account).setOnClickListener {
            cardSliderViewPager.adapter = AccountCardSliderAdapter(this, filterAccounts("CASA"), "CASA")
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_card).setOnClickListener {
            // The card tab passes "card_number". filterAccounts matches this by account type code
            // (CC or PC), not by accType like the other tabs.
            cardSliderViewPager.adapter = AccountCardSliderAdapter(this, filterAccounts("card_number"), "card_number")
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_deposits).setOnClickListener {
            cardSliderViewPager.adapter = AccountCardSliderAdapter(this, filterAccounts("FDR"), "FDR")
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_loans).setOnClickListener {
            cardSliderViewPager.adapter = AccountCardSliderAdapter(this, filterAccounts("LOAN"), "LOAN")
        }
    }

    private fun loadProfileImage() {
        // The picture is kept in preferences as a Base64 string and is decoded to a bitmap on
        // every creation. An empty or missing value leaves the layout's default image.
        val encodedImage = storePreference.getString("Image_URI")
        val angleOfImage = storePreference.getInt("image_angle", 0)
        val imageSource = storePreference.getBoolean("image_source", false)

        if (!encodedImage.isNullOrEmpty()) {
            val decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            findViewById<CircleImageView>(R.id.profile_image).setImageBitmap(bitmap)
        }
    }

    /**
     * Builds the list for one slider tab from the shared session accounts. An account must pass
     * both the banking-mode test and the tab-type test.
     */
    private fun filterAccounts(filterType: String): ArrayList<UserAccountInfo> {
        val filtered = ArrayList<UserAccountInfo>()
        val userAccountInfos = UserSession.accountInfoList

        for (account in userAccountInfos) {
            // This compares the preference text, not a boolean. If it is neither "true" nor
            // "false", for example missing, every account is skipped and the tab is empty.
            val isIslamic = storePreference.getString("isIslamic")

            // Only accounts matching the selected banking mode are shown
            if (!((isIslamic == "true" && account.isIslamic == 1) ||
                (isIslamic == "false" && account.isIslamic == 0))) {
                continue
            }

            // Tab to account mapping: "CASA" and "LOAN" match accType of the same name, and "FDR"
            // matches accType "FDR" or "SCHEME". For example, a SCHEME account with isIslamic 1
            // appears under Deposits only while the preference is "true".
            if ((filterType == "card_number" &&
                        (account.accountTypeCode == "CC" ||
                                account.accountTypeCode== "PC")) ||
                (account.accType == "CASA" && filterType == "CASA") ||
                (account.accType == "LOAN" && filterType == "LOAN") ||
                (account.accType == "SCHEME" && filterType == "FDR") ||
                (account.accType == "FDR" && filterType == "FDR")) {
                filtered.add(account)
            }
        }

        return filtered
    }

    /**
     * Passed to BannerAdapter as its click callback. The position it receives indexes this list,
     * which is built in step with the banner items so the two line up.
     */
    private class AdvertisementSliderClickListener(
        private val advertisements: ArrayList<Advertisement>,
        private val activity: DashboardActivity
    ) : (Int) -> Unit {

        override fun invoke(position: Int) {
            openAdvertisement(position)
        }

        private fun openAdvertisement(position: Int) {
            // A banner with no link opens its text in the notification-details screen. A banner
            // with a link opens that URL in the in-app web view.
            if (advertisements[position].link.isNullOrEmpty()) {
                val bundle = Bundle().apply {
                    putString("Label", " > Dashboard > Banner > Banner Details")
                    putString("Headline", "Banner Details")
                    putString("Date", "")
                    putString("Description", advertisements[position].description)
                    putString("header", advertisements[position].advertisementName)
                }
                val intent = Intent(activity, NotificationDetailsActivity::class.java).apply {
                    putExtras(bundle)
                }
                activity.startActivity(intent)
            } else {
                activity.startActivity(
                    Intent(activity, CustomWebViewActivity::class.java)
                        .putExtra("url", advertisements[position].link)
                )
            }
        }
    }

    /**
     * A response without data changes nothing, leaving previous banners and shared lists as they
     * were.
     */
    private fun handleAdvertisements(response: ApiResponse<PBLAdvertisement>) {
        response.data?.let { pblAdvertisement ->
            AppState.advertisements.clear()
            AppState.pblAdvertisement = pblAdvertisement

            val tempArrayList = ArrayList<Advertisement>()
            tempArrayList.clear()

            for (i in 0 until AppState.pblAdvertisement.advertisements.size) {
                val advertisement = AppState.pblAdvertisement.advertisements[i]
                // Strips the "staging/" segment from each image path in place, so the stored
                // response object is changed too.
                advertisement.addvertisementImage =
                    advertisement.addvertisementImage.replace("staging/", "")
                tempArrayList.add(advertisement)
            }

            val gson = Gson()
            Log.e("addTempList", gson.toJson(tempArrayList))

            AdvertisementCache.advertisements.clear()
            val isIslamic = storePreference.getString("isIslamic")

            // Keeps only banners for the current mode. With preference "true" these are
            // bankingType "islamic", with "false" they are "default", ignoring case. Both the
            // shared state list and AdvertisementCache get the same entries.
            for (i in tempArrayList.indices) {
                if ((isIslamic == "true" && tempArrayList[i].bankingType.equals("islamic", ignoreCase = true)) ||
                    (isIslamic == "false" && tempArrayList[i].bankingType.equals("default", ignoreCase = true))) {
                    AppState.advertisements.add(tempArrayList[i])
                    AdvertisementCache.advertisements.add(tempArrayList[i])
                }
            }

            // Rebuilt after every successful response from the freshly filtered shared list.
            setupAdvertisementSlider()
        }
    }

    private fun setupAdvertisementSlider() {
        val advertisements = ArrayList<Advertisement>()
        val advertisementItemList = ArrayList<AdvertisementItem>()

        // Only entries with isLatest equal to "1" are shown. The advertisement list and the image
        // list grow together, so index i refers to the same banner in both.
        for (i in AppState.advertisements.indices) {
            if (AppState.advertisements[i].isLatest == "1") {
                advertisements.add(AppState.advertisements[i])
                advertisementItemList.add(
                    AdvertisementItem(AppState.advertisements[i].addvertisementImage)
                )
            }
        }

        // No current banners hides the whole slider block rather than showing an empty pager.
        if (advertisements.size != 0) {
            findViewById<View>(R.id.layoutImageSlider)
                .findViewById<ViewPager2>(R.id.view_pager_id).adapter =
                BannerAdapter(advertisementItemList, AdvertisementSliderClickListener(advertisements, this))

            // The empty configure lambda leaves each tab unlabelled, so the tab row acts as page
            // dots for the pager.
            TabLayoutMediator(
                findViewById<View>(R.id.layoutImageSlider).findViewById(R.id.tabDots),
                findViewById<View>(R.id.layoutImageSlider).findViewById(R.id.view_pager_id)
            ) { _, _ -> }.attach()

            // Auto-scroll is given the item count so it can wrap around the banners.
            BannerUtils.startAutoScroll(
                viewPager = findViewById<View>(R.id.layoutImageSlider).findViewById(R.id.view_pager_id),
                itemCount = advertisementItemList.size
            )
        } else {
            findViewById<View>(R.id.layoutImageSlider).visibility = View.GONE
        }
    }

    private fun setupIslamicVisibility() {
        // Two separate flags apply here. isIslamicAccount decides whether the mode switch is
        // shown, and isIslamicCustomer decides whether the qibla pointer is shown.
        if (MainActivity.isIslamicAccount) {
            findViewById<RelativeLayout>(R.id.isIslamicSwitchLayout).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.isIslamicSwitchLayout).visibility = View.GONE
        }

        if (MainActivity.isIslamicCustomer) {
            findViewById<RelativeLayout>(R.id.qibla_pointer_layout).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.qibla_pointer_layout).visibility = View.GONE
        }
    }

    private fun setupIslamicSwitch() {
        // Setting isChecked to the value it already has does not fire the listener again. Each
        // change saves the mode and opens a new DashboardActivity, so everything is rebuilt under
        // the new mode. This instance then finishes, so exit leaves from the new one.
        findViewById<Switch>(R.id.islamicSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<Switch>(R.id.islamicSwitch).isChecked = true
                // The new instance reads this preference in setupHeader, filterAccounts and
                // handleAdvertisements, and the flag in setupIslamicVisibility, so it must be
                // saved before startActivity.
                storePreference.putString("isIslamic", "true")
                MainActivity.isIslamicCustomer = true
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            } else {
                findViewById<Switch>(R.id.islamicSwitch).isChecked = false
                storePreference.putString("isIslamic", "false")
                MainActivity.isIslamicCustomer = false
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            }
        }
    }

    /**
     * The parsed pairs are positional. Entry 0 holds the status, where "y" means success, and
     * entry 1 holds JSON text with an ACCOUNT_SUMMARY array. A list with fewer entries throws
     * here.
     */
    private fun handleAccountSummary(response: ApiResponse<Any>) {
        val parsedResponses: List<LabelValuePair> =
            AppHelper.parseResponse(this@DashboardActivity, response, "get_account_summary")

        // Logs the response pairs joined with " || " under the stored "sky_id" before they are
        // acted on.
        AppHelper.logRequest(storePreference.getString("sky_id"), "info_pull/get_account_summary",
            "response", BlowfishCipher().joinPairs(parsedResponses, " || "))

        when (parsedResponses[0].value) {
            "y" -> {
                val array = JSONObject(parsedResponses[1].value).getJSONArray("ACCOUNT_SUMMARY")
                val userAccountInfos = UserSession.accountInfoList

                // Every session account is checked against every summary row, giving n times m
                // comparisons. A row is applied only when both type code and account number match,
                // for example accTypeCode "SB" and accNo "123". Accounts with no matching row keep
                // their old balance.
                for (j in userAccountInfos.indices) {
                    for (i in 0 until array.length()) {
                        val jsonObject = array.getJSONObject(i)

                        if (userAccountInfos[j].accountTypeCode == jsonObject.getString("accTypeCode")
                            && userAccountInfos[j].accountNo == jsonObject.getString("accNo")) {
                            // The balance is kept as the string the server sent, so no number
                            // parsing happens here.
                            userAccountInfos[j].balance = jsonObject.getString("availableBalance")
                        }
                    }
                }

                // The balances are updated in the session objects themselves, so rebuilding the
                // slider shows them. Any tab choice is reset as described on setupAccountSlider.
                setupAccountSlider()
            }
            else -> Toast.makeText(this, "Process Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // values[0] of the orientation sensor is the azimuth in degrees. It is rounded and negated
        // so the image turns against the device. For example, 87.6 becomes -88.
        val angle: Float = 0 - (Math.round(event.values[0])).toFloat()
        // Rotates around the image centre from the previous angle, so each event continues
        // smoothly from where the last one ended.
        val ra = RotateAnimation(qiblaAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        ra.duration = 120
        // Keeps the image at the end angle after the 120 ms animation instead of snapping back.
        ra.fillAfter = true
        findViewById<ImageView>(R.id.qibla_direction_img).startAnimation(ra)
        // Saved as the start angle for the next event.
        qiblaAngle = angle
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * Only subscribes to the view model's advertisement LiveData, which is tied to this activity's
     * lifecycle. Offline, it shows the network error and never subscribes.
     */
    fun observeAdvertisements() {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetError()
            return
        }

        viewModelClass.advertisement.observe(this) { resource ->
            when (resource.status) {
                // A success without data is ignored. LOADING and any other status do nothing here.
                ResourceStatus.SUCCESS -> {
                    resource.data?.let { response ->
                        handleAdvertisements(response)
                    }
                }
                ResourceStatus.ERROR -> {
                    alertHelper.showInfoDialog(
                        this, "Attention!", getString(R.string.errorMessage), "Done", false
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Called from onCreate and from the refresh gesture. It needs the network and a usable cfId on
     * the first general-info entry.
     */
    fun fetchAccountSummary() {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetError()
            return
        }

        // A cfId that is empty or the literal text "null" skips the request without any message.
        if (!userGeneralInfos[0].cfId.isEmpty() && userGeneralInfos[0].cfId != "null") {
            val requestData = AppHelper.buildRequestData(this@DashboardActivity,
                "info_pull/get_account_summary", ArrayList())

            viewModelClass.getAccountSummary(this, requestData).observe(this) { resource ->
                when (resource.status) {
                    ResourceStatus.SUCCESS -> {
                        // The processing dialog is toggled with false while loading and with true
                        // once a result or error arrives.
                        ReceiptDialogs.toggleProcessingDialog(this, true)
                        resource.data?.let { response ->
                            handleAccountSummary(response)
                        }
                    }
                    ResourceStatus.LOADING -> {
                        ReceiptDialogs.toggleProcessingDialog(this, false)
                    }
                    ResourceStatus.ERROR -> {
                        // The error branch assumes a message is always present. A null message
                        // throws at this !!.
                        val errorMessage = resource.message!!
                        // Errors are logged under the same "sky_id" and endpoint as successful
                        // responses, then shown to the user.
                        AppHelper.logRequest(storePreference.getString("sky_id"),
                            "info_pull/get_account_summary", "ERROR", errorMessage)
                        ReceiptDialogs.toggleProcessingDialog(this, true)
                        alertHelper.showInfoDialog(
                            this@DashboardActivity, "Attention!",
                            errorMessage, "Done", false
                        )
                    }
                    else -> {}
                }
            }
        }
    }
}
