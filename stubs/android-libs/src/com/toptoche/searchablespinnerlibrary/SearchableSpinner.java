package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Stand-in for SearchableSpinner of com.toptoche.searchablespinner:searchablespinnerlibrary (not
 * served by Maven Central): the platform Spinner, with the one extra member the app calls. The
 * library's search dialog is left out; picking works as in a plain Spinner.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The title of the list the user picks from: the Spinner's prompt. */
    public void setTitle(String title) {
        setPrompt(title);
    }
}
