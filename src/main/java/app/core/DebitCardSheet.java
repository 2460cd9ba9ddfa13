/*
 * Shows a list of debit cards in a bottom sheet and, when a card is tapped, fetches that card's
 * CVV and expiry and reveals them in its row. The three-argument constructor supplies the context,
 * title and card list. onCreateView inflates the binding, then onViewCreated builds either the
 * adapter or the empty message, and onStart styles and sizes the sheet. A tap travels from the
 * adapter's click handler into fetchCvvExpiry. Its response callback writes the values into the
 * constructor's list at the tapped index and then refreshes only that row.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.biller.BillerCategoryInfo;
import app.common.AppConfig;
import app.databinding.DebitCardSheetBinding;
import app.http.EncryptedRequest;
import app.http.EncryptedRequest.ServiceCallback;
import app.ui.adapter.DebitCardAdapter;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.DebitCardInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebitCardSheet extends BottomSheetDialogFragment {
    /**
     * Set in onCreateView; every read checks it and throws the uninitialized-property exception if
     * the view has not been inflated yet.
     */
    private DebitCardSheetBinding binding;
    @NotNull
    private final Context context;
    @NotNull
    private final String title;
    @NotNull
    private final ArrayList<DebitCardInfo> cardList;
    private Function1<? super BillerCategoryInfo, Unit> selectionListener;
    /**
     * Created only when the card list is non-empty, so it stays null for an empty list.
     */
    private DebitCardAdapter adapter;
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Sends the card number as the single cardNo parameter to the get_cvvexpiry endpoint. position
     * must be the index of data in cardList, because the response is written to that index and is
     * not matched by card number. A null card number fails at checkNotNull before any request is
     * built.
     */
    private final void fetchCvvExpiry(final DebitCardInfo data, final int position) {
        String url = AppConfig.apiBaseUrl.getBaseUrl() + "api_cards/get_cvvexpiry";
        ArrayList params = new ArrayList();
        String cardNo = data.getCardNo();
        Intrinsics.checkNotNull(cardNo);
        params.add(new Pair("cardNo", cardNo));
        ServiceCallback callback = new ServiceCallback() {
            public void onComplete() {
                ReceiptDialogs.companion.toggleProcessingDialog(DebitCardSheet.this.getAppContext(), true);
            }

            public void onStart() {
                ReceiptDialogs.companion.toggleProcessingDialog(DebitCardSheet.this.getAppContext(), false);
            }

            public void onResponse(@Nullable String result) {
                try {
                    Intrinsics.checkNotNull(result);
                    // Values are read from the DATA object; a missing DATA key or an unparsable
                    // body throws JSONException, which is rethrown below.
                    JSONObject cardData = (new JSONObject(result)).getJSONObject("DATA");
                    String key;
                    String value;
                    // A missing expiry becomes an empty string rather than an error.
                    if (cardData.has("expiry")) {
                        value = cardData.getString("expiry");
                    } else {
                        value = "";
                    }

                    String expiry = value;
                    // The code is taken from cvc if present, otherwise cvv, otherwise empty; a
                    // DATA holding only cvv uses that value.
                    if (cardData.has("cvc")) {
                        key = "cvc";
                        value = cardData.getString(key);
                    } else {
                        key = "cvv";
                        if (cardData.has(key)) {
                            value = cardData.getString(key);
                        } else {
                            value = "";
                        }
                    }

                    // Updates the model in place, and cvvShow lets the row display the values; if
                    // the list no longer has an item at position, get throws.
                    DebitCardSheet.this.getCardList().get(position).setCvv(value);
                    DebitCardSheet.this.getCardList().get(position).setExpiry(expiry);
                    DebitCardSheet.this.getCardList().get(position).setCvvShow(true);
                    // Read through the static accessor; only setupCardList assigns it, and it does
                    // so for a non-empty list.
                    RecyclerView.Adapter currentAdapter = DebitCardSheet.getAdapter(DebitCardSheet.this);
                    if (currentAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("debitCardadapter");
                    }

                    // Redraws only the tapped row instead of the whole list.
                    currentAdapter.notifyItemChanged(position);
                } catch (JSONException e) {
                    // onResponse cannot declare JSONException, so rethrow lets it escape without
                    // being wrapped.
                    throw this.<RuntimeException>rethrow(e);
                }
            }

            public void onError(@Nullable String errorCode, @Nullable String errorMessage) {
                // A null error code throws here before anything is logged.
                Intrinsics.checkNotNull(errorCode);
                Log.e("cvvexpiry", errorCode);
            }

            // rethrows the checked exception unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        new EncryptedRequest(this.context, url, params, callback);
    }

    /**
     * Picks one of two states by list size. An empty list only sets the localized empty message
     * and attaches no adapter. Otherwise a new adapter and a vertical LinearLayoutManager are
     * attached to the recycler.
     */
    private final void setupCardList() {
        DebitCardSheetBinding currentBinding;
        if (this.cardList.size() == 0) {
            currentBinding = this.binding;
            if (currentBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            currentBinding.emptyMessage.setText(Localizer.companion.localize("No Debit Card Found", this.context));
        } else {
            final Context context1 = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context1, "requireContext()");
            ArrayList<DebitCardInfo> cards = this.cardList;
            // Adapts the adapter's two-argument Kotlin callback: it casts the card, unboxes the
            // index, forwards both to fetchCvvExpiry and returns Unit as the Kotlin signature
            // requires.
            final class CardClickListener extends Lambda implements Function2 {
                CardClickListener() {
                    super(2);
                }

                public Object invoke(Object card, Object index) {
                    this.onCardClick((DebitCardInfo)card, ((Number)index).intValue());
                    return Unit.INSTANCE;
                }

                public final void onCardClick(@NotNull DebitCardInfo data, int i) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    DebitCardSheet.this.fetchCvvExpiry(data, i);
                }
            }
            Function2 clickHandler = new CardClickListener();
            this.adapter = new DebitCardAdapter(context1, cards, clickHandler);
            Context layoutContext = this.requireContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(layoutContext);
            currentBinding = this.binding;
            if (currentBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            currentBinding.cardRecycler.setAdapter(this.adapter);
            currentBinding = this.binding;
            if (currentBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            currentBinding.cardRecycler.setLayoutManager(layoutManager);
        }

    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflates with the fragment's own layout inflater and no parent, so the inflater and
        // container arguments are not used.
        this.binding = DebitCardSheetBinding.inflate(this.getLayoutInflater());
        DebitCardSheetBinding currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        return currentBinding.getRoot();
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Runs once the dialog exists, so the sheet view can be found by the material library's
     * design_bottom_sheet id. If the dialog is not a BottomSheetDialog, or that view is missing,
     * the background and height steps are skipped.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        BottomSheetDialog bottomSheetDialog;
        if (dialog instanceof BottomSheetDialog) {
            bottomSheetDialog = (BottomSheetDialog)dialog;
        } else {
            bottomSheetDialog = null;
        }

        View bottomSheet = null;
        if (bottomSheetDialog != null) {
            bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        }

        if (bottomSheet != null) {
            bottomSheet.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.bottom_sheet_background));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = this.requireActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height is 85% of the display height in pixels, truncated by the int cast; for example,
        // 2000 px gives 1700.
        double scaledHeight = (double)displayMetrics.heightPixels * 0.85D;
        int pheight = (int)scaledHeight;
        ViewGroup.LayoutParams params = null;
        if (bottomSheet != null) {
            params = bottomSheet.getLayoutParams();
        }

        if (params != null) {
            params.height = pheight;
        }

        if (bottomSheet != null) {
            bottomSheet.setLayoutParams(params);
        }

    }

    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because setupCardList needs the binding that
        // onCreateView has just set.
        this.setupCardList();
    }

    public int getTheme() {
        return R.style.RoundedBottomSheetDialog;
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @NotNull
    public final Context getAppContext() {
        return this.context;
    }

    @NotNull
    public final ArrayList<DebitCardInfo> getCardList() {
        return this.cardList;
    }

    public final void setSelectionListener(@Nullable Function1<? super BillerCategoryInfo, Unit> listener) {
        this.selectionListener = listener;
    }

    /**
     * Static entry point to the private fetch, taking the sheet explicitly.
     */
    public static final void requestCvvExpiry(DebitCardSheet sheet, DebitCardInfo data, int position) {
        sheet.fetchCvvExpiry(data, position);
    }

    /**
     * May return null before setupCardList runs or when the card list is empty.
     */
    public static final DebitCardAdapter getAdapter(DebitCardSheet sheet) {
        return sheet.adapter;
    }

    /**
     * Used when the system recreates a shown sheet (rotation, restored process). The cards are not
     * kept, so that sheet closes in onCreate.
     */
    public DebitCardSheet() {
        this.context = null;
        this.title = "";
        this.cardList = new ArrayList<>();
    }

    /**
     * A sheet with no context is closed at once instead of being shown.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.context == null) {
            this.dismiss();
        }
    }

    /**
     * The list is stored as given, and fetchCvvExpiry later writes CVV and expiry into its
     * entries.
     */
    public DebitCardSheet(@NotNull Context appContext, @NotNull String title, @NotNull ArrayList<DebitCardInfo> itemList) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        this.context = appContext;
        this.title = title;
        this.cardList = itemList;
    }
}
