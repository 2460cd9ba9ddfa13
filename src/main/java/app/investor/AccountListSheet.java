/*
 * Shows a bottom sheet listing investor accounts and, when a row is tapped, sends one encrypted
 * request for that account whose kind depends on type. onViewCreated fills the list through
 * InvestmentAdapter, whose clicks reach AccountClickHandler, which calls requestPortfolio or
 * requestNotification. A portfolio response carries a base64 PDF that writeBase64Pdf stores in the
 * public Downloads folder and showPdfDialog displays with keep and delete buttons. A notification
 * response is shown as a message dialog. Both paths call onItemClick from their response handlers,
 * so it must be set through setOnItemClick before a response arrives.
 */
package app.investor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.common.AppConfig;
import app.core.ReceiptDialogs;
import app.databinding.DebitCardBinding;
import app.http.EncryptedRequest;
import app.ui.adapter.InvestmentAdapter;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context passed in is used for requests, toasts, progress and dialog sizing. Only the
 * bottom-sheet styling uses the fragment's own context. type selects the row action:
 * "downloadPortfolio" or "showNotification".
 */
public final class AccountListSheet extends BottomSheetDialogFragment {
    private final Context context;
    private final String title;
    private final ArrayList<UserAccountInfo> itemList;
    private final String type;
    /**
     * Must be set before any response arrives, because getOnItemClick throws when it is unset and
     * both request paths call it from their response handlers.
     */
    public Function0<Unit> onItemClick;
    private DebitCardBinding binding;
    private InvestmentAdapter adapter;
    public Map<Integer, View> viewCache;

    /**
     * A null argument throws at once. itemList is stored without copying and later handed to the
     * adapter as is.
     */
    public AccountListSheet(Context appContext, String title, ArrayList<UserAccountInfo> itemList, String type) {
        super();
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        Intrinsics.checkNotNullParameter(type, "type");
        this.viewCache = new LinkedHashMap<>();
        this.context = appContext;
        this.title = title;
        this.itemList = itemList;
        this.type = type;
    }

    /**
     * Used when the system recreates a shown sheet (rotation, restored process). The accounts and
     * onItemClick are not kept, so that sheet closes in onCreate.
     */
    public AccountListSheet() {
        this.viewCache = new LinkedHashMap<>();
        this.context = null;
        this.title = "";
        this.itemList = new ArrayList<>();
        this.type = "";
    }

    /**
     * A null context marks a sheet rebuilt through the no-arg constructor. Dismissing here stops
     * it before any request, toast or dialog is built from the missing context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.context == null) {
            this.dismiss();
        }
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Passed to the notification dialog as its result callback. onResult only rejects a null
     * argument and takes no other action.
     */
    public static final class NotificationConfirmCallback implements ReceiptDialogs.OtpCallback {
        NotificationConfirmCallback() {
            super();
        }

        @Override
        public void onResult(String callBackForConfirmOrSuccess) {
            Intrinsics.checkNotNullParameter(callBackForConfirmOrSuccess, "callBackForConfirmOrSuccess");
        }
    }

