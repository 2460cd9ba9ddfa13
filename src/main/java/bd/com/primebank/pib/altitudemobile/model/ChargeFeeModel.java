/*
 * Holds one fee breakdown as four immutable doubles that are set once through a constructor and
 * compared by value. equals, hashCode and toString all cover all four fields, including csId,
 * which has no getter.
 */
package bd.com.primebank.pib.altitudemobile.model;

public final class ChargeFeeModel {
    /**
     * Because these fields are final, an instance never changes after it is built. csId is read
     * only inside equals, hashCode and toString.
     */
    private final double csId, fee, vat, feeAmount;

    public ChargeFeeModel(double csId, double fee, double vat, double feeAmount) {
        this.csId = csId;
        this.fee = fee;
        this.vat = vat;
        this.feeAmount = feeAmount;
    }

    public ChargeFeeModel() {
        // Chains to the four-argument constructor so every field starts at 0.0.
        this(0.0, 0.0, 0.0, 0.0);
    }

    public final double getFee() {
        return this.fee;
    }

    public final double getFeeAmount() {
        return this.feeAmount;
    }

    public final double getVat() {
        return this.vat;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ChargeFeeModel)) {
            return false;
        } else {
            ChargeFeeModel other = (ChargeFeeModel) obj;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
            // This keeps equals consistent with the Double.hashCode values used below.
            return Double.compare(this.csId, other.csId) == 0 && Double.compare(this.fee, other.fee) == 0 && Double.compare(this.vat, other.vat) == 0 && Double.compare(this.feeAmount, other.feeAmount) == 0;
        }
    }

    public int hashCode() {
        int result = Double.hashCode(this.csId);
        result = result * 31 + Double.hashCode(this.fee);
        result = result * 31 + Double.hashCode(this.vat);
        result = result * 31 + Double.hashCode(this.feeAmount);
        return result;
    }

    public String toString() {
        return "ChargeFeeModel(csId=" + this.csId + ", fee=" + this.fee + ", vat=" + this.vat + ", feeAmount=" + this.feeAmount + ")";
    }
}
