/*
 * Computes a transfer's service charge, VAT and grand total, then hands the results to two
 * callbacks: first the raw total string to grandTotal, then six localized, currency-prefixed
 * summary rows to confirmArrayList. The charge is a percentage of the transfer amount when the fee
 * is nonzero, otherwise the fixed fee amount, otherwise zero. VAT is a percentage of that charge,
 * and the amounts are rounded to two decimals only for display.
 */
package app.core;

import android.content.Context;

import app.account.AppHelper;

import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;

public final class TransferSummary {


    /**
     * Fee and VAT are compared with exactly zero. For example, amount 1000 with fee 1.5 and vat 15
     * gives a charge of 15.0, VAT of 2.25 and a total of 1017.25; with an available balance of
     * 5000, the remaining row shows 3982.75. availableAmount must parse as a double, or
     * parseDouble throws after grandTotal has already been invoked.
     */
    public static void buildSummary(@NotNull final String availableAmount, double convertedTransferAmount, @NotNull final ChargeFeeModel txnCharges, @NotNull final Function1<? super String, Unit> grandTotal, @NotNull final Function1<? super ArrayList<LabelValuePair>, Unit> confirmArrayList) {
        Intrinsics.checkNotNullParameter(availableAmount, "availableAmount");
        Intrinsics.checkNotNullParameter(txnCharges, "txnCharges");
        Intrinsics.checkNotNullParameter(grandTotal, "grandTotal");
        Intrinsics.checkNotNullParameter(confirmArrayList, "confirmArrayList");
        double vatOnCharge = 0.0D;
        double serviceCharge;
        // a percentage fee takes precedence over a fixed fee amount
        if (txnCharges.getFee() != 0.0D) {
            serviceCharge = txnCharges.getFee() * convertedTransferAmount / (double)100;
        } else if (txnCharges.getFeeAmount() != 0.0D) {
            serviceCharge = txnCharges.getFeeAmount();
        } else {
            serviceCharge = 0.0D;
        }

        if (txnCharges.getVat() != 0.0D) {
            vatOnCharge = txnCharges.getVat() * serviceCharge / (double)100;
        }

        double totalAmount = convertedTransferAmount + serviceCharge + vatOnCharge;
        // The total is passed unrounded through String.valueOf rather than as the two-decimal text
        // used in the rows.
        grandTotal.invoke(String.valueOf(serviceCharge + vatOnCharge + convertedTransferAmount));
        ArrayList<LabelValuePair> arrayList = new ArrayList<>();
        // Localizer gets a null context here, and the available balance is passed to formatAmount
        // as given, without two-decimal formatting.
        arrayList.add(new LabelValuePair(Localizer.companion.localize("Available Balance", (Context)null), AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(availableAmount)));
        String pattern = "%.2f";
        Object[] amountArgs = new Object[]{convertedTransferAmount};
        // Each computed amount is formatted with two decimals before formatAmount; for example,
        // 15.0 becomes 15.00.
        String formatted = String.format(pattern, Arrays.copyOf(amountArgs, amountArgs.length));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
        arrayList.add(new LabelValuePair(Localizer.companion.localize("Transfer Amount", (Context)null), AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(formatted)));
        pattern = "%.2f";
        Object[] chargeArgs = new Object[]{serviceCharge};
        formatted = String.format(pattern, Arrays.copyOf(chargeArgs, chargeArgs.length));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
        arrayList.add(new LabelValuePair(Localizer.companion.localize("Service Charge", (Context)null), AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(formatted)));
        pattern = "%.2f";
        Object[] vatArgs = new Object[]{vatOnCharge};
        formatted = String.format(pattern, Arrays.copyOf(vatArgs, vatArgs.length));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
        arrayList.add(new LabelValuePair(Localizer.companion.localize("VAT on Charge", (Context)null), AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(formatted)));
        pattern = "%.2f";
        Object totalValue = totalAmount;
        amountArgs = new Object[]{totalValue};
        formatted = String.format(pattern, Arrays.copyOf(amountArgs, amountArgs.length));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
        arrayList.add(new LabelValuePair(Localizer.companion.localize("Grand Total", (Context)null), AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(formatted)));
        String remainingLabel = Localizer.companion.localize("Remaining Balance After Transfer", (Context)null);
        String currencyPrefix = AccountTypes.companion.getCurrencyPrefix();
        String remainingPattern = "%.2f";
        // This can be negative when the total exceeds the available balance, and it is shown as
        // computed.
        double remainingBalance = Double.parseDouble(availableAmount) - totalAmount;
        Object[] remainingArgs = new Object[]{remainingBalance};
        String remainingFormatted = String.format(remainingPattern, Arrays.copyOf(remainingArgs, remainingArgs.length));
        Intrinsics.checkNotNullExpressionValue(remainingFormatted, "format(format, *args)");
        arrayList.add(new LabelValuePair(remainingLabel, currencyPrefix + AppHelper.common.formatAmount(remainingFormatted)));
        confirmArrayList.invoke(arrayList);
    }
}
