/*
 * Shows localized MessageDialog popups from any Context and, in checkSession, enforces a sliding
 * session timeout. Six of the eight show methods first store a new NetworkHelper in the
 * networkChecker field. When the network is down, they show an "Internet Connection Error" toast
 * instead of the dialog; showNoInternetDialog and showVpnDialog skip that check. Each show method
 * sets the title, message and button text, then attaches a static helper as the confirm listener.
 * That helper dismisses the dialog and may also finish the Activity, open another one, call a
 * callback or log out. checkSession may show the VPN dialog, then either logs the user out or
 * refreshes the stored session start time.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import app.core.AccountTypes;
import app.core.PreferenceStore;
import app.core.UserSession;

import dialog.MessageDialog;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import app.net.NetworkHelper;

public final class DialogHelper {

    /**
     * Overwritten by every method that checks the network and by checkSession, and read only
     * inside the call that set it.
     */
    private NetworkHelper networkChecker;

    /**
     * A null context returns at once with neither toast nor dialog; confirming runs hideDialog.
     */
    public void showMessageDialog(
            @Nullable Context context,
            @Nullable String title,
            @NotNull String message,
            @NotNull String buttonText,
            boolean isSuccess
    ) {
        networkChecker = context != null ? new NetworkHelper(context) : null;
        if (networkChecker == null) {
            return;
        }

        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    Localizer.Companion.localize("Internet Connection Error", null),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // The type is ERROR_TYPE here but WARNING_TYPE in the other single-button methods.
        MessageDialog dialog = new MessageDialog(context, isSuccess ? MessageDialog.SUCCESS_TYPE : MessageDialog.ERROR_TYPE);
        // A null title throws NullPointerException here, after the network check, so offline only
        // the toast appears and online the dialog is built but never shown.
        Objects.requireNonNull(title);

        dialog
                .setTitleText(Localizer.Companion.localize(title, context))
                .setContentText("<p>" + message + " </p>")
                .setConfirmText(Localizer.Companion.localize(buttonText, context))
                .setConfirmClickListener(d -> hideDialog(d))
                .show();

        // Adjust button layout
        Button button = dialog.findViewById(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getId());
        // Runs after show(); both dimensions of the confirm button are set to wrap its content.
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        button.setLayoutParams(layoutParams);
    }


    /**
     * Calls closeDialog before dismiss; dismissAndHide uses the opposite order.
     */
    private static final void hideDialog(MessageDialog dialog) {
        dialog.closeDialog();
        dialog.dismiss();
    }

    /**
     * Non-cancelable dialog with a single localized "Ok" button, warning type on failure;
     * confirming only dismisses it.
     */
    public void showAlertDialog(
            @Nullable Context context,
            @Nullable String title,
            @NotNull String message,
            boolean isSuccess
    ) {
        // A null title gives a dialog without a title. Any exception, such as a null context, is
        // logged, and nothing is displayed.
        try {
            // Create network helper and check if internet is available
            networkChecker = context != null ? new NetworkHelper(context) : null;

            // With a null context networkChecker is null, so this line throws and the catch below
            // handles it.
            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(
                        context,
                        Localizer.Companion.localize("Internet Connection Error", null),
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            // Create and configure dialog
            MessageDialog dialog = new MessageDialog(context, isSuccess ? MessageDialog.SUCCESS_TYPE : MessageDialog.WARNING_TYPE);
            dialog
                    .setTitleText(title != null ? Localizer.Companion.localize(title, context) : null)
                    .setContentText("<p>" + message + "  </p>")
                    .setConfirmClickListener(d -> dismissDialog(dialog, d))
                    .setConfirmText(Localizer.Companion.localize("Ok", context))
                    .setCancelable(false);

            dialog.show();

        } catch (Exception e) {
            Log.e("DialogHelper", "showAlertDialog failed", e);
        }
    }


    /**
     * The listener's own argument d is ignored; the dialog captured at creation is dismissed.
     */
    private static final void dismissDialog(MessageDialog dialog, MessageDialog d) {
        dialog.dismiss();
    }

    /**
     * Confirming dismisses the dialog and finishes context, so context must be an Activity. Unlike
     * showDialogThenOpen, this method does not call setCancelable(false).
     */
    public void showDialogThenFinish(
            @NotNull Context context,
            @Nullable String title,
            @NotNull String message,
            @Nullable String stringText,
            boolean isSuccess
    ) {
        // Create network helper and check connection
        networkChecker = new NetworkHelper(context);
        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    Localizer.Companion.localize("Internet Connection Error", null),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Initialize dialog
        MessageDialog dialog = new MessageDialog(context, isSuccess ? MessageDialog.SUCCESS_TYPE : MessageDialog.WARNING_TYPE);
        // Both requireNonNull checks run after the network check, so a null title or stringText
        // throws only when online, before the dialog is shown.
        Objects.requireNonNull(title);
        Objects.requireNonNull(stringText);

        // Configure and show dialog
        dialog.setTitleText(Localizer.Companion.localize(title, context))
                .setContentText("<p>" + message + " </p>")
                .setConfirmText(Localizer.Companion.localize(stringText, context))
                .setConfirmClickListener(d -> closeActivityOnOk(context, d))
                .show();
    }


    /**
     * A non-Activity context throws ClassCastException here, after the dialog is already
     * dismissed.
     */
    private static final void closeActivityOnOk(Context context, MessageDialog dialog) {
        dialog.dismiss();
        ((Activity) context).finish();
    }

    /**
     * Non-cancelable dialog whose confirm button opens destination and finishes the current
     * Activity, so the new screen takes its place in the back stack.
     */
    public void showDialogThenOpen(
            @NotNull Context context,
            @Nullable String title,
            @NotNull String message,
            @Nullable String stringText,
            boolean isSuccess,
            @NotNull Class<?> destination
    ) {
        // Create network helper and check connection
        networkChecker = new NetworkHelper(context);
        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    Localizer.Companion.localize("Internet Connection Error", null),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Initialize dialog
        MessageDialog dialog = new MessageDialog(context, isSuccess ? MessageDialog.SUCCESS_TYPE : MessageDialog.WARNING_TYPE);
        Objects.requireNonNull(title);
        Objects.requireNonNull(stringText);

        // Configure and show dialog
        dialog.setTitleText(Localizer.Companion.localize(title, context))
                .setContentText("<p>" + message + " </p>")
                .setConfirmText(Localizer.Companion.localize(stringText, context));
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(d -> openActivityOnOk(context, destination, d));
        dialog.show();
    }

    /**
     * context must be an Activity; the cast and finish come after the destination has been
     * started.
     */
    private static final void openActivityOnOk(Context context, Class<?> destination, MessageDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(context, destination);
        context.startActivity(intent);
        dialog.dismiss();
        ((Activity) context).finish();
    }

    /**
     * Non-cancelable dialog whose confirm button calls isAllow; a null context throws at the
     * network check and is logged by the catch, so nothing is shown.
     */
    public void showConfirmDialog(
            @Nullable Context context,
            @Nullable String title,
            @NotNull String message,
            @NotNull String confirmText,
            @NotNull String cancelText,
            boolean isSuccess,
            @NotNull Function1<? super Boolean, Unit> isAllow
    ) {
        try {
            // Create network helper and check connectivity
            networkChecker = context != null ? new NetworkHelper(context) : null;

            if (!networkChecker.isNetworkAvailable()) {
                Toast.makeText(
                        context,
                        Localizer.Companion.localize("Internet Connection Error", null),
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            // Initialize dialog
            MessageDialog dialog = new MessageDialog(context, isSuccess ? MessageDialog.SUCCESS_TYPE : MessageDialog.WARNING_TYPE);
            // As in showAlertDialog, a null title gives a dialog without a title.
            dialog
                    .setTitleText(title != null ? Localizer.Companion.localize(title, context) : null)
                    .setContentText("<p>" + message + "  </p>");

            // Optional cancel button
            if (cancelText.length() > 0) {
                // Skipped for an empty cancelText, which leaves only the confirm button.
                dialog.setCancelText(Localizer.Companion.localize(cancelText, context));
            }

            dialog
                    .setConfirmText(Localizer.Companion.localize(confirmText, context))
                    .setConfirmClickListener(d -> confirmAndDismiss(isAllow, dialog, d))
                    .setCancelable(false);

            dialog.show();

        } catch (Exception e) {
            Log.e("DialogHelper", "showConfirmDialog failed", e);
        }
    }

    /**
     * Only true is ever passed to isAllow. Dismissal happens after the callback returns.
     */
    private static final void confirmAndDismiss(Function1 isAllow, MessageDialog dialog, MessageDialog d) {
        isAllow.invoke(true);
        dialog.dismiss();
    }

    /**
     * Same flow as showAlertDialog with a caller-chosen button text and a required title, but with
     * no try/catch, so any exception reaches the caller.
     */
    public void showInfoDialog(
            @NotNull Context context,
            @NotNull String title,
            @NotNull String message,
            @NotNull String confirmText,
            boolean isSuccess
    ) {
        // Check network availability
        networkChecker = new NetworkHelper(context);
        if (!networkChecker.isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    Localizer.Companion.localize("Internet Connection Error", null),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Create and show dialog
        MessageDialog dialog = new MessageDialog(context, isSuccess ? MessageDialog.SUCCESS_TYPE : MessageDialog.WARNING_TYPE);
        dialog
                .setTitleText(Localizer.Companion.localize(title, context))
                .setContentText("<p>" + message + "  </p>")
                .setConfirmText(Localizer.Companion.localize(confirmText, context));
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(d -> dismissAndHide(d));
        dialog.show();
    }

    /**
     * Calls dismiss before closeDialog, the reverse of hideDialog.
     */
    private static final void dismissAndHide(MessageDialog d) {
        d.dismiss();
        d.closeDialog();
    }

    /**
     * Does not check the network itself. All three strings are localized with a null context, and
     * any exception is dropped without logging.
     */
    public void showNoInternetDialog(@Nullable Context context) {
        try {
            // Create and configure dialog
            MessageDialog dialog = new MessageDialog(context, MessageDialog.WARNING_TYPE);

            dialog
                    .setTitleText(Localizer.Companion.localize(
                            "Internet Connection Error", null))
                    .setContentText(Localizer.Companion.localize(
                            "Please connect to Internet", null))
                    .setConfirmText(Localizer.Companion.localize("Ok", null))
                    .setConfirmClickListener(d -> dismissOnOk(dialog, d))
                    .setCancelable(false);

            dialog.show();

        } catch (Exception e) {
        }
    }

    private static final void dismissOnOk(MessageDialog dialog, MessageDialog d) {
        dialog.dismiss();
    }

    /**
     * Runs the VPN check first and then the session check; showing the VPN dialog does not stop
     * the session check from running. Both preferences must be present and numeric: a missing one
     * throws NullPointerException and a non-numeric one NumberFormatException, and neither is
     * caught.
     */
    public void checkSession(@NotNull Context applicationContext) {
        this.networkChecker = new NetworkHelper(applicationContext);
        NetworkHelper checker = this.networkChecker;
        Objects.requireNonNull(checker);
        if (checker.hasVpnActive(applicationContext)) {
            this.showVpnDialog(applicationContext);
        }

        PreferenceStore preferenceStore = new PreferenceStore(applicationContext);
        String value = preferenceStore.getString("sessionDuration");
        Objects.requireNonNull(value);
        // The start time is stored in seconds (see the else branch), and the duration is divided
        // by 1000 before the comparison, so it is read as milliseconds.
        Long duration = Long.parseLong(value);

        value = preferenceStore.getString("sessionStartTime");
        Objects.requireNonNull(value);
        Long start = Long.parseLong(value);

        long now = System.currentTimeMillis() / 1000L;

        // Session expired: log out and return to the login screen
        if (now - start > (duration / 1000)) {
            // Example: duration 300000 gives 300 s; with start 1000 and now 1301 the gap is 301 >
            // 300, so the session ends, while now 1300 keeps it and refreshes the start.
            UserSession.Companion.clearAll();
            Bundle loginBundle = new Bundle();
            loginBundle.putString("loginModule", "01");
            Intent intent1 = new Intent(applicationContext, MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed to start an Activity from a non-Activity context such as the
            // application context; CLEAR_TASK drops every Activity already in that task.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent1.putExtras(loginBundle);
            applicationContext.startActivity(intent1);

            Toast.makeText(applicationContext,
                    Localizer.Companion.localize("You have successfully logged out", applicationContext), Toast.LENGTH_LONG).show();
            // The logged-in flag is cleared only after the new task has been started and the toast
            // queued.
            MainActivity.Companion.setLoggedIn(false);

        } else {
            // Each check inside the window moves the start to now, so the timeout counts from the
            // last checkSession call rather than from login.
            preferenceStore.putString("sessionStartTime", String.valueOf(System.currentTimeMillis() / 1000L));
        }
    }

    /**
     * Confirm handler of the VPN dialog: it restarts MainActivity in a fresh task with loginModule
     * "01" and turns off the AccountTypes filter. Unlike checkSession, it does not clear
     * UserSession. A null context skips the restart but still resets the filter and dismisses the
     * dialog.
     */
    private static final void logoutToMain(Context context, MessageDialog dialog, MessageDialog d) {
        Bundle bundle = new Bundle();

        bundle.putString("loginModule", "01");

        // Create an intent to navigate to MainActivity
        Intent intent = new Intent(context, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Start in a fresh task, clearing all previous activities
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Pass the additional data
        intent.putExtras(bundle);

        // Start MainActivity
        if (context != null) {
            context.startActivity(intent);
        }

        AccountTypes.companion.setFilterEnabled(false);
        dialog.dismiss();
    }

    /**
     * Non-cancelable, so confirming is the only way out, and that logs out to MainActivity;
     * exceptions are dropped without logging.
     */
    public void showVpnDialog(Context context) {
        try {
            var dialog = new MessageDialog(context, MessageDialog.WARNING_TYPE);
            dialog.setTitleText(Localizer.Companion.localize("VPN Detected!", context))
                    .setContentText(Localizer.Companion.localize("A VPN is enabled on your device. Please turn it off and relaunch MyPrime.", context))
                    .setConfirmClickListener((d) -> logoutToMain(context, dialog, d))
                    .setConfirmText(Localizer.Companion.localize("Got it", context)).setCancelable(false);
            dialog.show();
        } catch (Exception ignored) {
        }
    }
}
