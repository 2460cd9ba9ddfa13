/*
 * Text view that translates its XML textKey and hintKey through Localizer at construction and, for
 * language "bn" on API 26 or higher, applies a font picked from its fontKey attribute.
 * Translations and the language code must be set before the view is inflated.
 */
package bd.com.primebank.pib.altitudemobile.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import bd.com.primebank.pib.altitudemobile.R;

import app.res.StyleableResources;

public class NoushadCustomTextView extends AppCompatTextView {

    private String textKey;
    private String hintKey;
    private String fontKey;


    public NoushadCustomTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttributes(attrs);
    }

    public NoushadCustomTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(@Nullable AttributeSet attrs) {
        // With null attributes the view keeps its default text, hint and typeface.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableResources.NoushadCustomStyle);
            textKey = a.getString(R.styleable.NoushadCustomStyle_textKey);
            hintKey = a.getString(R.styleable.NoushadCustomStyle_hintKey);
            // Unlike the other custom views, this one reads the font key.
            fontKey = a.getString(R.styleable.NoushadCustomStyle_fontKey);
            a.recycle();

            String localized;
            if (textKey != null) {
                localized = Localizer.Companion.lookupTranslation(textKey, getContext());
                setText(localized);
            }

            if (hintKey != null) {
                localized = Localizer.Companion.lookupTranslation(hintKey, getContext());
                setHint(localized);
            }

            // Without a fontKey attribute, "null" is passed on and resolves to the regular font;
            // only "res/font/roboto_bold.ttf" gives bold.
            if (fontKey == null) {
                fontKey = "null";
            }

            // The language is read once at construction, so views already shown keep their
            // typeface after a language change.
            if (Localizer.Companion.getLanguageCode().equals("bn")) {
                int sdkInt = Build.VERSION.SDK_INT;
                // Resources.getFont requires API 26.
                if (sdkInt >= Build.VERSION_CODES.O) {
                    Typeface font = getResources().getFont(Localizer.Companion.resolveFontRes(fontKey));
                    setTypeface(font);
                }
            }

        }
    }
}
