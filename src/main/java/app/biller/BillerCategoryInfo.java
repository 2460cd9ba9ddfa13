/*
 * Holds one biller entry: five text fields that Gson maps to JSON keys of the same names, and two
 * image slots, a Bitmap and an Integer. The five-argument and default constructors leave both
 * image slots null. All fields are final and only the five text fields have getters, so the images
 * are read only by toString, equals and hashCode. Equality and hashing cover all seven fields, so
 * two entries with the same text but different image values are not equal.
 */
package app.biller;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class BillerCategoryInfo {
    @SerializedName("billerId")
    private final String billerId;
    @SerializedName("billerCode")
    private final String billerCode;
    @SerializedName("billTypeCode")
    private final String billTypeCode;
    @SerializedName("billerName")
    private final String billerName;
    @SerializedName("logo")
    private final String logo;
    @SerializedName("bitmapImage")
    private final Bitmap bitmapImage;
    @SerializedName("drawableImage")
    private final Integer drawableImage;

    public BillerCategoryInfo() {
        // 127 has all seven low bits set, so the masked constructor below replaces every argument
        // with null and the empty entry has all fields null.
        this(null, null, null, null, null, null, null, 127, null);
    }

    /**
     * Assigns the fields as given with no checks; any of the seven may be null.
     */
    public BillerCategoryInfo(String billerId, String billerCode, String billTypeCode, String billerName, String logo, Bitmap bitmapImage, Integer drawableImage) {
        this.billerId = billerId;
        this.billerCode = billerCode;
        this.billTypeCode = billTypeCode;
        this.billerName = billerName;
        this.logo = logo;
        this.bitmapImage = bitmapImage;
        this.drawableImage = drawableImage;
    }

    /**
     * The five fields of a biller entry from the server; the images stay null.
     */
    public BillerCategoryInfo(String billerId, String billerCode, String billTypeCode, String billerName, String logo) {
        this(billerId, billerCode, billTypeCode, billerName, logo, null, null);
    }

    public final String getBillTypeCode() {
        return this.billTypeCode;
    }

    public final String getBillerCode() {
        return this.billerCode;
    }

    public final String getBillerId() {
        return this.billerId;
    }

    public final String getBillerName() {
        return this.billerName;
    }

    public final String getLogo() {
        return this.logo;
    }

    public String toString() {
        return "BillerCategoryInfoModel(billerId=" + ((Object) this.billerId) + ", billerCode=" + ((Object) this.billerCode) + ", billTypeCode=" + ((Object) this.billTypeCode) + ", billerName=" + ((Object) this.billerName) + ", logo=" + ((Object) this.logo) + ", bitmapImage=" + this.bitmapImage + ", drawableImage=" + this.drawableImage + ')';
    }

    /**
     * Folds the fields in declaration order as h = h * 31 + fieldHash, where a null field adds 0
     * and int overflow wraps. With only logo set to a string whose hash is h, the result is h * 31
     * * 31 = 961h, since two fields follow it; all fields null gives 0.
     */
    public int hashCode() {
        int i2;
        String billerId = this.billerId;
        // Starting at 0 means a null drawableImage adds nothing on the final step.
        int i3 = 0;
        if (billerId == null) {
            i2 = 0;
        } else {
            i2 = billerId.hashCode();
        }
        int i4 = i2 * 31;
        String billerCode = this.billerCode;
        if (billerCode != null) {
            i4 += billerCode.hashCode();
        }
        int i5 = i4 * 31;
        String billTypeCode = this.billTypeCode;
        if (billTypeCode != null) {
            i5 += billTypeCode.hashCode();
        }
        int i6 = i5 * 31;
        String billerName = this.billerName;
        if (billerName != null) {
            i6 += billerName.hashCode();
        }
        int i7 = i6 * 31;
        String logo = this.logo;
        if (logo != null) {
            i7 += logo.hashCode();
        }
        int i8 = i7 * 31;
        Bitmap bitmap = this.bitmapImage;
        if (bitmap != null) {
            i8 += bitmap.hashCode();
        }
        int i9 = i8 * 31;
        Integer drawableImage = this.drawableImage;
        if (drawableImage != null) {
            i3 = drawableImage.hashCode();
        }
        return i9 + i3;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BillerCategoryInfo)) {
            return false;
        }
        BillerCategoryInfo billerCategoryInfo = (BillerCategoryInfo) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // value, so a field null on one side and set on the other makes the entries unequal; the
        // chain stops at the first mismatch.
        if (!Intrinsics.areEqual(this.billerId, billerCategoryInfo.billerId) || !Intrinsics.areEqual(this.billerCode, billerCategoryInfo.billerCode) || !Intrinsics.areEqual(this.billTypeCode, billerCategoryInfo.billTypeCode) || !Intrinsics.areEqual(this.billerName, billerCategoryInfo.billerName) || !Intrinsics.areEqual(this.logo, billerCategoryInfo.logo) || !Intrinsics.areEqual(this.bitmapImage, billerCategoryInfo.bitmapImage) || !Intrinsics.areEqual(this.drawableImage, billerCategoryInfo.drawableImage)) {
            return false;
        }
        return true;
    }

    /**
     * Each set bit in mask swaps its argument for null: bit 1 is billerId, 2 billerCode, and so on
     * up to 64 for drawableImage. For example, mask 5 (1 + 4) nulls billerId and billTypeCode and
     * keeps the rest; marker is not read.
     */
    public BillerCategoryInfo(String billerId, String billerCode, String billTypeCode, String billerName, String logo, Bitmap bitmapImage, Integer drawableImage, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : billerId, (mask & 2) != 0 ? null : billerCode, (mask & 4) != 0 ? null : billTypeCode, (mask & 8) != 0 ? null : billerName, (mask & 16) != 0 ? null : logo, (mask & 32) != 0 ? null : bitmapImage, (mask & 64) != 0 ? null : drawableImage);
    }
}
