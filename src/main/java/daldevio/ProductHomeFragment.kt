/*
 * Builds a products screen with two parts: a vertical list of entries chosen by a stored
 * preference, and above it a banner slider fed from AppState.advertisements. onCreateView fixes
 * the order of work: it sets the host activity's title, fills products, binds the adapter to that
 * same list, and then builds the slider. The fragment acts as its own HistoryClickListener, so a
 * tap on a row comes back to onHistorySelected, which switches on the row's type string and starts
 * an activity. Banner taps are routed by the lambda given to BannerAdapter. Some routes write
 * shared state into AppState before they launch.
 */
package daldevio

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.History
import bd.com.primebank.pib.altitudemobile.model.advertisement.Advertisement
import bd.com.primebank.pib.altitudemobile.push_notification.NotificationDetailsActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.CustomWebViewActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.fdr_scheme_opening.FDR_SchemeOpeningActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.virtual_card.VirtualCardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.webview.GeneralCamViewActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer

import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.res.ResourceIds
import app.ui.adapter.TintedHistoryAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import banner.AdvertisementItem
import banner.BannerAdapter
import banner.BannerUtils

class ProductHomeFragment : Fragment(), TintedHistoryAdapter.HistoryClickListener {

    /**
     * Assigned in setupRecyclerView. Reading it before onCreateView has run throws, because it is
     * lateinit.
     */
    lateinit var productsAdapter: TintedHistoryAdapter
    /**
     * The adapter receives this list by reference, so it must be filled before setupRecyclerView
     * runs. populateProducts clears it first, so a recreated view does not double the rows.
     */
    private val products = ArrayList<History>()
    private lateinit var preferenceClass: PreferenceStore

    private fun setupRecyclerView(view: View) {
        val rvProducts = view.findViewById<RecyclerView>(ResourceIds.rv_product_home)
        rvProducts.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        productsAdapter = TintedHistoryAdapter(products, this, "product")
        rvProducts.adapter = productsAdapter
    }

    /**
     * Casts the host to FundTransferMenuActivity, so this fragment can only be hosted there. Any
     * other host throws ClassCastException.
     */
    private fun openFundTransferMenu(title: String){
        val act = requireActivity() as FundTransferMenuActivity
        act.setTitle(title)
    }

    /**
     * Always produces seven rows: the virtual card row first, then six rows from one of two sets.
     * The stored isIslamic string picks the set and must equal "true" exactly. A missing value or
     * any other text, such as "True", selects the second set. Each row's third argument is the
     * type key that onHistorySelected switches on, so a new row needs a matching branch there, or
     * tapping it does nothing.
     */
    private fun populateProducts() {
        preferenceClass = PreferenceStore(requireContext())
        products.clear()
        products.add(History(
            R.drawable.ic_vir_card,
            Localizer.localize("Apply For Virtual Card", requireContext()),
            "virtual_card"
            ))
        if (preferenceClass.getString("isIslamic") == "true") {
            products.add(History(
                R.drawable.ic_fdr_product3,
                Localizer.localize("Apply for a Mudaraba Term Deposit Receipt", requireContext()),
                "mudaraba_deposit_receipt"
            ))
            products.add(History(
                R.drawable.ic_dps_product3,
                Localizer.localize("Apply for a Mudaraba Contributory Deposit Scheme", requireContext()),
                "mudaraba_scheme"
            ))
            products.add(History(
                R.drawable.ic_personal_loan3,
                Localizer.localize("Apply for a Hasanah Household Durables Investment (Asbab)", requireContext()),
                "hasana_household"
            ))
            products.add(History(
                R.drawable.ic_car_loan3,
                Localizer.localize("Apply for a Hasanah Auto Investment (Burak)", requireContext()),
                "hasana_burak"
            ))
            products.add(History(
                R.drawable.ic_home_loan_product4,
                Localizer.localize("Apply for a Hasanah Home Investment (Manjeel)", requireContext()),
                "hasana_home"
            ))
            products.add(History(
                R.drawable.ic_prime_invest3,
                Localizer.localize("Invest With PrimeInvest", requireContext()),
                "prime_invest_islamic"
            ))
        }
        else {
            products.add(History(
                R.drawable.ic_fdr_product3,
                Localizer.localize("Open Fixed Deposit (FDR)", requireContext()),
                "fdr"
            ))
            products.add(History(
                R.drawable.ic_dps_product3,
                Localizer.localize("Open Deposit Scheme (DPS)", requireContext()),
                "dps"
            ))
            products.add(History(
                R.drawable.ic_personal_loan3,
                Localizer.localize("Apply for Personal Loan", requireContext()),
                "p_loan"
            ))
            products.add(History(
                R.drawable.ic_car_loan3,
                Localizer.localize("Apply for Car Loan", requireContext()),
                "car_loan"
            ))
            products.add(History(
                R.drawable.ic_home_loan_product4,
                Localizer.localize("Apply for Home Loan", requireContext()),
                "home_loan"
            ))
            // Shares its label text with the matching row of the first set but uses a different
            // key, so the two rows open different pages.
            products.add(History(
                R.drawable.ic_prime_invest3,
                Localizer.localize("Invest With PrimeInvest", requireContext()),
                "prime_invest_conventional"
            ))
        }
    }

