/*
 * Adapts a list of NewsEventsInfo to rows of the same notification_list_item layout the offers
 * list uses, with the headline in the title view and the date in the description view.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.NewsEventsInfo;

import java.util.ArrayList;

/**
 * Rows of the notification list: each message's headline over its date.
 */
public class NewsAdapter extends ArrayAdapter<NewsEventsInfo> {

    public NewsAdapter(Context context, ArrayList<NewsEventsInfo> news) {
        super(context, R.layout.notification_list_item, news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, so only the two texts need resetting, and each bind
        // writes both of them.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.notification_list_item, parent, false);
        NewsEventsInfo item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getHeadline());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDate());
        return row;
    }
}
