/*
 * Edit text whose initial content and hint are the Localizer translations of its XML textKey and
 * hintKey attributes, resolved once during construction. A missing attribute leaves the XML text
 * untouched, and a key with no translation shows the trimmed key itself. For language "bn" on API
 * 26 or higher the regular font from resolveFontRes is applied, because fontKey is never read from
 * the attributes and falls back to "null".
 */
package bd.com.primebank.pib.altitudemobile.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import bd.com.primebank.pib.altitudemobile.R;

import app.res.StyleableResources;

public class NoushadCustomEditText extends AppCompatEditText {
    private String textKey;
    private String hintKey;


    private String fontKey;

    public NoushadCustomEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttributes(attrs);
    }

    public NoushadCustomEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableResources.NoushadCustomStyle);
            textKey = a.getString(R.styleable.NoushadCustomStyle_textKey);
            hintKey = a.getString(R.styleable.NoushadCustomStyle_hintKey);
            a.recycle();

            if (textKey != null) {
                Localizer.Companion companion = Localizer.Companion;
                // Sets the initial editable content, which the user can then change.
                setText(companion.lookupTranslation(textKey, getContext()));
            }

            if (hintKey != null) {
                Localizer.Companion companion = Localizer.Companion;
                setHint(companion.lookupTranslation(hintKey, getContext()));
            }


            if (fontKey == null) {
                fontKey = "null";
            }

            Localizer.Companion companion = Localizer.Companion;
            // The language is checked at construction only, so changing it later does not refont
            // views that already exist.
            if (companion.getLanguageCode().equals("bn")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Typeface font = getResources().getFont(companion.resolveFontRes(fontKey));
                    setTypeface(font);
                }
            }

        }
    }
}