    /**
     * Collects the advertisements whose isLatest equals "1" into two parallel lists.
     * arrForImageSlider keeps the full records for click handling, while bannerItems holds only
     * the images for display. The same advertisement gets the same index in both lists, and the
     * click lambda depends on this when it reads arrForImageSlider[it]. Example: three
     * advertisements flagged "0", "1", "1" keep only the last two, at indices 0 and 1.
     */
    private fun setupImageSlider(view: View) {
        val arrForImageSlider = ArrayList<Advertisement>()
        val bannerItems = ArrayList<AdvertisementItem>()

        for (i in 0 until AppState.advertisements.size) {
            if (AppState.advertisements[i].isLatest == "1") {
                arrForImageSlider.add(AppState.advertisements[i])
                bannerItems.add(
                    AdvertisementItem(
                    AppState.advertisements[i].addvertisementImage
                )
                )
            }
        }

        // When no advertisement is flagged, the else branch hides the whole slider layout.
        if (arrForImageSlider.size != 0) {
            val imageSliderLayout: LinearLayout =
                view.findViewById<LinearLayout>(
                    ResourceIds.layoutImageSlider
                )
            val viewPager2 = imageSliderLayout.findViewById<ViewPager2>(ResourceIds.view_pager_id)
            // A non-null, non-empty link opens the web view with that url. A null or empty link
            // falls back to the details screen, built from the advertisement's description and
            // name. Both fallback branches build the same bundle.
            viewPager2.adapter = BannerAdapter(bannerItems, onItemClick = {
                if (arrForImageSlider[it].link != null) {
                    if (arrForImageSlider[it].link!!.isNotEmpty()) {
                        val toWebView: Intent = Intent(requireContext(), CustomWebViewActivity::class.java)
                            .putExtra("url", arrForImageSlider[it].link!!)
                        startActivity(toWebView)
                    } else {
                        val bundle = Bundle()
                        bundle.putString("Label", " > Dashboard > Banner > Banner Details")
                        bundle.putString("Headline", "Banner Details")
                        bundle.putString("Date", "")
                        bundle.putString("Description", arrForImageSlider[it].description)
                        bundle.putString("header", arrForImageSlider[it].advertisementName)
                        val intent: Intent = Intent(requireContext(), NotificationDetailsActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                } else {
                    val bundle = Bundle()
                    bundle.putString("Label", " > Dashboard > Banner > Banner Details")
                    bundle.putString("Headline", "Banner Details")
                    bundle.putString("Date", "")
                    bundle.putString("Description", arrForImageSlider[it].description)
                    bundle.putString("header", arrForImageSlider[it].advertisementName)
                    val intent: Intent = Intent(requireContext(), NotificationDetailsActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })

            // The configuration callback is empty, so the tabs carry no text and serve as one dot
            // per adapter page. attach must come after the adapter is assigned above, because the
            // mediator needs the pager's adapter when it attaches.
            val tabLayout: TabLayout =
                view.findViewById<LinearLayout>(ResourceIds.layoutImageSlider).findViewById(ResourceIds.tabDots)
            val tabLayoutMediator: TabLayoutMediator = TabLayoutMediator(
                tabLayout,
                view.findViewById<LinearLayout>(ResourceIds.layoutImageSlider).findViewById<ViewPager2>(ResourceIds.view_pager_id)
            ) { _, _ -> }
            tabLayoutMediator.attach()

            // viewPager2, the mediator's pager and viewPager3 are all the same view, found through
            // the same pair of ids.
            val viewPager3: ViewPager2 = view.findViewById<LinearLayout>(ResourceIds.layoutImageSlider).findViewById(ResourceIds.view_pager_id)

            // The page count must match the adapter's item count, which is
            // bannerItems.size.
            BannerUtils.startAutoScroll(
                viewPager = viewPager3,
                itemCount = bannerItems.size
            )
        } else {
            view.findViewById<LinearLayout>(ResourceIds.layoutImageSlider).visibility = View.GONE
        }
    }

    /**
     * Inflates without attaching to container, so view.rootView is the inflated view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_product_home, container, false)

        // Sets the host activity's title before any content is built, which relies on the cast in
        // openFundTransferMenu.
        openFundTransferMenu(Localizer.localize("Products", requireContext()))

        // Must run before setupRecyclerView, so the adapter is created over a filled list.
        populateProducts()
        setupRecyclerView(view)
        setupImageSlider(view)

        return view.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Switches on the type string set in populateProducts. A key with no matching branch does
     * nothing. Web-page routes start GeneralCamViewActivity with url_extra and heading_extra, and
     * the other routes start native screens.
     */
    override fun onHistorySelected(history: History) {
        when (history.type) {
            "fdr" -> {
                // The fdr and dps cases start the same activity and differ only in the text
                // written to AppState.ownAccountLabel, so the label must be set before
                // startActivity.
                AppState.ownAccountLabel = Localizer.localize("FDR Opening", requireContext())
                val toFDR: Intent = Intent(context, FDR_SchemeOpeningActivity::class.java)
                startActivity(toFDR)
            }

            "home_loan" -> {
                val toGeneralWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra","https://www.lender-portal.example/conventional/borrow/homes-loan")
                    .putExtra("heading_extra", "Home loan")
                startActivity(toGeneralWebView)
            }

            "car_loan" -> {
                val toGeneralWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra","https://www.lender-portal.example/apply-for-conventional/sub-conventional/auto-loan")
                    .putExtra("heading_extra", "Car loan")
                startActivity(toGeneralWebView)
            }

            "p_loan" -> {
                val toGeneralWebView: Intent = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra","https://www.lender-portal.example/apply-for-conventional/sub-conventional/personal-loan")
                    .putExtra("heading_extra", "Personal loan")
                startActivity(toGeneralWebView)
            }

            "calculator" -> {
                val toGeneralWebView: Intent = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.lender-portal.example/index.php/home/loan_calculator")
                    .putExtra("heading_extra", "Calculator")
                startActivity(toGeneralWebView)
            }

            "dps" -> {
                // Same target as the fdr case; only this label differs.
                AppState.ownAccountLabel = Localizer.localize("Scheme Opening", requireContext())
                val toDPS: Intent = Intent(context, FDR_SchemeOpeningActivity::class.java)
                startActivity(toDPS)
            }

            "mudaraba_deposit_receipt" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.lender-portal.example/apply-for-islamic/sub-sub-islamic/prime-hasanah-term-deposit")
                    .putExtra("heading_extra", "Apply for a Mudaraba Term Deposit Receipt")
                startActivity(toWebView)
            }

            "prime_invest_islamic" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.fund-desk.example/funddesk-shariah/")
                    .putExtra("heading_extra", "Invest With FundDesk")
                startActivity(toWebView)
            }

            "prime_invest_conventional" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.fund-desk.example/")
                    .putExtra("heading_extra", "Invest With FundDesk")
                startActivity(toWebView)
            }

            "mudaraba_scheme" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.lender-portal.example/apply-for-islamic/sub-sub-islamic/mudaraba-contributory-deposit-scheme")
                    .putExtra("heading_extra", "Apply for a Mudaraba Contributory Deposit Scheme")
                startActivity(toWebView)
            }

            "hasana_burak" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.lender-portal.example/apply-for-islamic/sub-islamic/hasanah-auto-investment")
                    .putExtra("heading_extra", "Apply for a Hasanah Auto Investment (Burak)")
                startActivity(toWebView)
            }

            "hasana_home" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.lender-portal.example/islamic/investment/hasanah-home-investment")
                    .putExtra("heading_extra", "Apply for a Hasanah Home Investment (Manjeel)")
                startActivity(toWebView)
            }

            "hasana_household" -> {
                val toWebView = Intent(context, GeneralCamViewActivity::class.java)
                    .putExtra("url_extra", "https://www.lender-portal.example/apply-for-islamic/sub-islamic/hasanah-household-durables-investment")
                    .putExtra("heading_extra", "Apply for a Hasanah Household Durables Investment (Asbab)")
                startActivity(toWebView)
            }

            "virtual_card" -> {
                // Unlike the other labels, this text comes from AppState.virtualCardLabel and is
                // localized at tap time, before the activity starts.
                AppState.ownAccountLabel = Localizer.localize(AppState.virtualCardLabel, requireContext())
                val intent = Intent(context, VirtualCardActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
