/*
 * Runs a screen that switches between cached offers, a fixed menu of transaction-history types and
 * message lists fetched from the server. onCreate binds the layout, looks up views, wires click
 * handlers, fills the history menu and then reads the notificationFrom extra, which may retitle
 * the screen and open the history menu at once. Messages arrive by two routes: the inbox tab
 * observes LiveData from the view model, while the notifications tab, the others toggle and a
 * received broadcast each start a NoticeLoader thread that reads the server response and posts
 * results back through a main-thread Handler. Both routes rebuild the shared newsEventList and set
 * a fresh NewsAdapter on the one ListView that also shows the offers adapter, so the item click
 * handler checks which adapter is active.
 */
package bd.com.primebank.pib.altitudemobile.push_notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AdvertisementCache;
import app.core.PreferenceStore;
import app.core.ReceiptDialogs;
import databinding.ActivityNotificationListBinding;
import app.net.ApiService;
import app.net.ApiServiceProvider;
import app.net.NetworkHelper;
import app.net.Resource;
import app.network.HttpPoster;
import adapter.DefaultAdapter;
import app.ui.adapter.TintedHistoryAdapter;
import adapter.NewsAdapter;
import app.viewmodel.LoginDataRepository;
import app.viewmodel.OtpViewModelFactory;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.History;
import bd.com.primebank.pib.altitudemobile.model.NewsEventsInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.history.HistoryListActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the history click callback so rows of TintedHistoryAdapter call back into
 * onHistorySelected on this activity.
 */
public class NotificationListActivity extends BaseCompactActivity implements TintedHistoryAdapter.HistoryClickListener {

    /**
     * Set in onCreate by DataBindingUtil.setContentView; every view access through it depends on
     * that line having run first.
     */
    ActivityNotificationListBinding binding;
    TintedHistoryAdapter historyAdapter;

    // --- UI components ---
    private RadioButton offersToggle;
    private RadioButton transactionsToggle;
    private RadioButton othersToggle;

    private LinearLayout listLayoutHolder;
    private ListView notificationList;

    Context appContext;

    // --- List adapters and data ---
    private NewsAdapter newsAdapter;
    private DefaultAdapter defaultAdapter;
    /**
     * Rows of the transaction-history menu, filled by loadHistoryItems and handed to each new
     * TintedHistoryAdapter.
     */
    ArrayList<History> items = new ArrayList<History>();

    // --- Network / server-related fields ---
    InputStream serverResponseStream;
    String httpResponse;
    String serverAddressBase;
    String customerSkyId;
    NetworkHelper connectionChecker;
    HttpPoster httpPoster;
    /**
     * Last parsed NoticeLoader response. It is null at the start of each request, after a failed
     * read or parse, and after showOffers; the others toggle fetches only while it is null.
     */
    JSONObject httpResponseJSON = null;
    private JSONArray messageJsonArray = null;
    LoginDataRepository loginDataRepository;
    PreferenceStore preferenceStore;

    // --- Misc ---
    String source = "dashboard";
    DialogHelper alertDialog = new DialogHelper();
    AtomicInteger counter = new AtomicInteger();
    private int interval = 500;

    AsyncTask<Void, Void, Void> newsLoader;
    private String pendingNewsId = "";
    /**
     * Created with no Looper argument while the activity is constructed, so it posts to the main
     * thread's Looper; NoticeLoader uses it for all UI work.
     */
    private Handler threadContextHandler = new Handler();

