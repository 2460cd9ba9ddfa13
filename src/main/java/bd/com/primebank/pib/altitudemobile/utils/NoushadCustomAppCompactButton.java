package bd.com.primebank.pib.altitudemobile.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import bd.com.primebank.pib.altitudemobile.R;

import app.res.StyleableResources;

/**
 * Custom AppCompat Button that supports runtime localization
 * using a translation map via Localizer.
 */
public class NoushadCustomAppCompactButton extends AppCompatButton {

    private String textKey;
    private String hintKey;

    // Font reference string passed to Localizer.resolveFontRes
    private String fontKey;

    // Constructor for view inflation from XML without style attribute
    public NoushadCustomAppCompactButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, so the localized text replaces whatever the XML
        // text attribute set.
        applyCustomAttributes(attrs);
    }

    // Constructor for view inflation from XML with style attribute
    public NoushadCustomAppCompactButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttributes(attrs);
    }

    /**
     * Reads custom XML attributes, applies localized text and hint,
     * and sets custom font if applicable.
     */
    private void applyCustomAttributes(@Nullable AttributeSet attrs) {

        // Views built in code with null attrs get no translation and no font change.
        if (attrs != null) {

            // No font key is read here.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableResources.NoushadCustomStyle);


            textKey = a.getString(R.styleable.NoushadCustomStyle_textKey);
            hintKey = a.getString(R.styleable.NoushadCustomStyle_hintKey);
            // Recycled right after reading, since the strings have already been copied out.
            a.recycle();


            if (textKey != null) {
                Localizer.Companion companion = Localizer.Companion;
                setText(companion.lookupTranslation(textKey, getContext()));
            }

            if (hintKey != null) {
                Localizer.Companion companion = Localizer.Companion;
                setHint(companion.lookupTranslation(hintKey, getContext()));
            }


            // fontKey is never read from attributes in this class, so it is always "null" here and
            // resolveFontRes picks the regular font.
            if (fontKey == null) {
                fontKey = "null";
            }


            Localizer.Companion companion = Localizer.Companion;
            // The language is checked once, at construction, so a later language change does not
            // restyle this view. getFont(int) needs API 26, so older devices keep the default
            // typeface.
            if (companion.getLanguageCode().equals("bn")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Typeface font = getResources().getFont(companion.resolveFontRes(fontKey));
                    setTypeface(font);
                }
            }
        }
    }
}
