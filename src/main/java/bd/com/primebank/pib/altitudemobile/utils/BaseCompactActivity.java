/*
 * Base activity that picks a theme from stored preferences, marks every leaf view to ignore
 * touches while the window is obscured, records the last active time when paused or stopped, and
 * can show a localized no-internet dialog. onCreate creates the PreferenceStore that
 * saveLastActiveTime depends on, so subclasses must call super.onCreate before anything else.
 */
package bd.com.primebank.pib.altitudemobile.utils;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;

import dialog.MessageDialog;

import app.core.PreferenceStore;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseCompactActivity extends AppCompatActivity {

    private PreferenceStore preferenceClass;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    @TargetApi(24)

    private final int[] densityBucketsApi24 = new int[]{
            120, 160, 213, 240, 280, 320, 340, 360, 400, 420, 440, 480, 560, 640
    };
    @TargetApi(25)

    private final int[] densityBucketsApi25 = new int[]{
            120, 160, 213, 240, 260, 280, 320, 340, 360, 400, 420, 440, 480, 560, 640
    };
    @TargetApi(28)

    private final int[] densityBucketsApi28 = new int[]{
            120, 160, 213, 240, 260, 280, 320, 340, 360, 400, 420, 440, 480, 560, 640
    };


    /**
     * Recurses through ViewGroups and sets the flag only on leaf views, not on the groups
     * themselves. Only views present at call time are covered, which is why it runs in both
     * onCreate and onContentChanged.
     */
    private final void applyTouchFilterRecursively(View view) {
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = ((ViewGroup) view).getChildAt(i);
                this.applyTouchFilterRecursively(child);
            }
        } else {
            view.setFilterTouchesWhenObscured(true);
        }

    }

    private final void saveLastActiveTime() {
        // preferenceClass is assigned in onCreate, so this assumes onCreate has already run.
        PreferenceStore preferenceStore = this.preferenceClass;
        preferenceStore.putLong("lastActiveTime", System.currentTimeMillis());
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so a failure shows nothing.
     * The dialog cannot be cancelled and closes only through its button.
     */
    public final void showInternetError() {
        try {
            MessageDialog internet = new MessageDialog(this, MessageDialog.WARNING_TYPE);
            internet.setTitle(Localizer.localize("Internet Connection Error"));
            internet.setMessage(Localizer.localize("Please connect to Internet"));
            internet.setPositiveButton(Localizer.localize("Ok"));
            internet.setConfirmClickListener(clickedDialog -> BaseCompactActivity.dismissDialog(internet, clickedDialog));
            internet.setCancelable(false);
            internet.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses the captured dialog; the clicked instance passed in by the listener is not used.
     */
    private static final void dismissDialog(MessageDialog dialog, MessageDialog clickedDialog) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferenceClass = new PreferenceStore(this);
        // A theme is set only when the stored "isIslamic" value is non-empty; the Islamic choice
        // itself comes from MainActivity.Companion and the language from "selectedLanguage". For
        // example, an Islamic customer with "bn" gets Theme_PrimeMockUp2_Bangla, a non-Islamic one
        // with "bn" gets Theme_PrimeMockUp_Bangla, and an Islamic customer with a language other
        // than "en" or "bn" gets Theme_PrimeMockUp_English.
        if (!preferenceClass.getString("isIslamic").isEmpty()) {
            MainActivity.Companion companion = MainActivity.Companion;
            int theme;
            if (companion.getIslamicCustomer() && "en".equals(preferenceClass.getString("selectedLanguage"))) {
                theme = R.style.Theme_PrimeMockUp2_English;
            } else if (companion.getIslamicCustomer() && "bn".equals(preferenceClass.getString("selectedLanguage"))) {
                theme = R.style.Theme_PrimeMockUp2_Bangla;
            } else if (!companion.getIslamicCustomer()) {
                if ("bn".equals(preferenceClass.getString("selectedLanguage"))) {
                    theme = R.style.Theme_PrimeMockUp_Bangla;
                } else {
                    theme = R.style.Theme_PrimeMockUp_English;
                }
            } else {
                theme = R.style.Theme_PrimeMockUp_English;
            }
            this.setTheme(theme);
        }
        View decorView = this.getWindow().getDecorView();
        this.applyTouchFilterRecursively(decorView);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after setContentView replaces the content, so the newly inflated views get the
        // touch filter too.
        this.applyTouchFilterRecursively(this.getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onStop write the time, and the later onStop write overwrites the
        // onPause one.
        this.saveLastActiveTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.saveLastActiveTime();
    }


}
