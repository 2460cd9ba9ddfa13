/*
 * Shows saved beneficiaries in a RecyclerView, one row per entry in the list passed to the
 * constructor, and reports taps on a row's delete icon to the caller's listener.
 * onCreateViewHolder inflates a row, and the view holder looks up its views once and keeps the
 * label texts the layout gave them. onBindViewHolder picks the labels and the number format from
 * the beneficiary's transaction type. It then wires the delete icon so a tap passes that item and
 * its bound position through onBeneficiaryItemClick to the listener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AppHelper;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.ArrayList;
import java.util.Locale;

public final class BeneficiaryListAdapter extends RecyclerView.Adapter<BeneficiaryListAdapter.BeneficiaryViewHolder> {
    /**
     * Held as the same list object the caller passed in, so getItemCount and onBindViewHolder both
     * see any later change the caller makes to it.
     */
    private final ArrayList<BeneficiaryAccountInfo> beneficiaryList;
    private final OnItemClickListener itemClickListener;

    /**
     * Raised only from the delete icon, with the item and the adapter position it had when its row
     * was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(BeneficiaryAccountInfo acc, int position);
    }

    public static final class BeneficiaryViewHolder extends RecyclerView.ViewHolder {
        private NoushadCustomTextView accountName;
        private NoushadCustomTextView accountNameLabel;
        private NoushadCustomTextView accountNumber;
        private NoushadCustomTextView accountNumberLabel;
        private NoushadCustomTextView bankNameLabel;
        private ImageView deleteImage;
        /**
         * Captured before any bind changes the labels, so the else branch of onBindViewHolder can
         * restore them on a recycled row that last showed card or wallet labels.
         */
        private final CharSequence defaultAccountNumberLabel;
        private final CharSequence defaultAccountNameLabel;

        public BeneficiaryViewHolder(View itemView) {
            super(itemView);
            this.accountNumberLabel = itemView.findViewById(R.id.txt_acc_number_lbl);
            this.accountNumber = itemView.findViewById(R.id.txt_acc_number);
            this.accountNameLabel = itemView.findViewById(R.id.txt_acc_name_lbl);
            this.accountName = itemView.findViewById(R.id.txt_acc_name);
            this.bankNameLabel = itemView.findViewById(R.id.txt_bank_name_lbl);
            this.deleteImage = itemView.findViewById(R.id.image_delete);
            // These reads must happen here, while the labels still hold the layout text; after a
            // bind they may hold localized card or wallet text.
            this.defaultAccountNumberLabel = this.accountNumberLabel.getText();
            this.defaultAccountNameLabel = this.accountNameLabel.getText();
        }

        public final NoushadCustomTextView getAccountNumberLabel() {
            return this.accountNumberLabel;
        }

        public final NoushadCustomTextView getAccountNumber() {
            return this.accountNumber;
        }

        public final NoushadCustomTextView getAccountNameLabel() {
            return this.accountNameLabel;
        }

        public final NoushadCustomTextView getAccountName() {
            return this.accountName;
        }

        public final ImageView getDeleteImage() {
            return this.deleteImage;
        }
    }

    public BeneficiaryListAdapter(ArrayList<BeneficiaryAccountInfo> beneficiaryAccountInfo, OnItemClickListener itemClick) {
        this.beneficiaryList = beneficiaryAccountInfo;
        this.itemClickListener = itemClick;
    }

    /**
     * Reads the item from the holder taken at bind time and forwards the position captured then;
     * the view argument is not used.
     */
    private static final void onBeneficiaryItemClick(BeneficiaryListAdapter adapter, int position, ObjectRef<BeneficiaryAccountInfo> beneficiaryAccountInfos, View view) {
        adapter.itemClickListener.onItemClick(beneficiaryAccountInfos.element, position);
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_beneficiary_list_rcv, parent, false);
        return new BeneficiaryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.beneficiaryList.size();
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int position) {
        // The item is wrapped so the click lambda below can read it; it is set once per bind.
        ObjectRef<BeneficiaryAccountInfo> beneficiaryAccountInfos = new ObjectRef<>();
        beneficiaryAccountInfos.element = this.beneficiaryList.get(position);
        holder.getAccountName().setText(beneficiaryAccountInfos.element.getBeneName());
        // Card beneficiaries get card labels and a masked number; all others show the plain account number.
        if (beneficiaryAccountInfos.element.getTrnType().equals("10") || ((beneficiaryAccountInfos.element.getTrnType().equals("other_card_bill_payment") || beneficiaryAccountInfos.element.getTrnType().equals("09")) && beneficiaryAccountInfos.element.getAccOrCard().toLowerCase(Locale.ROOT).contains("card"))) {
            holder.getAccountNumberLabel().setText(Localizer.localize("Card Number"));
            holder.getAccountNameLabel().setText(Localizer.localize("Cardholder's Name"));
            holder.getAccountNumber().setText(AppHelper.common.maskAccount(beneficiaryAccountInfos.element.getAccountNo()));
        } else if (beneficiaryAccountInfos.element.getTrnType().equals("11")) {
            holder.getAccountNumberLabel().setText(Localizer.localize("bKash Wallet Number"));
            holder.getAccountNameLabel().setText(Localizer.localize("Wallet Holder's Name"));
            holder.getAccountNumber().setText(beneficiaryAccountInfos.element.getAccountNo());
        } else if (beneficiaryAccountInfos.element.getTrnType().equals("15")) {
            holder.getAccountNumberLabel().setText(Localizer.localize("Nagad Wallet Number"));
            holder.getAccountNameLabel().setText(Localizer.localize("Wallet Holder's Name"));
            holder.getAccountNumber().setText(beneficiaryAccountInfos.element.getAccountNo());
        } else {
            // Both labels are restored to the text the layout gave them, then the number is set.
            holder.getAccountNumberLabel().setText(holder.defaultAccountNumberLabel);
            holder.getAccountNameLabel().setText(holder.defaultAccountNameLabel);
            holder.getAccountNumber().setText(beneficiaryAccountInfos.element.getAccountNo());
        }
        // Every row shows the delete icon, and it is the only view given a click handler.
        holder.getDeleteImage().setVisibility(View.VISIBLE);
        // Each bind replaces the listener, so a recycled holder never keeps the previous item's
        // click target.
        holder.getDeleteImage().setOnClickListener(view -> onBeneficiaryItemClick(this, position, beneficiaryAccountInfos, view));
    }
}
