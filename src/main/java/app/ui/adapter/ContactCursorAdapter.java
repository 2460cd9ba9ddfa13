/*
 * Binds each contact from a cursor to a row that shows the name, plus the number when the contact
 * has exactly one, or a "more" marker when it has several. For every bound row, bindView runs its
 * own query on the phone data table for that contact's id and collects all its numbers. The count
 * of numbers then sets view visibility and the row's click handler. A tap hands the whole list of
 * numbers to the listener. newView only inflates, so bindView sets all per-row state.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.cursoradapter.widget.CursorAdapter;

import bd.com.primebank.pib.altitudemobile.R;

import java.util.ArrayList;

public class ContactCursorAdapter extends CursorAdapter {
    private Context context;
    private OnContactsSelectedListener listener;
    private LayoutInflater inflater;

    public interface OnContactsSelectedListener {
        void onContactsSelected(ArrayList<String> mobile_number);
    }

    public ContactCursorAdapter(Context context, Cursor c, OnContactsSelectedListener listener) {
        super(context, c, false);
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    @SuppressLint("Range")
    public void bindView(View view, final Context context, Cursor cursor) {
        // The cursor must supply the _ID, DISPLAY_NAME and HAS_PHONE_NUMBER columns of the
        // contacts table.
        final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        ArrayList<String> contactNumbers = new ArrayList<>();
        ImageView imageView = view.findViewById(R.id.image);
        TextView contactDigit = view.findViewById(R.id.contactNumber);
        TextView contactName = view.findViewById(R.id.name);
        CardView moreNumber = view.findViewById(R.id.morenumber);

        // When the flag is 0 the phone query is skipped and the list stays empty, which leads to
        // the no-number branch below.
        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
            // One query per bound row, filtered by contact id through a selection argument rather
            // than string concatenation.
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

            if (phones != null && phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactNumbers.add(phoneNumber);
                }
            }
            // Closed whether or not it returned rows; a null cursor is only skipped.
            if (phones != null) {
                phones.close();
            }
        }

        contactName.setText(name);

        // With no numbers, the number views are hidden and the recycled view's click listener is
        // cleared.
        if (contactNumbers.size() == 1) {
            moreNumber.setVisibility(View.GONE);
            contactDigit.setVisibility(View.VISIBLE);
            contactDigit.setText(contactNumbers.get(0));
            // The listener receives a one-element list.
            view.setOnClickListener(v -> {
                onSingleContactClick(contactNumbers, v);
            });
        } else if (contactNumbers.size() > 1) {
            moreNumber.setVisibility(View.VISIBLE);
            contactDigit.setVisibility(View.GONE);
            // The listener receives every number found; choosing among them is left to it.
            view.setOnClickListener(v -> {
                onMultipleContactsClick(contactNumbers, v);
            });
        } else {
            moreNumber.setVisibility(View.GONE);
            contactDigit.setVisibility(View.GONE);
            contactDigit.setText(null);
            view.setOnClickListener(null);
        }

        setContactImage(imageView, name);
    }

    /**
     * Both click handlers forward the same list unchanged; they differ only in which branch of
     * bindView attaches them.
     */
    private void onSingleContactClick(ArrayList<String> contactNumber, View view) {
        listener.onContactsSelected(contactNumber);
    }

    private void onMultipleContactsClick(ArrayList<String> contactNumber, View view) {
        listener.onContactsSelected(contactNumber);
    }

    private void setContactImage(ImageView imageView, String name) {
        // No contact image is loaded.
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates a blank row; its contents come from bindView.
        return inflater.inflate(R.layout.contact_single_row, parent, false);
    }
}
