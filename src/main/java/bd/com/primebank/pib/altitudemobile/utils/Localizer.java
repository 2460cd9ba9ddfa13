/*
 * Translates UI strings at runtime from a process-wide JSON object that maps a language code to an
 * object of lowercase keys and translated text. setTranslations and setLanguageCode on Companion
 * fill the shared static state; lookupTranslation normalizes the key, reads from the current
 * language and falls back to the trimmed input when anything is missing. The static methods on
 * Localizer forward to the same Companion instance, and resolveFontRes maps a font path to one of
 * two bundled font resources.
 */
package bd.com.primebank.pib.altitudemobile.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bd.com.primebank.pib.altitudemobile.R;

import java.util.Locale;

import org.json.JSONObject;

public final class Localizer {
    /**
     * Null until setTranslations is called; while null, every lookup returns its input trimmed.
     */
    private static JSONObject translations;
    /**
     * Selects the top-level object in translations; defaults to "en".
     */
    private static String languageCode = "en";

    private static int regularFontRes = R.font.liador_regular;
    private static int boldFontRes = R.font.liador_bold;

    public static final Companion Companion = new Companion();
    /**
     * Both fields refer to the same Companion instance.
     */
    public static final Companion companion = Companion;

    // The lookup as statics, for Kotlin callers. translate and getLocaleText are other names for
    // localize.
    @NonNull
    public static String localize(@NonNull String text, @Nullable Context context) {
        return Companion.localize(text, context);
    }

    @NonNull
    public static String localize(@NonNull String text) {
        return Companion.localize(text, null);
    }

    @NonNull
    public static String translate(@NonNull String text, @Nullable Context context) {
        return Companion.localize(text, context);
    }

    @NonNull
    public static String translate(@NonNull String text) {
        return Companion.localize(text, null);
    }

    @NonNull
    public static String getLocaleText(@NonNull String text, @Nullable Context context) {
        return Companion.localize(text, context);
    }

    @NonNull
    public static String getLanguageCode() {
        return Companion.getLanguageCode();
    }

    public static void setLanguageCode(@NonNull String languageCode) {
        Companion.setLanguageCode(languageCode);
    }

    // Same whitespace rule as Kotlin's trim(): Java whitespace or Unicode space characters
    private static boolean isWhitespaceChar(char c) {
        // isSpaceChar adds characters such as the no-break space, which Character.isWhitespace
        // does not count as whitespace.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    private static String trimWhitespace(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespaceChar(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespaceChar(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static String removePrefix(String text, String prefix) {
        // Removes at most one occurrence, so "::x" becomes ":x".
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    private static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    // Companion object
    public static final class Companion {
        private Companion() {
        }

        @NonNull
        public final String localize(@NonNull String text, @Nullable Context context) {
            return this.lookupTranslation(text, context);
        }

        public final int getBoldFontRes() {
            return Localizer.boldFontRes;
        }

        public final int getRegularFontRes() {
            return Localizer.regularFontRes;
        }

        @Nullable
        public final JSONObject getTranslations() {
            return Localizer.translations;
        }

        @NonNull
        public final String getLanguageCode() {
            return Localizer.languageCode;
        }

        public final void setTranslations(@Nullable JSONObject translations) {
            Localizer.translations = translations;
        }

        public final void setLanguageCode(@NonNull String languageCode) {
            Localizer.languageCode = languageCode;
        }

        public final int resolveFontRes(@NonNull String fontString) {
            // Only this exact path selects the bold font; any other string, including "null",
            // gives the regular font.
            return fontString.equals("res/font/roboto_bold.ttf") ? getBoldFontRes() : getRegularFontRes();
        }

        @NonNull
        public final String lookupTranslation(@NonNull String word, @Nullable Context context) {
            // Example: "  Amount & Fee's:" trims to "Amount & Fee's:", ends with a colon, and
            // yields the key "amount and fees" once colons are stripped, "&" becomes "and",
            // apostrophes are dropped and the key is lowercased.
            String trimmed = trimWhitespace(word);
            boolean isStartWithColon = trimmed.startsWith(":");
            boolean isEndsWithColon = trimmed.endsWith(":");
            String lookupKey = removeSuffix(removePrefix(trimmed, ":"), ":");
            lookupKey = lookupKey.replace("&", "and").replace("'", "");

            if (getTranslations() == null) {
                // Every fallback returns the trimmed original, keeping its colons, ampersands,
                // apostrophes and case.
                return trimmed;
            } else {
                try {
                    JSONObject root = getTranslations();
                    // getJSONObject throws when the current language is absent, and the catch
                    // turns that into the trimmed fallback.
                    JSONObject languageJson = root.getJSONObject(getLanguageCode());
                    Locale rootLocale = Locale.ROOT;
                    // Locale.ROOT keeps lowercasing independent of the device locale.
                    String lowKey = lookupKey.toLowerCase(rootLocale);
                    if (languageJson.has(lowKey)) {
                        root = getTranslations();
                        languageJson = root.getJSONObject(getLanguageCode());
                        lowKey = lookupKey.toLowerCase(rootLocale);
                        String langString = languageJson.getString(lowKey);
                        // Turns the two-character escape sequences stored in the JSON text into a
                        // real newline and a bullet character.
                        langString = langString.replace("\\n", "\n");
                        langString = langString.replace("\\u25CF", "\u25cf");
                        // A leading colon wins: ":Total:" gets ": " prefixed and no trailing
                        // colon, while "Total:" gets ":" appended to the translation.
                        if (isStartWithColon) {
                            langString = ": " + langString;
                        } else if (isEndsWithColon) {
                            langString = langString + ":";
                        }

                        return langString;
                    }
                } catch (Exception exception) {
                }

                return trimmed;
            }
        }
    }
}
