/*
 * Shows a fixed list of four product entries in a RecyclerView and, when the device has a network,
 * asks a ViewModel for products from the API. onCreate inflates the layout, then loadProducts
 * fills historyList and wires it to the adapter, then initProductList checks connectivity and
 * starts observing the fetch. The list on screen is built only from the local entries: a
 * successful fetch is only logged and an error shows a dialog. Views are reached through
 * findCachedView, which memoizes findViewById results in cachedViews.
 */
package bd.com.primebank.pib.altitudemobile.ui.offline;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.TintedHistoryAdapter;

import app.account.DialogHelper;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.History;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;

import app.net.ApiService;
import app.net.ApiServiceProvider;
import app.net.NetworkHelper;
import app.net.Resource;

import app.res.ResourceIds;

import status.ResourceStatus;

import viewmodel.OfflineViewModel;
import viewmodel.OfflineViewModelFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProductActivity extends BaseCompactActivity implements TintedHistoryAdapter.HistoryClickListener {

    /**
     * Backing list handed to the adapter in setupRecyclerView, so entries added before the adapter
     * is built appear on first layout.
     */
    private ArrayList<History> historyList = new ArrayList<>();
    public TintedHistoryAdapter productAdapter;
    public NetworkHelper internetDetector;
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();
    private final DialogHelper alertDialog = new DialogHelper();
    private OfflineViewModel offlineViewModelClass;

    /**
     * Must run after setContentView, because findCachedView returns null before the layout is
     * inflated and the cast-and-call would then throw.
     */
    private final void setupRecyclerView() {
        ((RecyclerView) this.findCachedView(ResourceIds.rv_product_home)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        this.setProductAdapter(new TintedHistoryAdapter(this.historyList, this, ""));
        ((RecyclerView) this.findCachedView(ResourceIds.rv_product_home)).setAdapter(this.getProductAdapter());
    }

    private final void loadProducts() {

        this.historyList.add(new History(R.drawable.color5, "Student Account", "student"));
        this.historyList.add(new History(R.drawable.color6, "Deposit", "deposit"));
        this.historyList.add(new History(R.drawable.color7, "Loans & Advances", "loan"));
        this.historyList.add(new History(R.drawable.color2, "Cards", "card"));

        // The adapter is built only after all four entries are added, so no change notification is
        // needed.
        this.setupRecyclerView();
    }

    private final void initProductList() {
        this.setInternetDetector(new NetworkHelper(this));
        NetworkHelper detector = this.getInternetDetector();
        // Offline, only the dialog is shown and no ViewModel is made, so offlineViewModelClass
        // stays null; the local list from loadProducts is still visible.
        if (!detector.isNetworkAvailable()) {
            this.showInternetError();
            return;
        }
        OfflineViewModelFactory viewModelFactory = new OfflineViewModelFactory(new ApiServiceProvider().create(this, ApiService.class));
        // Scoping the provider to this activity returns the same OfflineViewModel instance across
        // configuration changes.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, viewModelFactory);
        offlineViewModelClass = viewModelProvider.get(OfflineViewModel.class);
        LiveData productsLiveData = offlineViewModelClass.fetchProducts(this, "0");
        // With the activity as lifecycle owner, results arrive only while it is started, and the
        // observer is dropped when it is destroyed.
        productsLiveData.observe(this, data -> {
            Resource<?> resource = (Resource<?>) data;
            ResourceStatus status = resource.getStatus();
            // SUCCESS only logs the payload and historyList is not updated from it; any status
            // other than SUCCESS or ERROR is ignored.
            switch (status) {
                case SUCCESS:
                    Log.d("product_data", "initProductListFromApi: " + String.valueOf(resource.getData()));
                    break;
                case ERROR:
                    DialogHelper dialogHelper = this.getAlertDialog();
                    Context context = this;
                    String message = context.getString(R.string.errorMessage);
                    dialogHelper.showInfoDialog(context, "Attention!", message, "Done", false);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onHistorySelected(History history) {
        String type = history.getType();
        // Known product types have no action attached yet
        switch (type.hashCode()) {
            case -1879145925:
                if (type.equals("student")) {
                }
                break;
            case 3046160:
                if (type.equals("card")) {
                }
                break;
            case 3327216:
                if (type.equals("loan")) {
                }
                break;
            case 1554454174:
                if (type.equals("deposit")) {
                }
                break;
        }

    }

    /**
     * On a cache miss the view is looked up with findViewById and stored only when found, so a
     * missing id returns null and is looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            if (view != null) {
                map.put(viewId, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    public final DialogHelper getAlertDialog() {
        return this.alertDialog;
    }

    public final NetworkHelper getInternetDetector() {
        return this.internetDetector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_product);
        // Order matters: loadProducts needs the inflated layout, and the list is shown before the
        // network check can return early.
        this.loadProducts();
        this.initProductList();
    }

    public final TintedHistoryAdapter getProductAdapter() {
        return this.productAdapter;
    }

    public final void setInternetDetector(NetworkHelper detector) {
        this.internetDetector = detector;
    }

    public final void setProductAdapter(TintedHistoryAdapter adapter) {
        this.productAdapter = adapter;
    }
}
