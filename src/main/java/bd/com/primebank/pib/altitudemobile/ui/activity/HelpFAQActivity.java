/*
 * Shows the static help and FAQ screen; onCreate only inflates activity_help_faqactivity. The
 * constructor creates viewCache as an empty map, and nothing in this class adds views to it.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity;

import android.os.Bundle;
import android.view.View;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HelpFAQActivity extends BaseCompactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help_faqactivity);
    }

    public HelpFAQActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    public Map<Integer, View> viewCache;
}
