/*
 * Builds the investment dashboard screen: greeting, last-login line, investor-account card slider,
 * feature tiles, advertisement banner and a compass-driven qibla pointer. onCreate runs the setup
 * helpers in a fixed order, and setupScreen must come first because it creates the preference
 * store, network helper, sensor manager and view model that the rest read. Advertisements arrive
 * through an observed view-model stream, are filtered by the stored banking preference into the
 * shared AppState and AdvertisementCache lists, and then feed the banner slider. Views are fetched
 * through getCachedView, and account lists come from UserSession.accountInfoList filtered by type.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.investment

import android.annotation.SuppressLint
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.model.advertisement.Advertisement
import bd.com.primebank.pib.altitudemobile.model.advertisement.PBLAdvertisement
import bd.com.primebank.pib.altitudemobile.push_notification.NotificationDetailsActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.CustomWebViewActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.profile.ProfileActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import app.account.AppHelper
import app.account.DialogHelper
import app.ui.adapter.InvestmentSliderAdapter
import banner.AdvertisementItem
import banner.BannerAdapter
import banner.BannerUtils
import app.core.AdvertisementCache
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.UserSession
import app.investor.AccountListSheet
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.network.ApiResponse
import app.network.data
import status.ResourceStatus
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory

import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Also acts as its own sensor listener: onResume registers it for orientation events, and onPause
 * unregisters it.
 */
class InvestmentDashboardActivity : BaseCompactActivity(), SensorEventListener {

    /**
     * Assigned in setupScreen, so any method that reads it must run after setupScreen.
     */
    lateinit var storePreference: PreferenceStore
    /**
     * Holds the view model created in setupScreen; loadAdvertisements observes its advertisement
     * stream.
     */
    private lateinit var viewModelClass: LoginDataRepository
    val dialogHelper: DialogHelper = DialogHelper()
    private lateinit var internetDetector: NetworkHelper
    private lateinit var sensorManager: SensorManager
    /**
     * Start angle of the next pointer rotation. It begins at 90, so the first sensor event
     * animates from 90 degrees, and each later one starts where the previous one ended.
     */
    private var qiblaAngle = 90.0f
    /**
     * Reused buffer for theme attribute lookups; setupScreen fills it with the loanString
     * attribute before reading its string.
     */
    private val typedValue = TypedValue()

    /**
     * Taken from UserSession when the activity is constructed, so it refers to whatever list the
     * session held at that moment.
     */
    private val userGeneralInfos: ArrayList<UserGeneralInfo> =
        UserSession.generalInfoList

