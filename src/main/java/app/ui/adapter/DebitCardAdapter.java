/*
 * Lists debit cards, showing either the masked or the full card number, with the expiry and CVV
 * block when revealed. onBindViewHolder reads flags stored on each DebitCardInfo, so the reveal
 * state stays with the card through scrolling and rebinding. The eye button calls onCardClick. For
 * a card with no CVV yet, that hands the card and its position to the caller's callback. Otherwise
 * it flips the card's show flag and rebinds that row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.DebitCardInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DebitCardAdapter extends RecyclerView.Adapter<DebitCardAdapter.DebitCardViewHolder> {
    /**
     * Invoked only for cards whose CVV is null, with the card and its bound position.
     */
    private final Function2<DebitCardInfo, Integer, Unit> cardSelectedCallback;
    private final ArrayList<DebitCardInfo> debitCards;
    private final Context context;

    public static final class DebitCardViewHolder extends RecyclerView.ViewHolder {
        private final TextView cardNumber;
        private final TextView cvv;
        private final RelativeLayout cvvLayout;
        private final TextView expiry;
        private final ImageView eyeButton;
        private final RelativeLayout virtualCardInfoLayout;
        private final View dividerView;


        public DebitCardViewHolder(View view) {
            super(view);
            this.cardNumber = view.findViewById(R.id.txv_cardNo);
            this.expiry = view.findViewById(R.id.txv_expiry);
            this.cvv = view.findViewById(R.id.txv_cvv);
            this.eyeButton = view.findViewById(R.id.eye_btn);
            this.cvvLayout = view.findViewById(R.id.cvvRxpiryLayout);
            this.virtualCardInfoLayout = view.findViewById(R.id.virtual_debit_card_info_layout);
            this.dividerView = view.findViewById(R.id.dividerView);
        }

        public final TextView getCardNumber() {
            return this.cardNumber;
        }

        public final TextView getExpiry() {
            return this.expiry;
        }

        public final TextView getCvv() {
            return this.cvv;
        }

        public final ImageView getEyeButton() {
            return this.eyeButton;
        }

        public final RelativeLayout getCvvLayout() {
            return this.cvvLayout;
        }

        public final RelativeLayout getVirtualCardInfoLayout() {
            return virtualCardInfoLayout;
        }


    }

    public DebitCardAdapter(Context context, ArrayList<DebitCardInfo> itemList, Function2<? super DebitCardInfo, ? super Integer, Unit> selectedItem) {
        this.context = context;
        this.debitCards = itemList;
        // The unchecked cast narrows the wildcard types; the callback is only invoked with a
        // DebitCardInfo and a boxed Integer.
        this.cardSelectedCallback = (Function2<DebitCardInfo, Integer, Unit>) selectedItem;
    }

    /**
     * Example: for a card with a CVV and the show flag false, a tap sets the flag to true, and
     * notifyItemChanged reruns onBindViewHolder for that row, which shows the full number, the CVV
     * block and the open-eye icon; a second tap reverses it.
     */
    private static final void onCardClick(DebitCardInfo data, DebitCardAdapter adapter, int position, View view) {
        // Without CVV details the card is handed to the caller; otherwise the details are toggled.
        if (data.getCvv() == null) {
            adapter.cardSelectedCallback.invoke(data, Integer.valueOf(position));
        } else {
            // The state is kept on the model object rather than the holder, so it survives view
            // recycling.
            data.setCvvShow(!data.isCvvShow());
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public DebitCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.debit_card_item_layout, parent, false);
        return new DebitCardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.debitCards.size();
    }

    @Override
    public void onBindViewHolder(DebitCardViewHolder holder, int position) {
        DebitCardInfo data = this.debitCards.get(position);

        // The flag is an int; only the value 1 shows the virtual-card block.
        if (data.isVirtualCard() == 1) {
            holder.getVirtualCardInfoLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getVirtualCardInfoLayout().setVisibility(View.GONE);
        }

        // Expiry and CVV text is set only when CVV data is present; whether the block is visible
        // is decided below by the show flag.
        if (data.getCvv() != null) {
            holder.getExpiry().setText(Localizer.companion.localize(data.getExpiry(), this.context));
            holder.getCvv().setText(Localizer.companion.localize(data.getCvv(), this.context));
        }

        // The two branches cover both flag values, so each bind sets the number text, the CVV
        // block's visibility and the eye icon.
        if (data.isCvvShow()) {
            holder.getCardNumber().setText(Localizer.companion.localize(data.getCardNo(), this.context));
            holder.getCvvLayout().setVisibility(View.VISIBLE);
            holder.getEyeButton().setImageDrawable(this.context.getDrawable(R.drawable.ic_eye_open));
        } else if (!data.isCvvShow()) {
            holder.getCardNumber().setText(Localizer.companion.localize(data.getCardNoMask(), this.context));
            holder.getCvvLayout().setVisibility(View.GONE);
            holder.getEyeButton().setImageDrawable(this.context.getDrawable(R.drawable.ic_eye_close));
        }
        // The listener captures this bind's card and position; rebinding the holder replaces it.
        holder.getEyeButton().setOnClickListener(view -> onCardClick(data, this, position, view));
    }
}
