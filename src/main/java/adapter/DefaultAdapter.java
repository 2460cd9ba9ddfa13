/*
 * Adapts a list of Advertisement objects to ListView rows built from notification_list_item.
 * getAdvertisementName goes into the title view and getDescription into the description view.
 * getView reuses a recycled row when the list offers one and inflates a new row otherwise.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.advertisement.Advertisement;

import java.util.ArrayList;

/**
 * Rows of the offers list: each advertisement's name over its description.
 */
public class DefaultAdapter extends ArrayAdapter<Advertisement> {

    public DefaultAdapter(Context context, ArrayList<Advertisement> advertisements) {
        super(context, R.layout.notification_list_item, advertisements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against the parent without attaching keeps the row's layout parameters; the
        // ListView adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.notification_list_item, parent, false);
        Advertisement item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getAdvertisementName());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        return row;
    }
}
