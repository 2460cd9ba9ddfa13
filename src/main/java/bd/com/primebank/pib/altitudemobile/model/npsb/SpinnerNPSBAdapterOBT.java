/*
 * Adapts an array of NPSBBankInfo to a spinner, drawing both the closed spinner and each drop-down
 * row with the custom_spinner layout and showing the entry's name. The same array goes to the
 * ArrayAdapter superclass, which supplies the row count, and to obtInfos, which getCustomView
 * indexes by position.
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
public class SpinnerNPSBAdapterOBT extends ArrayAdapter<NPSBBankInfo> {
    private Context ctx;
    /**
     * Must stay at least as long as the array given to super, because the row count comes from
     * there while row data is read from here.
     */
    public NPSBBankInfo[] obtInfos;

    public SpinnerNPSBAdapterOBT(Context context,
                                 int textViewResourceId, NPSBBankInfo[] objects) {
        super(context, textViewResourceId, objects);
        this.obtInfos = objects;
        this.ctx = context;
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on each call and convertView is not used. Passing parent with
        // attachToRoot false lets the spinner attach the row itself.
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
        TextView main_text = (TextView) mySpinner
                .findViewById(R.id.text_main_seen);
        // A null or empty name leaves text_main_seen with whatever text the layout gives it.
        if (obtInfos[position].getName() != null && !obtInfos[position].getName().isEmpty())
            main_text.setText(obtInfos[position].getName());
        return mySpinner;
    }

    /**
     * Both this method and getView go through getCustomView, so the selected item and the open
     * list look the same.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
}
