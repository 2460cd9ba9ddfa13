/*
 * Shows the Qibla locator screen; onCreate only inflates activity_qibla_locator. The constructor
 * creates viewCache as an empty map, and nothing in this class adds views to it.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity;

import android.os.Bundle;
import android.view.View;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QiblaLocatorActivity extends BaseCompactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_qibla_locator);
    }

    public QiblaLocatorActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    public Map<Integer, View> viewCache;
}
