/*
 * Holds one product's name, code and three lists of strings, built in code through its constructor
 * and carrying no JSON key annotations. Every field must be non-null: the constructor and each
 * setter call Kotlin's Intrinsics.checkNotNullParameter, which throws at once on null instead of
 * letting a null reach later code. Getters hand back the stored list objects themselves, so a
 * change made through a returned list is seen by anyone else holding this instance.
 */
package bd.com.primebank.pib.altitudemobile.model.FdrScheme;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@Keep
public final class ProductList {
    private String productName;
    private String productCode;
    private List<String> keyValueMonthYear;
    private List<String> monthAmount;
    private List<String> valueInstallmentAmmountList;

    /**
     * All five arguments are checked before any field is assigned, so a null in any position
     * throws before a half-built object exists; the second argument to each check is the name
     * reported in the exception.
     */
    public ProductList(String productName, String productCode, List<String> keyValueMonthYear, List<String> monthAmount, List<String> valueInstallmentAmmountList) {
        Intrinsics.checkNotNullParameter(productName, "productName");
        Intrinsics.checkNotNullParameter(productCode, "productCode");
        Intrinsics.checkNotNullParameter(keyValueMonthYear, "keyValueMonthYear");
        Intrinsics.checkNotNullParameter(monthAmount, "monthAmount");
        Intrinsics.checkNotNullParameter(valueInstallmentAmmountList, "valueInstallmentAmmountList");
        this.productName = productName;
        this.productCode = productCode;
        this.keyValueMonthYear = keyValueMonthYear;
        this.monthAmount = monthAmount;
        this.valueInstallmentAmmountList = valueInstallmentAmmountList;
    }

    public final List<String> getKeyValueMonthYear() {
        return this.keyValueMonthYear;
    }

    public final void setKeyValueMonthYear(List<String> keyValueMonthYear) {
        // "<set-?>" is the parameter name the check reports for a setter; every setter below
        // follows the same pattern, so a null assignment fails here rather than later, when the
        // field is read.
        Intrinsics.checkNotNullParameter(keyValueMonthYear, "<set-?>");
        this.keyValueMonthYear = keyValueMonthYear;
    }

    public final List<String> getMonthAmount() {
        return this.monthAmount;
    }

    public final void setMonthAmount(List<String> monthAmount) {
        Intrinsics.checkNotNullParameter(monthAmount, "<set-?>");
        this.monthAmount = monthAmount;
    }

    public final String getProductCode() {
        return this.productCode;
    }

    public final void setProductCode(String productCode) {
        Intrinsics.checkNotNullParameter(productCode, "<set-?>");
        this.productCode = productCode;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final void setProductName(String productName) {
        Intrinsics.checkNotNullParameter(productName, "<set-?>");
        this.productName = productName;
    }

    public final List<String> getValueInstallmentAmmountList() {
        return this.valueInstallmentAmmountList;
    }

    public final void setValueInstallmentAmmountList(List<String> valueInstallmentAmmountList) {
        Intrinsics.checkNotNullParameter(valueInstallmentAmmountList, "<set-?>");
        this.valueInstallmentAmmountList = valueInstallmentAmmountList;
    }
}