    /**
     * Each broadcast starts a fresh NoticeLoader and toasts the message extra; it only fires while
     * registered, between onResume and onPause.
     */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("message");
            Log.e("recieved:", " broadcast");
            new Thread(new NoticeLoader()).start();
            Toast.makeText(getApplicationContext(), "New Message: " + msg, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Shared by both loading routes; cleared and refilled before each new NewsAdapter is built on
     * it. It is only changed on the main thread, since LiveData observers run there and
     * NoticeLoader posts its update.
     */
    private ArrayList<NewsEventsInfo> newsEventList = new ArrayList<>();

    // ------ initialize views and low-level setup ------
    private void initViews() {
        // ViewModel
        loginDataRepository = new ViewModelProvider(this,
                new OtpViewModelFactory(this, new ApiServiceProvider().create(this, ApiService.class), null))
                .get(LoginDataRepository.class);

        // network / persistence helpers
        httpPoster = new HttpPoster();
        connectionChecker = new NetworkHelper(this);
        preferenceStore = new PreferenceStore(getApplicationContext());

        // UI references
        listLayoutHolder = findViewById(R.id.list_layout_holder);
        notificationList = findViewById(R.id.list);

        // A vertical, non-reversed layout manager; the RecyclerView lays out no rows without one.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));


        // server address
        serverAddressBase = AppConfig.ApiBaseUrl.getBaseUrl() + "api_my_message/readMessage?";

        // tabs & toggles
        offersToggle = findViewById(R.id.toggle_offers);
        transactionsToggle = findViewById(R.id.toggle_transactions);
        othersToggle = findViewById(R.id.toggle_others);

        offersToggle.setText(Localizer.Companion.lookupTranslation("Offers", this));
        transactionsToggle.setText(Localizer.Companion.lookupTranslation("Transactions", this));
        othersToggle.setText(Localizer.Companion.lookupTranslation("Others", this));

        binding.inboxTab.setText(Localizer.Companion.lookupTranslation("Inbox", this));
        binding.notificationsTab.setText(Localizer.Companion.lookupTranslation("Notifications", this));


        getIntent().getStringExtra("message");
        appContext = getApplicationContext();

        binding.header.headerExtra.setVisibility(View.GONE);

        // default offers view
        showOffers();
    }

    private void loadHistoryItems() {
        // Clearing first makes repeated calls give the same 15 rows instead of appending
        // duplicates.
        items.clear();
        // Each History holds an icon, a translated label and an untranslated key;
        // onHistorySelected switches on the key, so a translation change cannot break routing.
        items.add(new History(R.drawable.ic_own_account_ft,
                Localizer.Companion.lookupTranslation("Own A/C & Card Fund Transfer", this), "Own"));
        items.add(new History(R.drawable.ic_prime_account_ft,
                Localizer.Companion.lookupTranslation("PBL A/C Fund Transfer", this), "PBL"));
        items.add(new History(R.drawable.ic_other_bank_ft,
                Localizer.Companion.lookupTranslation("Other Bank Fund Transfer", this), "Other"));
        items.add(new History(R.drawable.ic_other_bank_ft,
                Localizer.Companion.lookupTranslation("Cash by Code Transfer", this), "Cash by Code"));
        items.add(new History(R.drawable.ic_bkash_ft,
                Localizer.Companion.lookupTranslation("bKash Transfer", this), "bKash"));
        items.add(new History(R.drawable.ic_nagad_ft,
                Localizer.Companion.lookupTranslation("Nagad Transfer", this), "Nagad"));
        items.add(new History(R.drawable.ic_pbl_topup2,
                Localizer.Companion.lookupTranslation("Mobile Recharge", this), "Mobile Recharge"));
        items.add(new History(R.drawable.ic_qr_new,
                Localizer.Companion.lookupTranslation("QR Payment", this), "QR Payment"));
        items.add(new History(R.drawable.ic_fdr_product_circle,
                Localizer.Companion.lookupTranslation("FDR Instrument", this), "FDR Opening"));
        items.add(new History(R.drawable.ic_dps_product_circle,
                Localizer.Companion.lookupTranslation("Scheme Instrument", this), "Scheme Opening"));
        items.add(new History(R.drawable.ic_utility_bill_payment,
                Localizer.Companion.lookupTranslation("Utility Bills Payment", this), "Utility Bills Payment"));
        items.add(new History(R.drawable.ic_tuition_fee_payment,
                Localizer.Companion.lookupTranslation("Tuition Fees Payment", this), "Tuition Fees Payment"));
        items.add(new History(R.drawable.ic_other_bank_ft,
                Localizer.Companion.lookupTranslation("Card Bill Payment", this), "Card Bill Payment"));
        items.add(new History(R.drawable.ic_insurance,
                Localizer.Companion.lookupTranslation("Insurance Payment", this), "Insurance Payment"));
        items.add(new History(R.drawable.ic_vat_logo2,
                Localizer.Companion.lookupTranslation("VA/CE Duty Payment", this), "VA/CE Duty Payment"));
    }

    private void setupHeader() {
        // For example, an extra of "dashboard" keeps the Notifications title and offers view,
        // while any other non-null value such as "history" takes the else branch and opens the
        // history menu.
        if (source.equals("dashboard")) {
            binding.dashboardHint.setVisibility(View.GONE);
            binding.header.headerTitle.setText(Localizer.Companion.lookupTranslation("Notifications", this));
        } else {
            binding.historyHint.setVisibility(View.GONE);
            binding.header.headerTitle.setText(Localizer.Companion.lookupTranslation("Transactions History", this));
            showTransactionHistory();
        }
    }

    /**
     * Only swaps the RecyclerView for the placeholder; the ListView is left as is, and callers set
     * its adapter themselves.
     */
    private void showPlaceholder() {
        binding.recyclerView.setVisibility(View.GONE);
        binding.placeholder.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter from the current items on every call and passes this activity as the
     * row click listener.
     */
    private void showTransactionHistory() {
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.placeholder.setVisibility(View.GONE);
        binding.othersPanel.setVisibility(View.GONE);

        historyAdapter = new TintedHistoryAdapter(items, NotificationListActivity.this, "pbl");
        binding.recyclerView.setAdapter(historyAdapter);
    }


    private void handleIntentExtras() {
        // A null extra skips setupHeader, leaving the header and the offers view exactly as
        // initViews set them.
        source = getIntent().getStringExtra("notificationFrom");
        if (source != null) {
            setupHeader();
        }
    }


    private void fetchNews() {
        // Checks connectivity with a fresh NetworkHelper rather than the field, then observes only
        // when online.
        if (!new NetworkHelper(this).isNetworkAvailable()) {
            showInternetError();
        } else {
            // The observer is bound to this activity's lifecycle, so LiveData stops delivering to
            // it once the activity is destroyed.
            loginDataRepository.getNews().observe(this, noticeObserver());
        }
    }


    /** Observe server news response */
    @NonNull
    private Observer<Resource<Object>> noticeObserver() {
        return new Observer<Resource<Object>>() {
            @Override
            public void onChanged(Resource<Object> expResource) {
                // Resources with no data are ignored, so the list keeps whatever it showed before.
                if (expResource.getData() != null) {
                    try {
                        // The data is turned back into JSON text with Gson so org.json can read
                        // the "news" array whatever object type the data was deserialized into.
                        String json = new Gson().toJson(expResource.getData());
                        JSONArray myMessageArr = new JSONObject(json).getJSONArray("news");
                        // The list is cleared before the loop; a missing key mid-loop throws,
                        // leaving the list partly filled and the ListView adapter unchanged.
                        newsEventList.clear();
                        for (int i = 0; i < myMessageArr.length(); i++) {
                            JSONObject newsObject = myMessageArr.getJSONObject(i);
                            String newsHeadline = newsObject.getString("newsEventsHeadline");
                            String newsDetails = newsObject.getString("newsEventsDetails");
                            String newsDate = newsObject.getString("publishDate");
                            newsEventList.add(new NewsEventsInfo(newsHeadline, newsDate, newsDetails));
                        }
                        newsAdapter = new NewsAdapter(getBaseContext(), newsEventList);
                        notificationList.setAdapter(newsAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.print("print json : " + expResource.getData());
                    System.out.print("print json : " + expResource.getMessage());
                }
            }
        };
    }

    // ------ listeners ------
    private void bindClickListeners() {

        // notifications refresh
        binding.notificationsTab.setOnClickListener(view -> {
            // Unlike the others toggle, this tab reloads every time it is tapped while online.
            if (!connectionChecker.isNetworkAvailable()) {
                showInternetError();
            } else {
                new Thread(new NoticeLoader()).start();
            }
        });

        // inbox refresh
        binding.inboxTab.setOnClickListener(view -> fetchNews());

        // offers toggle
        offersToggle.setOnClickListener(view -> {
            showOffers();
        });

        // transactions toggle
        transactionsToggle.setOnClickListener(view -> {
            showTransactionHistory();
        });

        // others toggle
        othersToggle.setOnClickListener(view -> {
            // The placeholder hides the history RecyclerView before the others panel is shown.
            showPlaceholder();
            binding.othersPanel.setVisibility(View.VISIBLE);
            // First tap while online fetches; a later tap after a successful parse reuses the
            // shown list; after showOffers resets the field, the next tap fetches again.
            if (httpResponseJSON == null) {
                if (!connectionChecker.isNetworkAvailable()) {
                    showInternetError();
                } else {
                    new Thread(new NoticeLoader()).start();
                }
            }
        });

        // list item click
        notificationList.setOnItemClickListener((parent, view, position, id) -> {
            // The ListView may be showing the offers adapter, so clicks act only when the news
            // adapter is the one attached.
            if (newsAdapter == null || parent.getAdapter() != newsAdapter) {
                return;
            }
            NewsEventsInfo selected = newsAdapter.getItem(position);
            String headline = selected.getHeadline();
            String date = selected.getDate();
            String description = selected.getDetails();
            Bundle bundle = new Bundle();
            // Label is a fixed breadcrumb, and the headline is sent twice, as Headline and as
            // header.
            bundle.putString("Label", " > Message > Notification > Notification Details");
            bundle.putString("Headline", headline);
            bundle.putString("Date", date);
            bundle.putString("Description", description);
            bundle.putString("header", headline);
            Intent intent = new Intent(NotificationListActivity.this, NotificationDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // Tapping the header title closes this activity.
        binding.header.headerTitle.setOnClickListener(view -> finish());
    }


    @Override
    public void onHistorySelected(History history) {
        // The case labels must match the third History argument in loadHistoryItems exactly, and
        // the same string is passed on as transfer_type.
        switch (history.getType()) {
            case "Own":
                // The Intent variable declared in this first case stays in scope for the later
                // cases, which reassign it.
                Intent intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Own");
                startActivity(intent);
                break;
            case "PBL":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "PBL");
                startActivity(intent);
                break;
            case "Other":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Other");
                startActivity(intent);
                break;
            case "Nagad":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Nagad");
                startActivity(intent);
                break;
            case "bKash":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "bKash");
                startActivity(intent);
                break;
            case "Cash by Code":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Cash by Code");
                startActivity(intent);
                break;
            case "FDR Opening":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "FDR Opening");
                startActivity(intent);
                break;
            case "Scheme Opening":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Scheme Opening");
                startActivity(intent);
                break;
            case "Mobile Recharge":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Mobile Recharge");
                startActivity(intent);
                break;
            case "Card Bill Payment":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Card Bill Payment");
                startActivity(intent);
                break;
            case "Utility Bills Payment":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Utility Bills Payment");
                startActivity(intent);
                break;
            case "Tuition Fees Payment":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Tuition Fees Payment");
                startActivity(intent);
                break;

            case "QR Payment":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "QR Payment");
                startActivity(intent);
                break;

            case "Insurance Payment":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "Insurance Payment");
                startActivity(intent);
                break;

            case "VA/CE Duty Payment":
                intent = new Intent(this, HistoryListActivity.class).putExtra("transfer_type", "VA/CE Duty Payment");
                startActivity(intent);
                break;

            // Keys with no case open nothing.
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes this activity directly instead of calling the superclass.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the content view is set, since window features cannot be requested
        // after that.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = (ActivityNotificationListBinding) DataBindingUtil.setContentView(this, R.layout.activity_notification_list);
        // initViews assigns the toggle and list fields that bindClickListeners uses, so the order
        // matters.
        initViews();
        bindClickListeners();
        // Filling items before handleIntentExtras means showTransactionHistory, reached through
        // setupHeader, builds its adapter from a full list.
        loadHistoryItems();
        handleIntentExtras();
    }

    // ----- lifecycle -----
    @Override
    protected void onDestroy() {
        if (newsLoader != null) {
            newsLoader.cancel(true);
        }
        // The receiver is unregistered in both onPause and onDestroy; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the call is caught
        // and logged.
        try {
            unregisterReceiver(notifyReceiver);
        } catch (Exception e) {
            Log.e("UnRegister Receiver", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 26 nothing is registered, so the broadcast route never runs there and the
        // unregister calls fall into their catch blocks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(notifyReceiver, new IntentFilter("bd.com.primebank.pib.altitudemobile.DISPLAY_MESSAGE"), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here means broadcasts sent while the activity is paused are not received.
        try {
            unregisterReceiver(notifyReceiver);
        } catch (Exception e) {
            Log.e("UnRegister Receiver", "> " + e.getMessage());
        }
        super.onPause();
    }

    // ------ runnable that loads the messages and posts UI updates ------
    private class NoticeLoader implements Runnable {

        /**
         * Created when the loader is constructed, on the thread that builds it, not on the worker
         * thread.
         */
        NetworkHelper connectionChecker = new NetworkHelper(NotificationListActivity.this);

        NoticeLoader() {

        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            // Queued before the request starts: the processing dialog call with false.
            threadContextHandler.post(new Runnable() {

                @Override
                public void run() {
                    ReceiptDialogs.Companion.toggleProcessingDialog(NotificationListActivity.this, false);
                }
            });


            final ArrayList<NewsEventsInfo> loadedList = new ArrayList<>();
            // Read once; it decides both whether a request is made and whether the posted update
            // replaces the list.
            final boolean online = connectionChecker.isNetworkAvailable();
            if (online) {
                // Reads the stored sky_id on the worker thread into a field.
                customerSkyId = preferenceStore.getString("sky_id");

                // 50 is only the initial capacity; the builder grows for longer addresses.
                StringBuilder urlBuilder = new StringBuilder(50);
                // The address is the base ending in "?", then "sky_id=", then the stored id
                // appended as is.
                urlBuilder.append(serverAddressBase).append("sky_id=").append(customerSkyId);
                String serverAddressFull = urlBuilder.toString();

                // Reset so this run never parses a body left from an earlier request.
                serverResponseStream = null;
                httpResponse = null;
                httpResponseJSON = null;

                try {
                    URL urlObj = new URL(serverAddressFull);
                    // If fetch throws, the stream stays null; the reader below then fails, that
                    // error is caught, and httpResponse stays null.
                    serverResponseStream = httpPoster.fetch(getBaseContext(), urlObj);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }

                try {
                    // The body is decoded as UTF-8 with an 8-char buffer. readLine drops line
                    // breaks, so a multi-line JSON body is joined into one line, which JSON
                    // parsing accepts.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(serverResponseStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    httpResponse = sb.toString();
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                } finally {
                    try {
                        if (serverResponseStream != null) {
                            serverResponseStream.close();
                        }
                    } catch (Exception e) {
                        Log.e("Buffer Error", "Error closing stream " + e.toString());
                    }
                }

                // httpResponse and httpResponseJSON are fields. They are reset before each
                // request, so a failed read leaves them null and nothing is parsed.
                try {
                    if (httpResponse != null) {
                        httpResponseJSON = new JSONObject(httpResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // skip parsing when no usable response was received
                if (httpResponseJSON != null) {
                    try {
                        // Messages are under "myMessage"; if that key is absent the catch runs and
                        // loadedList stays empty.
                        messageJsonArray = httpResponseJSON.getJSONArray("myMessage");
                        for (int i = 0; i < messageJsonArray.length(); i++) {
                            JSONObject myMessageObject = messageJsonArray.getJSONObject(i);

                            // This route reads headLine, creationDtTm and body, unlike the news
                            // route's keys; a missing field stops the loop but keeps the items
                            // already added.
                            String newsHeadline = myMessageObject.getString("headLine");
                            String newsDate = myMessageObject.getString("creationDtTm");
                            String newsDetails = myMessageObject.getString("body");

                            loadedList.add(new NewsEventsInfo(newsHeadline, newsDate, newsDetails));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Offline, nothing is loaded, and the posted update keeps newsEventList as it was.
                showInternetError();
            }

            // Handler posts run in FIFO order, so this list update runs after the first dialog
            // call and before the last.
            threadContextHandler.post(new Runnable() {

                @Override
                public void run() {

                    // For example, offline with an empty list shows the no-notice dialog; offline
                    // with earlier items shows those items again.
                    if (online) {
                        newsEventList.clear();
                        newsEventList.addAll(loadedList);
                    }
                    if (newsEventList.isEmpty()) {
                        // An empty list shows the no-notice dialog through showDialogThenFinish
                        // instead of the list.
                        alertDialog.showDialogThenFinish(NotificationListActivity.this,
                                "Attention!", "Sorry, currently there is no notice for you.", "OK", false);
                    } else {
                        // The list holder is made visible only on this path.
                        listLayoutHolder.setVisibility(View.VISIBLE);
                        newsAdapter = new NewsAdapter(getBaseContext(), newsEventList);
                        notificationList.setAdapter(newsAdapter);

                    }
                }
            });

            // Queued last, after the list update: the processing dialog call with true.
            threadContextHandler.post(new Runnable() {

                @Override
                public void run() {
                    ReceiptDialogs.Companion.toggleProcessingDialog(NotificationListActivity.this, true);

                }
            });


        }
    }

    /**
     * Hides the others panel and the RecyclerView, then shows the cached advertisements in the
     * ListView. Clearing httpResponseJSON makes the next others tap fetch again.
     */
    public void showOffers() {
        binding.othersPanel.setVisibility(View.GONE);
        showPlaceholder();
        defaultAdapter = new DefaultAdapter(this, AdvertisementCache.advertisements);
        notificationList.setAdapter(defaultAdapter);
        httpResponseJSON = null;
    }

}
