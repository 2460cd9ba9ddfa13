/*
 * Adapts an array of NPSBBankNameInfo to a spinner and uses custom_spinner for both the selected
 * view and the drop-down rows. getCustomView fills a row with its cardsarray only when the item's
 * ibbId equals bankId. Rows for other ids are still listed but keep the layout's default text.
 * bankId, ctx and the array can each be replaced through setters, and the next redraw uses the new
 * values.
 */
package bd.com.primebank.pib.altitudemobile.model.npsb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Keep;

import bd.com.primebank.pib.altitudemobile.R;

@Keep
public class SpinnerNPSBCardTypeAdapterOBT extends ArrayAdapter<NPSBBankNameInfo> {
    private Context ctx;
    private String bankId;

    public SpinnerNPSBCardTypeAdapterOBT(Context context, int textViewResourceId, NPSBBankNameInfo[] objects, String bankId) {
        super(context, textViewResourceId, objects);
        this.obtInfos = objects;
        this.ctx = context;
        this.bankId = bankId;
    }

    public String getBankId() {
        return bankId;
    }

    public Context getCtx() {
        return ctx;
    }


    /**
     * getCustomView indexes this package-private array by position. The row count still comes from
     * the array given to super, so any array set later through setObtInfos must be at least that
     * long.
     */
    NPSBBankNameInfo[] obtInfos;


    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
        TextView main_text = (TextView) mySpinner
                .findViewById(R.id.text_main_seen);
        // equals is called on the item's ibbId, so every item needs a non-null ibbId. A null
        // bankId matches no item, which leaves every row blank.
        if (obtInfos[position].getCardsarray() != null && obtInfos[position].getIbbId().equals(bankId))
            main_text.setText(obtInfos[position].getCardsarray());
        return mySpinner;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public NPSBBankNameInfo[] getObtInfos() {
        return obtInfos;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setObtInfos(NPSBBankNameInfo[] obtInfos) {
        this.obtInfos = obtInfos;
    }
}