    /**
     * Keyed by view id and filled lazily by getCachedView.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Looks a view up once and caches it; views that are not found are not cached.
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // A null result is not stored, so a later call with the same id calls findViewById
            // again.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Shows the stored profile picture, which is saved as a Base64 string under "Image_URI". A
     * null or empty string leaves the view's existing image unchanged.
     */
    private fun loadProfileImage() {
        val savedBase64Image = storePreference.getString("Image_URI")
        storePreference.getInt("image_angle", 0)
        storePreference.getBoolean("image_source", false)

        savedBase64Image?.let {
            if (it.isNotEmpty()) {
                val imageBytes = Base64.decode(it, Base64.DEFAULT)
                // Decodes the whole byte array as one image; if the bytes are not a supported
                // format the bitmap is null and is passed to the view as null.
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                (getCachedView(R.id.profile_image) as CircleImageView)
                    .setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Fills the card slider with only the accounts whose type is exactly "investor_account". The
     * adapter also receives the same pager and an empty callback.
     */
    private fun setupAccountSlider() {
        (getCachedView(R.id.viewPager) as CardSliderViewPager)
            .setAdapter(
                InvestmentSliderAdapter(
                    this,
                    filterAccountsByType("investor_account"),
                    "investor_account",
                    getCachedView(R.id.viewPager) as CardSliderViewPager,
                    {}
                )
            )
    }

    /**
     * Creates the shared helpers and fills the header views from preferences. It must run before
     * setupFeatures, loadProfileImage, loadAdvertisements and the sensor callbacks, which all use
     * the fields it assigns.
     */
    private fun setupScreen() {
        internetDetector = NetworkHelper(this@InvestmentDashboardActivity)
        sensorManager= getSystemService(SENSOR_SERVICE) as SensorManager

        AppState.MENU_SELECTOR = true
        AppState.homeMenuId = R.id.home_menu
        storePreference = PreferenceStore(this)

        // Stored date and time are reformatted for display; a missing value gives null, which
        // appears as the text "null" in the login line.
        val dateItem = storePreference.getString("date")
        val date = dateItem?.let { AppHelper.common.convertDate(it, "yyyy-MM-dd", "MMMM dd, yyyy") }

        val timeItem = storePreference.getString("time")
        val time = timeItem?.let { AppHelper.common.convertTime(it, "hh:mm:ss", "hh:mm") }

        // The AM/PM suffix comes from the hour of the raw stored time, not the converted one; for
        // example "14:05:00" splits to hour 14, giving "PM".
        val splitedTime= storePreference.getString("time")?.split(":")
        val hour=splitedTime?.get(0)?.toInt()
        val amPm: String =if (hour!! >= 12) "PM" else "AM"
        // Resolves the theme's loanString attribute into typedValue, whose string becomes the
        // loans toggle label a few lines below.
        theme.resolveAttribute(R.attr.loanString, typedValue,true)

        (getCachedView(R.id.toggle_account) as NoushadCustomAppCompactRadioButton).setText(Localizer.localize("Accounts",this))
        (getCachedView(R.id.toggle_card) as NoushadCustomAppCompactRadioButton).setText(Localizer.localize("Cards",this))
        (getCachedView(R.id.toggle_deposits) as NoushadCustomAppCompactRadioButton).setText(Localizer.localize("Deposits",this))
        (getCachedView(R.id.toggle_loans) as NoushadCustomAppCompactRadioButton).setText(Localizer.localize(typedValue.string.toString(),this))

        val textLoginDTime = Localizer.localize("Last login on", this)
        (getCachedView(R.id.loginDTime) as NoushadCustomTextView)
            .setText("$textLoginDTime $date at $time $amPm")

        // The string "true" selects the Islamic labelling and switch state; any other value,
        // including a missing one, selects the conventional branch.
        if(storePreference.getString("isIslamic").equals("true")){
            (getCachedView(R.id.txv_isIslamic) as NoushadCustomTextView)
                .setText(Localizer.localize("Islamic", this))
            (getCachedView(R.id.txv_isIslamic) as NoushadCustomTextView)
                .setTextColor(resources.getColor(R.color.islamic_text_color))
            (getCachedView(R.id.islamicSwitch) as Switch)
                .setChecked(true)
        }else{
            (getCachedView(R.id.txv_isIslamic) as NoushadCustomTextView)
                .setTextColor(resources.getColor(R.color.colorActiveButton))
            (getCachedView(R.id.txv_isIslamic) as NoushadCustomTextView)
                .setText(Localizer.localize("Conventional", this))
            (getCachedView(R.id.islamicSwitch) as Switch)
                .setChecked(false)
        }

        // Builds the view model through a factory that gets an API service, scoped to this
        // activity so it survives configuration changes.
        val configurationRepository = ViewModelProvider(
            this,
            OtpViewModelFactory(
                this,
                ApiServiceProvider().createService(this, ApiService::class.java),
                null
            )
        )
            .get(LoginDataRepository::class.java)
        viewModelClass = configurationRepository

        (getCachedView(R.id.imv_notification) as ImageView)
            .setOnClickListener {
                // Tapping the notification icon opens a bottom sheet of investor accounts in
                // "showNotification" mode; picking an item only closes the sheet.
                val accountSheet = AccountListSheet(
                    this@InvestmentDashboardActivity,
                    "Investment Account",
                    filterAccountsByType("investor_account"),
                    "showNotification"
                )
                accountSheet.show(supportFragmentManager, "BillPayBottomSheetDialog")
                accountSheet.onItemClick = {
                    accountSheet.dismiss()
                }
            }
    }

    /**
     * Both feature rows reuse one layout, so the same child ids (featureTitle1, featureIcon1 and
     * so on) are looked up inside each row's container. The second row has only two tiles, so its
     * third title and icon are hidden.
     */
    private fun setupFeatures() {
        getCachedView(R.id.features_1)!!
            .findViewById<NoushadCustomTextView>(R.id.featureTitle1)
            .setText(Localizer.localize("Open Trading Account", this))
        getCachedView(R.id.features_1)!!
            .findViewById<NoushadCustomTextView>(R.id.featureTitle2)
            .setText(Localizer.localize("Add Trading Account", this))
        getCachedView(R.id.features_1)!!
            .findViewById<NoushadCustomTextView>(R.id.featureTitle3)
            .setText(Localizer.localize("Deposit", this))
        getCachedView(R.id.features_1)!!
            .findViewById<ImageView>(R.id.featureIcon1)
            .setImageDrawable(getDrawable(R.drawable.ic_pbl_td_acc_open))
        getCachedView(R.id.features_1)!!
            .findViewById<ImageView>(R.id.featureIcon2)
            .setImageDrawable(getDrawable(R.drawable.ic_pbl_td_add_acc))
        getCachedView(R.id.features_1)!!
            .findViewById<ImageView>(R.id.featureIcon3)
            .setImageDrawable(getDrawable(R.drawable.ic_pbl_td_deposit))

        getCachedView(R.id.features_2)!!
            .findViewById<NoushadCustomTextView>(R.id.featureTitle1)
            .setText(Localizer.localize("Withdraw", this))
        getCachedView(R.id.features_2)!!
            .findViewById<NoushadCustomTextView>(R.id.featureTitle2)
            .setText(Localizer.localize("View Portfolio", this))
        getCachedView(R.id.features_2)!!
            .findViewById<ImageView>(R.id.featureIcon1)
            .setImageDrawable(getDrawable(R.drawable.ic_pbl_td_withdraw))
        getCachedView(R.id.features_2)!!
            .findViewById<ImageView>(R.id.featureIcon2)
            .setImageDrawable(getDrawable(R.drawable.ic_pbl_td_profile))

        getCachedView(R.id.features_2)!!
            .findViewById<NoushadCustomTextView>(R.id.featureTitle3)
            .setVisibility(View.GONE)

        getCachedView(R.id.features_2)!!
            .findViewById<ImageView>(R.id.featureIcon3)
            .setVisibility(View.GONE)

        // Reading index 0 throws when the general-info list is empty; the catch then leaves the
        // name view as it was.
        try{
            if (UserSession.generalInfoList[0].userName.isNotEmpty()) {
                // Names longer than 24 characters drop to 18sp; for example, a 25-character name
                // is shrunk and a 24-character one keeps the layout's size.
                if (UserSession.generalInfoList[0].userName.length>24) {
                    (getCachedView(R.id.userNameDashboard) as TextView)
                        .textSize = 18f
                }
                (getCachedView(R.id.userNameDashboard) as TextView)
                    .setText(UserSession.generalInfoList[0].userName)
                (getCachedView(R.id.userNameDashboard) as TextView)
                    .isAllCaps = false

                // The name colour follows MainActivity.islamicCustomer, while the login-line
                // labels above follow the stored "isIslamic" preference.
                if (MainActivity.islamicCustomer) {
                    (getCachedView(R.id.userNameDashboard) as TextView)
                        .setTextColor(resources.getColor(R.color.islamic_text_color))
                } else {
                    (getCachedView(R.id.userNameDashboard) as TextView)
                        .setTextColor(resources.getColor(R.color.colorPBLLight))
                }

            }else{
                (getCachedView(R.id.userNameDashboard) as TextView)
                    .setText("")
            }
        }catch (e: Exception){
        }
    }

    /**
     * Only called when the network is available, so offline the refresh layout gets no listener or
     * colour scheme.
     */
    @SuppressLint("NewApi")
    private fun setupRefresh() {
        swipeRefreshLayout = findViewById(R.id.refreshLayout)
        swipeRefreshLayout!!.setOnRefreshListener {
            // The spinner is cleared as soon as the pull completes; no data is reloaded.
            swipeRefreshLayout!!.isRefreshing = false
            (getCachedView(R.id.toggle_account) as NoushadCustomAppCompactRadioButton)
                .isChecked
        }
        swipeRefreshLayout!!.setColorSchemeColors(getColor(R.color.colorPBLLight))
    }

    /**
     * Builds the banner from AppState.advertisements, keeping only entries whose isLatest is "1".
     * Because items are added to addList and sliderDataArrayList together, a slider position
     * indexes the matching advertisement in addList.
     */
    private fun setupBannerSlider() {
        val addList: ArrayList<Advertisement> = ArrayList()

        val sliderDataArrayList = ArrayList<AdvertisementItem>()
        for (i in 0 until AppState.advertisements.size) {
            if (AppState.advertisements[i].isLatest.equals("1")) {
                addList.add(AppState.advertisements[i])
                sliderDataArrayList.add(
                    AdvertisementItem(
                        AppState.advertisements[i].addvertisementImage
                    )
                )
            }
        }

        if(addList.size!=0){
            getCachedView(R.id.layoutImageSlider)!!
                .findViewById<ViewPager2>(R.id.view_pager_id)
                .adapter =
                BannerAdapter(
                    sliderDataArrayList,
                    { position: Int ->
                        if (addList[position].link != null && addList[position].link.length > 0) {
                            startActivity(
                                Intent(
                                    this@InvestmentDashboardActivity,
                                    CustomWebViewActivity::class.java
                                )
                                    .putExtra("url", addList[position].link)
                            )
                        }else{
                            val bundle = Bundle()
                            bundle.putString(
                                "Label",
                                " > Dashboard > Banner > Banner Details"
                            )
                            bundle.putString(
                                "Headline",
                                "Banner Details"
                            )
                            bundle.putString("Date", "")
                            bundle.putString(
                                "Description",
                                addList[position].description
                            )
                            bundle.putString(
                                "header",
                                addList[position].advertisementName
                            )
                            val intent = Intent(this, NotificationDetailsActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                )

            // Connects the dot indicator to the pager; the empty callback leaves the tabs without
            // text or icons.
            TabLayoutMediator(
                getCachedView(R.id.layoutImageSlider)!!.findViewById<TabLayout>(R.id.tabDots),
                getCachedView(R.id.layoutImageSlider)!!.findViewById<ViewPager2>(R.id.view_pager_id)
            ) { _, _ ->
            }.attach()

            // Auto-scroll is given the number of banner images so it can wrap around them.
            BannerUtils.startAutoScroll(
                viewPager = getCachedView(R.id.layoutImageSlider)!!.findViewById<ViewPager2>(R.id.view_pager_id),
                itemCount = sliderDataArrayList.size
            )
        } else{
            // With no latest advertisements the whole banner area is hidden.
            getCachedView(R.id.layoutImageSlider)!!.visibility = View.GONE
        }
    }

    private fun hideIslamicWidgets() {
        if (MainActivity.islamicAccount) {
            (getCachedView(R.id.isIslamicSwitchLayout) as RelativeLayout)
                .visibility = View.GONE
        } else {
            (getCachedView(R.id.isIslamicSwitchLayout) as RelativeLayout)
                .visibility = View.GONE
        }

        if (MainActivity.islamicCustomer) {
            (getCachedView(R.id.qibla_pointer_layout) as RelativeLayout)
                .visibility = View.GONE
        } else {
            (getCachedView(R.id.qibla_pointer_layout) as RelativeLayout)
                .visibility = View.GONE
        }
    }

    /**
     * The first row's three tiles and the second row's first tile each open InvestmentMainActivity
     * with a "whichActivity" extra that names the flow. The second row's second tile opens the
     * account sheet instead. Both the profile image and the header layout lead to the profile
     * screen.
     */
    private fun setupFeatureClicks() {
        getCachedView(R.id.features_1)!!
            .findViewById<LinearLayout>(R.id.feature1_layout)
            .setOnClickListener {
                startActivity(
                    Intent(this, InvestmentMainActivity::class.java)
                        .putExtra("whichActivity", "open_trading_acc")
                )
            }
        getCachedView(R.id.features_1)!!
            .findViewById<LinearLayout>(R.id.feature2_layout)
            .setOnClickListener {
                startActivity(
                    Intent(this, InvestmentMainActivity::class.java)
                        .putExtra("whichActivity", "add_trading_acc")
                )
            }
        getCachedView(R.id.features_1)!!
            .findViewById<LinearLayout>(R.id.feature3_layout)
            .setOnClickListener {
                startActivity(
                    Intent(this, InvestmentMainActivity::class.java)
                        .putExtra("whichActivity", "deposit_trading_acc")
                )
            }

        getCachedView(R.id.features_2)!!
            .findViewById<LinearLayout>(R.id.feature1_layout)
            .setOnClickListener {
                startActivity(
                    Intent(this, InvestmentMainActivity::class.java)
                        .putExtra("whichActivity", "withdraw_trading_acc")
                )
            }
        getCachedView(R.id.features_2)!!
            .findViewById<LinearLayout>(R.id.feature2_layout)
            .setOnClickListener {
                // Same sheet as the notification icon but in "downloadPortfolio" mode; selecting
                // an account only dismisses it here.
                val accountSheet = AccountListSheet(
                    this@InvestmentDashboardActivity,
                    "Investment Account",
                    filterAccountsByType("investor_account"),
                    "downloadPortfolio"
                )
                accountSheet.show(supportFragmentManager, "BillPayBottomSheetDialog")
                accountSheet.onItemClick = {
                    accountSheet.dismiss()
                }
            }

        (getCachedView(R.id.profile_image) as CircleImageView)
            .setOnClickListener {
                startActivity(
                    Intent(this@InvestmentDashboardActivity,
                        ProfileActivity::class.java)
                )
            }

        (getCachedView(R.id.constraintLayout) as ConstraintLayout)
            .setOnClickListener {
                startActivity(
                    Intent(this@InvestmentDashboardActivity,
                        ProfileActivity::class.java)
                )
            }
    }

    /**
     * Returns a new list of session accounts whose type equals accountType exactly, which is
     * case-sensitive, keeping session order. It is empty when nothing matches.
     */
    private fun filterAccountsByType(
        accountType: String
    ): ArrayList<UserAccountInfo> {
        val list = ArrayList<UserAccountInfo>()
        for (i in UserSession.accountInfoList.indices) {
            if (UserSession.accountInfoList[i].accountType == accountType) {
                list.add(UserSession.accountInfoList[i])
            }
        }
        return list
    }

    /**
     * Layout and view-only setup runs every time. Refresh, advertisements and the switch listener
     * are only set up when a network is available at creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_investment_dashboard)

        NetworkHelper.attachTouchHideKeyboard(findViewById<View>(R.id.rootView))

        setupScreen()
        setupFeatures()
        setupFeatureClicks()
        setupAccountSlider()
        loadProfileImage()

        // When offline, the ad request is never made and the Islamic switch gets no change
        // listener for this instance.
        if (!internetDetector.isNetworkAvailable) {
            showInternetError()
        } else {
            setupRefresh()
            // Clears the session-refreshed flag if it was set; nothing else depends on it here.
            if (AppState.isSessionRefreshed) {
                AppState.isSessionRefreshed = false
            }
            loadAdvertisements()
            hideIslamicWidgets()
            setupIslamicSwitch()
        }
    }

    /**
     * Checks the session each time the screen returns to the foreground, then starts orientation
     * updates at game rate; onPause stops them to match.
     */
    override fun onResume() {
        super.onResume()
        dialogHelper.checkSession(this@InvestmentDashboardActivity)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    /**
     * Closes the dashboard instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    // Rotates the qibla pointer opposite to the current compass heading.
    override fun onSensorChanged(event: SensorEvent?) {
        // values[0] of the orientation sensor is the heading in degrees. It is rounded to a whole
        // degree, so a reading of 123.6 becomes 124, and the pointer is turned to -124, against
        // the heading.
        val degree = Math.round(event!!.values[0]).toFloat()

        // Rotates about the image centre from the last stored angle to the new one, so successive
        // events chain into a smooth turn.
        val mediumAnimation: Animation = RotateAnimation(
            qiblaAngle, degree * -1,
            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
            .5f)
        mediumAnimation.setDuration(120)
        // Keeps the image at the final angle after the 120 ms animation ends.
        mediumAnimation.setFillAfter(true)
        (getCachedView(R.id.qibla_direction_img) as ImageView)
            .startAnimation(mediumAnimation)

        // Stored as the start point for the next event's animation.
        qiblaAngle = degree * -1
    }

    /**
     * Every touch or key event also triggers the session check.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this@InvestmentDashboardActivity)
    }

    /**
     * Observes the view model's advertisement stream for this activity's lifecycle. A success with
     * data goes to onAdvertisementsLoaded, an error shows the generic error dialog, and any other
     * status is ignored.
     */
    fun loadAdvertisements() {
        if(internetDetector.isNetworkAvailable) {
            viewModelClass.advertisement
                .observe(this@InvestmentDashboardActivity) { response ->
                    when (response.status) {
                        ResourceStatus.SUCCESS -> {
                            response.data?.let { data ->
                                onAdvertisementsLoaded(data)
                            }
                        }
                        ResourceStatus.ERROR -> {
                            dialogHelper.showInfoDialog(
                                this@InvestmentDashboardActivity,
                                "Attention!",
                                getString(R.string.errorMessage),
                                "Done",
                                false
                            )
                        }
                        else -> {

                        }
                    }
                }
        }else {
            showInternetError()
        }
    }

    /**
     * Replaces the shared advertisement lists with the server response. It removes every
     * "staging/" segment from each image path in place, so "x/staging/a.png" becomes "x/a.png",
     * then keeps only items that match the stored banking type and rebuilds the banner.
     */
    private fun onAdvertisementsLoaded(
        response: ApiResponse<PBLAdvertisement>
    ) {
        response.data?.let {
            // Cleared first, so a response with no matching items leaves the banner empty and
            // hidden.
            AppState.advertisements.clear()
            AppState.pblAdvertisement = it
            val tempList: ArrayList<Advertisement> = ArrayList()
            tempList.clear()
            for (i in 0 until
                    AppState.pblAdvertisement.advertisements.size) {
                var image=AppState.pblAdvertisement
                    .advertisements[i].addvertisementImage
                image= image.replace("staging/","")
                AppState.pblAdvertisement.advertisements[i].addvertisementImage=image

                tempList.add(AppState.pblAdvertisement.advertisements[i])
            }

            val str = Gson().toJson(tempList)
            Log.e("addTempList", str)

            AdvertisementCache.advertisements.clear()
            for (item in tempList.indices) {
                // The condition reads as (preference "true" and type "islamic") or (preference
                // "false" and type "default"), with the type compared ignoring case. A missing
                // preference matches nothing.
                if ( storePreference.getString("isIslamic").equals("true")
                    && tempList[item].bankingType.equals("islamic", true)
                    || storePreference.getString("isIslamic").equals("false")
                    && tempList[item].bankingType.equals("default", true)){
                    AppState.advertisements.add(tempList[item])
                    // Both shared lists receive the same filtered items in the same order.
                    AdvertisementCache.advertisements.add(tempList[item])
                }
            }

            setupBannerSlider()
        }
    }

    /**
     * Flipping the switch saves the new "isIslamic" preference and the static customer flag, then
     * restarts this activity so setupScreen and the advertisement filter run again with the new
     * value.
     */
    private fun setupIslamicSwitch(){
        (getCachedView(R.id.islamicSwitch) as Switch)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    (getCachedView(R.id.islamicSwitch) as Switch)
                        .setChecked(true)

                    storePreference.putString("isIslamic", "true")
                    MainActivity.islamicCustomer=true
                    startActivity(Intent(this, InvestmentDashboardActivity::class.java))
                    finish()
                } else {
                    (getCachedView(R.id.islamicSwitch) as Switch)
                        .setChecked(false)
                    storePreference.putString("isIslamic", "false")
                    MainActivity.islamicCustomer=false
                    startActivity(Intent(this, InvestmentDashboardActivity::class.java))
                    finish()
                }
            }
    }

}
