/*
 * Carries six string fields describing a biller registration between Android components by
 * implementing Parcelable. The constructor routes values through the setters, and writeToParcel
 * writes the fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class BillersModel implements Parcelable {

    private String billerRegisterId, billTypeCode, billerName, referenceNo, name, RegisterName;

    public BillersModel(String billerRegisterId, String billTypeCode, String billerName,
                        String referenceNo, String name, String RegisterName) {
        setBillerRegisterId(billerRegisterId);
        setBillTypeCode(billTypeCode);
        setBillerName(billerName);
        setReferenceNo(referenceNo);
        setName(name);
        setRegisterName(RegisterName);
    }


    /**
     * Reads strings in exactly the order writeToParcel writes them. Swapping two reads would
     * silently shift values with no error, for example billTypeCode landing in billerRegisterId.
     */
    public BillersModel(Parcel in) {
        billerRegisterId = in.readString();
        billTypeCode = in.readString();
        billerName = in.readString();
        referenceNo = in.readString();
        name = in.readString();
        RegisterName = in.readString();
    }

    /**
     * The Android framework uses this static CREATOR to rebuild instances when unparcelling, and
     * newArray only allocates a null-filled array of the requested size.
     */
    public static final Creator<BillersModel> CREATOR = new Creator<BillersModel>() {
        @Override
        public BillersModel createFromParcel(Parcel in) {
            return new BillersModel(in);
        }

        @Override
        public BillersModel[] newArray(int size) {
            return new BillersModel[size];
        }
    };

    public void setBillerRegisterId(String billerRegisterId) {
        this.billerRegisterId = billerRegisterId;
    }

    public void setBillTypeCode(String billTypeCode) {
        this.billTypeCode = billTypeCode;
    }

    public void setBillerName(String billerName) {
        this.billerName = billerName;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The field is named RegisterName with a capital R, so the lowercase parameter does not shadow
     * it and no this. prefix is needed.
     */
    public void setRegisterName(String registerName) {
        RegisterName = registerName;
    }

    public String getBillerRegisterId() {
        return billerRegisterId;
    }

    public String getBillTypeCode() {
        return billTypeCode;
    }

    public String getBillerName() {
        return billerName;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public String getName() {
        return name;
    }

    public String getRegisterName() {
        return RegisterName;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billerRegisterId);
        dest.writeString(billTypeCode);
        dest.writeString(billerName);
        dest.writeString(referenceNo);
        dest.writeString(name);
        dest.writeString(RegisterName);
    }
}