    /**
     * Sends the account number as investor_code to the notification endpoint and shows the
     * returned message in a dialog. Request errors are logged and toasted with the stored context.
     */
    private final void requestNotification(UserAccountInfo item) {
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
        String url = AppConfig.endpoints.getBaseUrl() + "investor/get_notification";
        nameValuePairs.add(new Pair<>("investor_code", item.getAccountNo()));
        new EncryptedRequest(context, url, nameValuePairs, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onError(String error, String code) {
                Log.e("response", "response: " + error);
                Toast.makeText(getAppContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.companion.toggleProcessingDialog(getAppContext(), true);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // onItemClick runs as soon as the body parses as JSON, before DATA is read. It
                    // therefore still runs when DATA is missing, and in that case the catch below
                    // only logs.
                    getOnItemClick().invoke();
                    JSONArray jsonArray = jsonObject.getJSONArray("DATA");
                    int i = 0;
                    String subject = "";
                    String message = "";
                    int size = jsonArray.length();
                    // Each pass overwrites subject and message, so only the last entry reaches the
                    // dialog. With three entries the third one's texts are shown, and an empty
                    // array leaves both as empty strings.
                    while (i < size) {
                        JSONObject jsonObjectd = jsonArray.getJSONObject(i);
                        subject = jsonObjectd.getString("messageSubject");
                        Intrinsics.checkNotNullExpressionValue(subject, "eachObjFromJSONArray.getString(\"messageSubject\")");
                        message = jsonObjectd.getString("messageDetails");
                        Intrinsics.checkNotNullExpressionValue(message, "eachObjFromJSONArray.getString(\"messageDetails\")");
                        i++;
                    }
                    ReceiptDialogs.companion.showSuccessMessage(getAppContext(), subject, message, new NotificationConfirmCallback(), "investment_message", "");
                } catch (Exception e) {
                    Log.e("response", "response error : " + e.getMessage());
                }
            }

            @Override
            public void onStart() {
                ReceiptDialogs.companion.toggleProcessingDialog(getAppContext(), false);
            }
        });
    }

    /**
     * Result callback for the downloaded-portfolio message. Like the notification one, it only
     * rejects a null argument.
     */
    public static final class PortfolioConfirmCallback implements ReceiptDialogs.OtpCallback {
        PortfolioConfirmCallback() {
            super();
        }

        @Override
        public void onResult(String callBackForConfirmOrSuccess) {
            Intrinsics.checkNotNullParameter(callBackForConfirmOrSuccess, "callBackForConfirmOrSuccess");
        }
    }

    /**
     * Runs after the Download button is pressed. The file is already on disk from writeBase64Pdf,
     * so this only shows the confirmation.
     */
    private final void showDownloadedMessage() {
        ReceiptDialogs.companion.showSuccessMessage(this.context, "", Localizer.localize("Your portfolio has been downloaded Please check your download folder"), new PortfolioConfirmCallback(), "portfolio", "");
    }

    /**
     * fileName has no extension. The path is rebuilt from Downloads plus fileName and .pdf, which
     * matches the file writeBase64Pdf just wrote. Back and outside touches cannot cancel the
     * dialog, so one of its two buttons must close it.
     */
    private final void showPdfDialog(String fileName) {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.certificate_view_dialog);
        dialog.setCancelable(false);
        PDFView pdfView = dialog.findViewById(R.id.pdfViewer);
        NoushadCustomAppCompactButton downloadButton = dialog.findViewById(R.id.btn_download);
        NoushadCustomAppCompactButton cancelButton = dialog.findViewById(R.id.btn_cancel);
        Ref.ObjectRef<File> pdfPath = new Ref.ObjectRef<>();
        pdfPath.element = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),  fileName + ".pdf");
        ((File)pdfPath.element).getAbsolutePath();
        // Download keeps the file that is already saved and only shows the confirmation.
        downloadButton.setOnClickListener(v -> {
            showDownloadedMessage();
            dialog.dismiss();
        });
        // When the file is absent the dialog still opens, with an empty viewer.
        if (((File)pdfPath.element).exists()) {
            pdfView.fromFile((File)pdfPath.element).enableSwipe(true).enableDoubletap(true).enableAntialiasing(true).spacing(10).load();
        } else {
            System.out.println("PDF file not found");
        }
        // Full screen size in pixels.
        int pdfWidth = this.context.getResources().getDisplayMetrics().widthPixels * 1;
        int pdfHeight = this.context.getResources().getDisplayMetrics().heightPixels * 1;
        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        window.setLayout(pdfWidth, pdfHeight);
        Window dialogWindow = dialog.getWindow();
        Intrinsics.checkNotNull(dialogWindow);
        // A transparent window background removes the default dialog frame behind the layout.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Cancel deletes the saved PDF, so declining leaves nothing behind in Downloads. The
        // result of the deletion is ignored.
        cancelButton.setOnClickListener(v -> {
            deleteFile(((File)pdfPath.element).getAbsolutePath());
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Decodes base64String and saves the bytes under the public Downloads folder, named reportType
     * followed by a minute timestamp and .pdf.
     */
    private final void writeBase64Pdf(String base64String, String reportType) {
        byte[] pdfBytes = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);

        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // The pattern yyyyMMddHHmm gives twelve digits down to the minute, so the name is
        // get_portfolio plus those digits. A second save of the same type within one minute gets
        // the same name, and FileOutputStream overwrites the earlier file.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedDate = myFormat.format(date);
        String fileNaming = reportType + formattedDate;
        File pdfFile = new File(downloadsDirectory, fileNaming + ".pdf");

        try {
            // Creates Downloads if it is absent. If that fails, opening the stream throws
            // IOException and the catch below reports it.
            if (!pdfFile.getParentFile().exists()) {
                pdfFile.getParentFile().mkdirs();
            }

            // try-with-resources closes the stream even when write throws.
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(pdfFile)) {
                fos.write(pdfBytes);
            }
            // The dialog is shown only after the bytes are written and the stream is closed. A
            // write failure skips it and shows the error message.
            showPdfDialog(fileNaming);

            String message = "PDF file saved successfully at " + pdfFile.getAbsolutePath();
            System.out.println(message);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            Toast.makeText(this.context, R.string.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws UninitializedPropertyAccessException when setOnItemClick was never called. The
     * trailing return is never reached.
     */
    public final Function0<Unit> getOnItemClick() {
        Function0<Unit> callback = this.onItemClick;
        if (callback != null)
            return callback;
        Intrinsics.throwUninitializedPropertyAccessException("onItemClick");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The root is inflated without a parent and returned for the dialog to host. The passed
        // inflater is only checked for null.
        DebitCardBinding binding = DebitCardBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
        this.binding = binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public final void setOnItemClick(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "<set-?>");
        this.onItemClick = callback;
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Restyles the sheet's container each time the fragment starts and fixes its height at 85
     * percent of the screen. On a 2400-pixel-tall screen, maxHeight is (int)(2400 * 0.85) = 2040.
     * If the dialog is not a BottomSheetDialog or has no design_bottom_sheet view, bottomSheet is
     * null and both steps are skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        BottomSheetDialog bottomSheetDialog = dialog instanceof BottomSheetDialog ? (BottomSheetDialog) dialog : null;
        View bottomSheet = bottomSheetDialog != null ? bottomSheetDialog.findViewById(R.id.design_bottom_sheet) : null;
        if (bottomSheet != null) {
            bottomSheet.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bottom_sheet_background));
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        androidx.fragment.app.FragmentActivity fragmentActivity = requireActivity();
        android.view.WindowManager windowManager = fragmentActivity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        double screenHeight = displayMetrics.heightPixels;
        int maxHeight = (int) (screenHeight * 0.85);
        ViewGroup.LayoutParams layoutParams = bottomSheet != null ? bottomSheet.getLayoutParams() : null;
        if (layoutParams != null) {
            layoutParams.height = maxHeight;
        }
        if (bottomSheet != null) {
            bottomSheet.setLayoutParams(layoutParams);
        }
    }

    /**
     * Lets the anonymous response callback reach writeBase64Pdf. response is the base64 text, and
     * message becomes the file-name prefix.
     */
    public static final void saveBase64Pdf(AccountListSheet sheet, String response, String message) {
        sheet.writeBase64Pdf(response, message);
    }

    /**
     * Sends the account number as investor_code to the portfolio endpoint. A successful response
     * is saved and displayed as a PDF, and then onItemClick runs.
     */
    private final void requestPortfolio(UserAccountInfo item, int index) {
        String url = AppConfig.endpoints.getBaseUrl() + "investor/get_portfolio";
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("investor_code", item.getAccountNo()));
        new EncryptedRequest(context, url, nameValuePairs, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onError(String error, String code) {
                Intrinsics.checkNotNull(error);
                Log.e("cvvexpiry", error);
                Toast.makeText(getAppContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.companion.toggleProcessingDialog(getAppContext(), true);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Intrinsics.checkNotNull(response);
                    Log.e("get_cvvexpiry", (response));
                    JSONObject jsonObject = new JSONObject(response);
                    // DATA holds the PDF as one base64 string, not an array.
                    String msg = jsonObject.getString("DATA");
                    saveBase64Pdf(AccountListSheet.this, msg, "get_portfolio");
                    // writeBase64Pdf handles its own IOException, so onItemClick still runs after
                    // a failed save that showed the error toast.
                    getOnItemClick().invoke();
                } catch (Throwable th) {
                    // Any failure here, such as a body without DATA, is thrown on unchanged
                    // instead of logged, so it leaves onResponse to whatever called it.
                    throw rethrow(th);
                }
            }

            @Override
            public void onStart() {
                ReceiptDialogs.companion.toggleProcessingDialog(getAppContext(), false);
            }
        });
    }

    /**
     * Static entry points that AccountClickHandler uses to reach the private request methods.
     */
    public static final void onDownloadPortfolio(AccountListSheet param, UserAccountInfo item, int index) {
        param.requestPortfolio(item, index);
    }

    public static final void onShowNotification(AccountListSheet param, UserAccountInfo item) {
        param.requestNotification(item);
    }

    /**
     * With no accounts, only the message text is set and the list is given no adapter.
     */
    private final void loadAccountAdapter() {
        Log.e(("loadAccountAdapter: "), (this.itemList.toString()));
        if (this.itemList.size() == 0) {
            binding.messageText.setText(Localizer.localize("No Investor Account Was Found"));
        } else {
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");

            // Receives a tapped account and its position. The two type checks are independent, and
            // any type other than downloadPortfolio or showNotification makes a tap do nothing.
            final class AccountClickHandler extends Lambda implements Function2 {
                AccountClickHandler() {
                    super(2);
                }

                public final void handle(UserAccountInfo data, int index) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    if (Intrinsics.areEqual(AccountListSheet.this.getType(), "downloadPortfolio")) {
                        onDownloadPortfolio(AccountListSheet.this, data, index);
                    }
                    if (Intrinsics.areEqual(AccountListSheet.this.getType(), "showNotification")) {
                        onShowNotification(AccountListSheet.this, data);
                    }
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    // The position arrives as an Object and is unwrapped through Number. A
                    // non-Number value would throw ClassCastException.
                    handle((UserAccountInfo)obj, ((Number)obj2).intValue());
                    return Unit.INSTANCE;
                }
            }
            adapter = new InvestmentAdapter(context, this.itemList, new AccountClickHandler());
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            DebitCardBinding debitCardBinding = binding;
            if (debitCardBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                debitCardBinding = null;
            }
            debitCardBinding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The list is filled only once the view exists, because loadAccountAdapter writes into
        // binding.
        loadAccountAdapter();
    }

    /**
     * Returns true only when the file existed and was removed. A missing path or a failed delete
     * returns false.
     */
    public final boolean deleteFile(String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        boolean deleted = false;
        File file = new File(filePath);
        if (file.exists())
            deleted = file.delete();
        return deleted;
    }

    @Override
    public int getTheme() {
        return R.style.RoundedBottomSheetDialog;
    }

    // Rethrows a checked exception without declaring it.
    private <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Returns the context given to the constructor, or null for a sheet rebuilt by the no-arg
     * constructor. The request callbacks use it for toasts and the processing dialog.
     */
    public final Context getAppContext() {
        return this.context;
    }
}
