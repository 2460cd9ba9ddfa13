package app.res;

import bd.com.primebank.pib.altitudemobile.R;

/**
 * The attributes the Noushad* widgets read, in index order: 0 font key, 1 hint key, 2 text key.
 */
public final class StyleableResources {
    public static final int[] NoushadCustomStyle = R.styleable.NoushadCustomStyle;

    private StyleableResources() {
    }
}
