/*
 * Inflates debit_card_sheet without a parent and holds its root LinearLayout, the emptyMessage
 * TextView and the cardRecycler list. getRoot returns the inflated view for the caller to place.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;

/**
 * View binding of layout debit_card_sheet, as the build would generate it.
 */
public final class DebitCardSheetBinding {
    private final LinearLayout rootView;
    public final TextView emptyMessage;
    public final RecyclerView cardRecycler;

    private DebitCardSheetBinding(LinearLayout rootView, TextView emptyMessage, RecyclerView cardRecycler) {
        this.rootView = rootView;
        this.emptyMessage = emptyMessage;
        this.cardRecycler = cardRecycler;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DebitCardSheetBinding inflate(LayoutInflater inflater) {
        // A null parent drops the root's layout_ attributes. The root element must be a
        // LinearLayout for the cast to succeed, and a missing id leaves its field null.
        View root = inflater.inflate(R.layout.debit_card_sheet, null, false);
        return new DebitCardSheetBinding((LinearLayout) root, root.findViewById(R.id.emptyMessage),
                root.findViewById(R.id.cardRecycler));
    }
}
